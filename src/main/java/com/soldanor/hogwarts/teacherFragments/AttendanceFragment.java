/*
 * Shows a teacher's classrooms as a searchable vertical list and passes row actions to the hosting
 * activity. When the view is created it reads the saved login from shared preferences and sends an
 * authenticated classroom request for the user's school. A successful response is turned into
 * ClassroomModel items, which back both the adapter and the search filter. Every request state
 * goes through consumeResponse, which shows or dismisses the progress dialog and skips rendering
 * once the fragment has no activity. Row actions come back through the adapter's ItemListener and
 * are sent to onFragmentInteraction as key/value maps.
 */
package com.soldanor.hogwarts.teacherFragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.soldanor.hogwarts.R;
import com.soldanor.hogwarts.api.RetrofitClientInstance;
import com.soldanor.hogwarts.login.LoginData;
import com.soldanor.hogwarts.teacherFragments.adapters.AttendanceAdapter;
import com.soldanor.hogwarts.teacherFragments.models.ClassroomModel;
import com.soldanor.hogwarts.utils.ApiResponse;
import com.soldanor.hogwarts.utils.Constant;
import com.soldanor.hogwarts.utils.OnFragmentInteractionListener;
import com.soldanor.hogwarts.utils.Urls;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AttendanceFragment extends Fragment implements AttendanceAdapter.ItemListener {

   /**
    * Host activity, set in onAttach and cleared in onDetach; every use checks for null, so a
    * callback that arrives after detach does nothing.
    */
   private OnFragmentInteractionListener mListener;
   SharedPreferences mPreferencesReader;
   RecyclerView mRecyclerView;
   EditText editTextSearch;
   LoginData loginData;
   ProgressDialog mProgressDialog;
   TextView emptyText;
   AttendanceAdapter adapter;
   /**
    * Full list from the last successful response; filter always searches this list rather than the
    * filtered rows on screen, so deleting characters brings hidden classrooms back.
    */
   ArrayList<ClassroomModel> arrList;

   @Override
   public void onResume() {
      super.onResume();
      if (mListener != null) {
         // Runs on every resume, so returning from another fragment restores this title.
         mListener.updateHeader("Attendance", R.color.white);
      }
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container,
                            Bundle savedInstanceState) {

      View view = inflater.inflate(R.layout.fragment_attendance, container, false);
      // Created before getClassDetails runs, because consumeResponse shows it as soon as the
      // request is marked LOADING.
      mProgressDialog = Constant.getProgressDialog(getActivity(), "Please wait...");
      mRecyclerView = view.findViewById(R.id.recycler_view_attend_class);
      mPreferencesReader = getActivity().getSharedPreferences("loginPrefName",
              Context.MODE_PRIVATE);
      loginData = LoginData.create(mPreferencesReader.getString("loginPrefKey", null));
      editTextSearch = view.findViewById(R.id.search_classroom);
      emptyText = view.findViewById(R.id.classRoomEmpty);

      editTextSearch.addTextChangedListener(new TextWatcher() {
         @Override
         public void beforeTextChanged(CharSequence s, int start, int count, int after) {
         }

         @Override
         public void onTextChanged(CharSequence s, int start, int before, int count) {
         }

         @Override
         public void afterTextChanged(Editable s) {
            String text = s.toString();
            // Runs after every edit, including clearing the field; an empty query matches every
            // classroom.
            filter(text);
         }
      });

      // Runs each time the view is created, so the list is fetched again whenever the view is
      // rebuilt.
      getClassDetails();
      return view;
   }

   /**
    * Case-insensitive substring match on the classroom name that keeps the original order; for
    * example "mat" matches "Mathematics". The adapter then shows only the matches.
    */
   private void filter(String text) {
      ArrayList<ClassroomModel> searchList = new ArrayList<>();
      for (ClassroomModel classRrm : arrList){
         if (classRrm.name.toLowerCase().contains(text.toLowerCase())){
            searchList.add(classRrm);
         }
      }
      adapter.filterList(searchList);
   }

   @Override
   public void onAttach(Context context) {
      super.onAttach(context);
      // Throws for any other host, so this fragment can only be attached to an activity that
      // handles its navigation maps.
      if (context instanceof OnFragmentInteractionListener) {
         mListener = (OnFragmentInteractionListener) context;
      } else {
         throw new RuntimeException(context.toString()
                 + " must implement OnFragmentInteractionListener");
      }
   }

   @Override
   public void onDetach() {
      super.onDetach();
      mListener = null;
   }

   private void getClassDetails() {
      // Without a connection only a toast is shown, no request is sent and the list stays empty.
      if (!Constant.checkInternetConnection(getActivity())) {
         Toast.makeText(getActivity(), getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
      } else {
         mPreferencesReader = getActivity().getSharedPreferences("loginPrefName",
                 Context.MODE_PRIVATE);
         LoginData loginData = LoginData.create(mPreferencesReader.getString("loginPrefKey", null));
         if (loginData != null) {
            // The request is sent only when a saved login with a name exists; otherwise nothing
            // happens and no dialog appears.
            if (loginData.getName() != null) {
               HashMap<String, String> headerMap = new HashMap<>();
               headerMap.put("x-auth-token", loginData.getAuth_token());
               headerMap.put("Content-Type", "application/json");
               headerMap.put("x-auth-userid", loginData.getUserId());
               // Marks LOADING before enqueueing, so the dialog is visible while the call is
               // pending.
               consumeResponse(ApiResponse.loading());
               RetrofitClientInstance.getApiCallInterface().getClassRoom(loginData.getSchool_id(), headerMap).enqueue(new Callback<JsonElement>() {
                  @Override
                  public void onResponse(@NonNull Call<JsonElement> call, @NonNull Response<JsonElement> response) {
                     mProgressDialog.dismiss();
                     // The body is passed on as it is; renderSuccessResponse decides by the status
                     // code inside the payload.
                     consumeResponse(ApiResponse.success(response.body()));
                  }

                  @Override
                  public void onFailure(@NonNull Call<JsonElement> call, Throwable t) {
                     Log.e("ToraError", "Error : " + t.toString());
                     consumeResponse(ApiResponse.error(t));
                     mProgressDialog.dismiss();
                  }
               });
            }
         }
      }
   }

   private void consumeResponse(ApiResponse apiResponse) {
      switch (apiResponse.status) {
         case LOADING:
            mProgressDialog.show();
            break;

         case SUCCESS:
            mProgressDialog.dismiss();
            // A null activity means the fragment was detached while the call was pending;
            // rendering stops here because views, toasts and resources need the activity.
            if (getActivity() == null) break;
            renderSuccessResponse(apiResponse);
            break;

         case ERROR:
            mProgressDialog.dismiss();
            if (getActivity() == null) break;
            Toast.makeText(getActivity(), getResources().getString(R.string.error_string), Toast.LENGTH_SHORT).show();
            break;
      }
   }

   private void renderSuccessResponse(ApiResponse response) {

      if (!response.statusObj.isJsonNull()) {
         // Only a payload status code equal to Urls.CODE_200 fills the list; any other code shows
         // a short error toast.
         if (response.statusObj.get("code").getAsInt() == Urls.CODE_200) {
            JsonArray dataArray = (JsonArray) response.dataObj.get("data");
            // Replaced before the array is checked, so an empty result also empties the list that
            // the search filter uses.
            arrList = new ArrayList<>();
            if (dataArray != null && dataArray.size() > 0) {
               for (int i = 0; i < dataArray.size(); i++) {
                  JsonObject objData = (JsonObject) dataArray.get(i);
                  String classRoomId = objData.get("_id").getAsString();
                  String classId = objData.get("class_id").getAsString();
                  String className = objData.get("class_name").getAsString();
                  String subjectId = objData.get("subject_id").getAsString();
                  String subjectName = objData.get("subject_name").getAsString();
                  int students = objData.get("students").getAsInt();
                  boolean isFavourite = objData.get("is_favourite").getAsBoolean();
                  ClassroomModel classroomModel = new ClassroomModel(classRoomId, classId, className, subjectId,
                          subjectName);
                  classroomModel.setStudentCount(students);
                  // Backgrounds cycle by position; with three entries in Constant.cardBgs, items 0
                  // to 4 get backgrounds 0, 1, 2, 0, 1.
                  int ind = i % Constant.cardBgs.size();
                  classroomModel.setCardBg(Constant.cardBgs.get(ind));
                  classroomModel.setFav(isFavourite);
                  arrList.add(classroomModel);
               }
               // The search box is shown only when there are classrooms to search.
               emptyText.setVisibility(View.GONE);
               editTextSearch.setVisibility(View.VISIBLE);
               setList(arrList);
            } else {
               emptyText.setVisibility(View.VISIBLE);
               editTextSearch.setVisibility(View.GONE);
            }
         } else {
            Toast.makeText(getActivity(), "Error to fetch value", Toast.LENGTH_SHORT).show();
         }
      } else {
         Toast.makeText(getActivity(), getResources().getString(R.string.error_string), Toast.LENGTH_SHORT).show();
      }
   }

   private void setList(ArrayList<ClassroomModel> dataList) {
      //List Adapter
      adapter = new AttendanceAdapter(getActivity(), dataList, this);
      mRecyclerView.setAdapter(adapter);
      LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity().getApplicationContext(),
              RecyclerView.VERTICAL, false);
      mRecyclerView.setLayoutManager(linearLayoutManager);
   }


   /**
    * Called by the adapter when a row's add-attendance action is chosen; the host receives the
    * newAttendance page key together with the class and subject ids and names.
    */
   @Override
   public void addAttendance(ClassroomModel classroomModel) {

      if (mListener != null) {
         HashMap<String, Object> map = new HashMap<>();
         map.put("page", "newAttendance");
         map.put("title", "Attendance");
         map.put("class_id", classroomModel.classId);
         map.put("class_name", classroomModel.className);
         map.put("subject_id", classroomModel.subjectId);
         map.put("subject_name", classroomModel.subjectName);
         mListener.onFragmentInteraction(map);
      }
   }

   /**
    * Sends only the class and subject ids, under the same keys that AttendanceReportFragment reads
    * from its arguments.
    */
   @Override
   public void gotoAttendanceReport(ClassroomModel cls) {
      if (mListener != null) {
         HashMap<String, Object> map = new HashMap<>();
         map.put("page", "attendanceReport");
         map.put("title", "Attendance Report");
         map.put("class_id", cls.classId);
         map.put("subject_id", cls.subjectId);
         mListener.onFragmentInteraction(map);
      }
   }

}

/*
 * Builds the grid of feature tiles for the selected child from a module list stored in shared
 * preferences. onCreateView reads the child record and a JSON array of module keys, maps each
 * recognized key to a Constant.childItem entry, sorts the entries by name and shows them three per
 * row. Tapping a tile passes its id and name to the host activity, which must implement
 * OnFragmentInteractionListener. The host's header is set to "Category" on resume.
 */
package com.soldanor.hogwarts.parentFragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soldanor.hogwarts.R;
import com.soldanor.hogwarts.parentDashboard.ChildModel;
import com.soldanor.hogwarts.parentFragments.adapters.ChildCategoryAdapter;
import com.soldanor.hogwarts.parentFragments.models.ChildProfileModel;
import com.soldanor.hogwarts.utils.Constant;
import com.soldanor.hogwarts.utils.OnFragmentInteractionListener;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class ChildCategoryFragment extends Fragment implements ChildCategoryAdapter.ItemListener {
    RecyclerView mRecyclerView;
    ProgressDialog mProgressDialog;
    /**
     * Reused for the "childPrefName" and "modules" preference files in turn.
     */
    SharedPreferences mPreferencesReader;

    private OnFragmentInteractionListener mListener;

    public ChildCategoryFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Throws if the host does not implement OnFragmentInteractionListener, since tile taps and
     * header updates both go through it.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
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

    @Override
    public void onResume() {
        super.onResume();

        if (mListener != null) {
            mListener.updateHeader("Category", R.color.white);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.fragment_child_category, container, false);
        mProgressDialog = Constant.getProgressDialog(getContext(), "Please wait...");
        // The child record is read first because whether the fees tile is shown depends on its
        // isRTE flag.
        mPreferencesReader = getActivity().getSharedPreferences("childPrefName", Context.MODE_PRIVATE);
        ChildModel childData = ChildModel.create(mPreferencesReader.getString("childPrefKey", null));
        mRecyclerView = mView.findViewById(R.id.recycler_view_child_item);
        mPreferencesReader = getActivity().getSharedPreferences("modules", Context.MODE_PRIVATE);
        // The stored value is a JSON array of strings; when the key is missing, Gson returns null
        // for the null input and the grid is left empty.
        String modules = mPreferencesReader.getString("modules", null);
        Type l = new TypeToken<ArrayList<String>>() {
        }.getType();
        ArrayList<String> modulesList = new Gson().fromJson(modules, l);
        ArrayList<ChildProfileModel> newModuleList = new ArrayList<>();
        if (modulesList != null) {
            // Each key maps to at most one tile. Unknown keys are skipped, and a key repeated in
            // the stored array adds its tile again.
            for (int i = 0; i < modulesList.size(); i++) {
                switch (modulesList.get(i)) {
                    case "attendance":
                        newModuleList.add(Constant.childItem.ATTENDANCE);
                        break;
                    case "broadcastMessages":
                        newModuleList.add(Constant.childItem.ANNOUNCEMENT);
                        break;
                    case "audio":
                        newModuleList.add(Constant.childItem.AUDIO);
                        break;
                    case "calendar":
                        newModuleList.add(Constant.childItem.CALENDAR);
                        break;
                    case "classroomSetup":
                        newModuleList.add(Constant.childItem.CLASSROOM);
                        break;
                    case "gallery":
                        newModuleList.add(Constant.childItem.IMAGES);
                        break;
                    case "library":
                        newModuleList.add(Constant.childItem.LIBRARY);
                        break;
                    case "reports":
                        newModuleList.add(Constant.childItem.REPORTS);
                        break;
                    case "videoClass":
                        newModuleList.add(Constant.childItem.VIDEO_CLASS);
                        break;
                    case "lessonPlan":
                        newModuleList.add(Constant.childItem.LESSON_PLAN);
                        break;
                    case "exam":
                        newModuleList.add(Constant.childItem.EXAM);
                        break;
                    case "timetable":
                        newModuleList.add(Constant.childItem.TIMETABLE);
                        break;
                    case "remarks":
                        newModuleList.add(Constant.childItem.REMARKS);
                        break;
                    case "fees":
                        // The fees tile is left out for a child whose isRTE flag is true.
                        if (!childData.isRTE) {
                            newModuleList.add(Constant.childItem.FEES);
                        }
                        break;
                    case "certificateRequest":
                        newModuleList.add(Constant.childItem.CERTIFICATES);
                        break;
                    case "leaveRequest":
                        newModuleList.add(Constant.childItem.LEAVE);
                        break;
                    case "chat":
                        newModuleList.add(Constant.childItem.CHAT);
                        break;
                }
            }
        }
        // Sorting after the loop makes the tile order independent of the order of keys in
        // preferences.
        newModuleList = ChildProfileModel.sortByName(newModuleList);
        setList(newModuleList);

        return mView;
    }

    /**
     * Lays the tiles out in three columns with vertical scrolling; the fragment itself receives
     * tile clicks through ItemListener.
     */
    private void setList(ArrayList<ChildProfileModel> mList) {
        ChildCategoryAdapter mAdapter = new ChildCategoryAdapter(getContext(),
                mList,
                this);
        mRecyclerView.setAdapter(mAdapter);
        GridLayoutManager mLayout = new GridLayoutManager(getContext(),
                3, GridLayoutManager.VERTICAL,
                false);
        mRecyclerView.setLayoutManager(mLayout);
    }

    /**
     * Forwards the tile's id and name so the host can decide what to open; the tap is ignored once
     * the fragment is detached and mListener is null.
     */
    @Override
    public void onItemClick(ChildProfileModel item) {
        if (mListener != null) {
            mListener.onFragmentInteraction(item.id, item.name);
        }
    }
}

/*
 * Shows the content items of one chapter in a classroom, filtered to a single content type, and
 * lets the signed-in user add a new item by uploading an image or PDF and then saving it under a
 * title. onCreate takes the chapter id, type and classroom id from the arguments. onCreateView
 * reads the saved login, works out the role and school id, and then calls fetch, whose response
 * goes through consumeResponse and renderSuccessResponse into setList. Adding an item runs upload
 * button, selectImage, the picker, onActivityResult and then uploadFile, which stores the server's
 * answer in docUrl. saveClick then sends the title with docUrl and refetches on success, so an
 * upload must finish before a save can pass isValid.
 */
package com.soldanor.hogwarts.commonFragments;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.soldanor.hogwarts.R;
import com.soldanor.hogwarts.api.RetrofitClientInstance;
import com.soldanor.hogwarts.commonFragments.adapters.ChapterContentAdapter;
import com.soldanor.hogwarts.commonFragments.models.ChapterContentModel;
import com.soldanor.hogwarts.login.LoginData;
import com.soldanor.hogwarts.parentDashboard.ChildModel;
import com.soldanor.hogwarts.utils.ApiResponse;
import com.soldanor.hogwarts.utils.Constant;
import com.soldanor.hogwarts.utils.FilePath;
import com.soldanor.hogwarts.utils.OnFragmentInteractionListener;
import com.soldanor.hogwarts.utils.ProgressRequestBody;
import com.soldanor.hogwarts.utils.Urls;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChapterContentFragment extends Fragment implements ChapterContentAdapter.ItemListener,
        ProgressRequestBody.UploadCallbacks {

    /**
     * Points first at the login preferences, and for parents is then reassigned to the child
     * preferences in onCreateView.
     */
    SharedPreferences mPreferencesReader;
    private OnFragmentInteractionListener mListener;
    ProgressDialog mProgressDialog;
    /**
     * Chapter id from the arguments, sent as chapter_id in fetch and save and used as the middle
     * segment of the upload folder path.
     */
    String id;
    /**
     * Content type key from the arguments. It looks up the header titles, is sent as type in fetch
     * and as note_type in save, and the value lecture_note switches both the parsing in
     * renderSuccessResponse and whether parents see the create form.
     */
    String type;
    RecyclerView mRecyclerView;
    LoginData loginData;
    ChildModel childData;
    /**
     * True only when the role list holds the parent role and not the teacher role, because the
     * teacher role is checked first. It decides the isStudent flags, the student_id sent on save
     * and the filtering of the fetched list.
     */
    boolean isParent;
    LinearLayout createWrapper;
    EditText etTitle;
    Button save;
    String classroomId;
    String schoolId;
    TextView emptyText;
    Button upload;
    /**
     * Set by the chosen dialog option to image or pdf before the picker starts, and sent later as
     * notes.type on save.
     */
    String docType;
    /**
     * Holds the file server's response body after a successful upload. It stays null until then,
     * is cleared after a successful save, and isValid refuses to save while it is empty.
     */
    String docUrl;
    /**
     * Request codes passed to checkPermission and compared in onRequestPermissionsResult. The read
     * and write storage requests share code 101.
     */
    private static final int CAMERA_PERMISSION_CODE = 100;
    private static final int STORAGE_PERMISSION_CODE = 101;
    TextView docUpStatus;
    TextView createWrapperTitle;
    TextView listWrapperTitle;

    public ChapterContentFragment() {
        // Required empty public constructor
    }

    @Override
    public void onResume() {
        super.onResume();
        // mListener is null between onDetach and the next onAttach, so the header update is
        // skipped then.
        if(mListener != null){
            mListener.updateHeader("Chapter", R.color.white);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, id, type and classroomId stay null.
        if (getArguments() != null) {
            id = getArguments().getString("id");
            type = getArguments().getString("type");
            classroomId = getArguments().getString("classroomId");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_chapter_content, container, false);
        // Created before fetch runs, because the LOADING state of consumeResponse calls show on
        // this dialog.
        mProgressDialog = Constant.getProgressDialog(getActivity(), "Please wait...");
        createWrapper = view.findViewById(R.id.createContentWrapper);
        etTitle = view.findViewById(R.id.etContentName);

        save = view.findViewById(R.id.contentSave);
        save.setOnClickListener(saveClick);

        upload = view.findViewById(R.id.uploadDoc);
        upload.setOnClickListener(uploadContentDoc);

        emptyText = view.findViewById(R.id.chapterContentEmpty);

        createWrapperTitle = view.findViewById(R.id.createWrapperTitle);
        listWrapperTitle = view.findViewById(R.id.listWrapperTitle);

        docUpStatus = view.findViewById(R.id.docUpStatus);
        createWrapperTitle.setText( "Create " + Constant.chapterContentTypeNames.get(type));
        listWrapperTitle.setText(Constant.chapterContentTypeNames.get(type));

        // The stored login string is parsed by LoginData.create, and its role list decides the
        // mode below.
        mPreferencesReader = getActivity().getSharedPreferences("loginPrefName", Context.MODE_PRIVATE);
        String loginPref = mPreferencesReader.getString("loginPrefKey", null);
        loginData = LoginData.create(loginPref);
        List<String> roles =  loginData.getUser_obj().getRole_id();
        // A user holding both roles is handled as a teacher. Teachers always get the create form.
        // Parents get it for every type except lecture_note. A user with neither role keeps the
        // layout's default visibility and a null schoolId.
        if(roles.contains("teacher@tora")){
            isParent = false;
            schoolId = loginData.getSchool_id();
            createWrapper.setVisibility(View.VISIBLE);
        } else if(roles.contains("parent@tora")){
            isParent = true;
            if(!type.equals("lecture_note")){
                createWrapper.setVisibility(View.VISIBLE);
            }
            // Parents take the school id from the selected child's stored record. The child's id
            // is used later for student_id on save and for filtering untagged unapproved notes.
            mPreferencesReader = getActivity().getSharedPreferences("childPrefName", Context.MODE_PRIVATE);
            String childPref = mPreferencesReader.getString("childPrefKey", null);
            childData = ChildModel.create(childPref);
            schoolId = childData.schoolId;
        }

        mRecyclerView = view.findViewById(R.id.recycler_view_content);
        // Runs only after the role branch, because the request sends schoolId.
        fetch();

        return view;
    }

    /**
     * Validates the title and upload, builds the add request from the chapter, classroom, role and
     * upload state, and hands the result to consumeSaveResponse.
     */
    View.OnClickListener saveClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String title = etTitle.getText().toString();
            if(isValid(title)) {
                // If there is no login or the login has no name, the click does nothing and shows
                // no message.
                if(loginData != null) {
                    if(loginData.getName() != null) {
                        HashMap<String, String> headers = new HashMap<>();
                        headers.put("x-auth-token",loginData.getAuth_token());
                        headers.put("Content-Type", "application/json");
                        headers.put("x-auth-userid", loginData.getUserId());
                        // A fresh dialog is made for each save, and the LOADING call just below
                        // shows it.
                        mProgressDialog = Constant.getProgressDialog(getActivity(), "Please wait...");
                        consumeSaveResponse(ApiResponse.loading());
                        HashMap<String, Object> map = new HashMap<>();
                        map.put("_id", classroomId);
                        map.put("chapter_id", id);
                        // docUrl is non-empty here because isValid checked it. Any double-quote
                        // characters in the stored upload response are removed before it becomes
                        // notes.url.
                        docUrl = docUrl.replace("\"", "");
                        HashMap<String, Object> notes = new HashMap<>();
                        notes.put("type",docType);
                        notes.put("url",docUrl);
                        map.put("notes", notes);
                        map.put("title", title);
                        map.put("note_type", type);
                        map.put("name", title);
                        map.put("user_id", loginData.getUserId());
                        // Both flags carry the parent mode, and student_id is added only for
                        // parents, using the selected child's id.
                        map.put("isStudent", isParent);
                        map.put("isStudentNotes", isParent);
                        map.put("school_id", schoolId);
                        if(isParent){
                            map.put("student_id", childData.id);
                        }
                        RetrofitClientInstance.getApiCallInterface().addChapterContent(headers,
                                map).enqueue(new Callback<JsonElement>() {
                            @Override
                            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                                mProgressDialog.dismiss();
                                consumeSaveResponse(ApiResponse.success(response.body()));

                            }

                            @Override
                            public void onFailure(Call<JsonElement> call, Throwable t) {
                                Log.e("ToraError", "Error : "+ t.toString());
                                consumeSaveResponse(ApiResponse.error(t));
                                mProgressDialog.dismiss();
                            }
                        });
                    }
                }
            }
        }
    };
    View.OnClickListener uploadContentDoc = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            selectImage(getActivity());
        }
    };
    
    /**
     * Checks run in order and only the first failure shows a toast. A title must be 5 to 30
     * characters, so "Quiz" (4) is refused with the minimum message and "Maths" (5) passes. The
     * upload check comes last, so a valid title with no finished upload still blocks the save.
     */
    private boolean isValid(String title) {
        if (TextUtils.isEmpty(title)) {
            Toast.makeText(getActivity(), "Please enter chapter name", Toast.LENGTH_SHORT).show();
            return false;
        } else if (title.length() < 5) {
            Toast.makeText(getActivity(), "Content title should have minimum 5 characters", Toast.LENGTH_SHORT).show();
            return false;
        } else if (title.length() > 30) {
            Toast.makeText(getActivity(), "Content title should not exceed 30 characters", Toast.LENGTH_SHORT).show();
            return false;
        } else if (TextUtils.isEmpty(docUrl)) {
            Toast.makeText(getActivity(), "Please upload image or pdf file", Toast.LENGTH_SHORT).show();
            return false;
        }else {
            return true;
        }
    }

    /**
     * LOADING only shows the dialog. SUCCESS and ERROR dismiss it and then stop if the fragment
     * has no activity, so no toast or resource lookup runs on a detached fragment.
     */
    private void consumeSaveResponse(ApiResponse apiResponse) {
        switch (apiResponse.status) {

            case LOADING:
                mProgressDialog.show();
                break;

            case SUCCESS:
                mProgressDialog.dismiss();
                if (getActivity() == null) break;
                renderSaveSuccessResponse(apiResponse);
                break;

            case ERROR:
                mProgressDialog.dismiss();
                if (getActivity() == null) break;
                Toast.makeText(getActivity(), getResources().getString(R.string.error_string), Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * Acts only when the status code equals Urls.CODE_200 and the message text matches the exact
     * string compared below. Any other message with code 200 leaves the form as it is and shows
     * nothing.
     */
    private void renderSaveSuccessResponse(ApiResponse apiResponse) {
        if (!apiResponse.statusObj.isJsonNull()) {
            int code = apiResponse.statusObj.get("code").getAsInt();
            if (code == Urls.CODE_200) {
                String msg = apiResponse.dataObj.get("message").getAsString();
                if(msg.equals("Leature added")){
                    Toast.makeText(getActivity(), "Content created successfully", Toast.LENGTH_SHORT).show();
                    etTitle.setText("");
                    docUpStatus.setText("Upload Document here");
                    // Clearing docUrl means the next save needs a new upload. The fetch call then
                    // reloads the list so the new item appears.
                    docUrl = null;
                    fetch();
                }
            } else {
                Toast.makeText(getActivity(), "Error to fetch value", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getActivity(), getResources().getString(R.string.error_string), Toast.LENGTH_SHORT).show();
        }
    }



    /**
     * The host activity must implement OnFragmentInteractionListener; otherwise attaching fails at
     * once with a RuntimeException.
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

    /**
     * Loads the items for this classroom, chapter, type and school. The list is only requested
     * when a named login exists, and the outcome goes through consumeResponse.
     */
    private void fetch(){
        if(loginData != null) {
            if(loginData.getName() != null) {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("x-auth-token",loginData.getAuth_token());
                headers.put("Content-Type", "application/json");
                headers.put("x-auth-userid", loginData.getUserId());
                // Shows the dialog created in onCreateView or the one left by the most recent save
                // or upload.
                consumeResponse(ApiResponse.loading());
                HashMap<String, Object> map = new HashMap<>();
                map.put("classroom_id", classroomId);
                map.put("chapter_id", id);
                map.put("type", type);
                map.put("school_id", schoolId);

                RetrofitClientInstance.getApiCallInterface().getChapterContent(headers,
                        map).enqueue(new Callback<JsonElement>() {
                            @Override
                            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                                mProgressDialog.dismiss();
                                consumeResponse(ApiResponse.success(response.body()));

                            }

                            @Override
                            public void onFailure(Call<JsonElement> call, Throwable t) {
                                Log.e("ToraError", "Error : "+ t.toString());
                                consumeResponse(ApiResponse.error(t));
                                mProgressDialog.dismiss();
                            }
                        });
            }
        }
    }

    /**
     * Mirrors consumeSaveResponse but renders the fetched list instead of the save result.
     */
    private void consumeResponse(ApiResponse apiResponse) {
        switch (apiResponse.status) {

            case LOADING:
                mProgressDialog.show();
                break;

            case SUCCESS:
                mProgressDialog.dismiss();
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

    /**
     * Builds one model per element of data.data. Each element must carry _id, title, and notes as
     * a string. For lecture_note items only those three fields are read, and every item is kept
     * without a tag. For other types, three required flags are read, the optional student fields
     * are read with defaults, and parents get the list filtered.
     */
    private void renderSuccessResponse(ApiResponse apiResponse) {
        if (!apiResponse.statusObj.isJsonNull()) {
            int code = apiResponse.statusObj.get("code").getAsInt();
            if (code == Urls.CODE_200) {
                // The cast assumes data is an array when present. A missing key gives null, which
                // is handled below as an empty result.
                JsonArray data = (JsonArray) apiResponse.dataObj.get("data");
                ArrayList<ChapterContentModel> list = new ArrayList<>();
                // With no items, only the empty text is shown and setList is not called, so any
                // adapter set earlier stays in place.
                if(data != null && data.size() > 0) {
                    for (int i = 0; i<data.size(); i++){
                        JsonObject object = (JsonObject) data.get(i);
                        String contentId = object.get("_id").getAsString();
                        String title = object.get("title").getAsString();
                        String url = object.get("notes").getAsString();
                        ChapterContentModel obj;
                        if(!type.equals("lecture_note")){
                            // These three flags are read without null checks, so every non-lecture
                            // item must include them.
                            Boolean is_student_notes = object.get("is_student_notes").getAsBoolean();
                            Boolean is_approved = object.get("is_approved").getAsBoolean();
                            Boolean is_student_tagged = object.get("is_student_tagged").getAsBoolean();
                            String student_id = "";
                            // Absent keys and JSON null both leave the empty-string default.
                            if(object.get("student_id") != null){
                                if(!object.get("student_id").isJsonNull()){
                                    student_id = object.get("student_id").getAsString();
                                }
                            }
                            String student_name = "";
                            if(object.get("student_name") != null){
                                if(!object.get("student_name").isJsonNull()){
                                    student_name = object.get("student_name").getAsString();
                                }
                            }
                            String remarks = "";
                            if(object.get("remarks") != null){
                                if(!object.get("remarks").isJsonNull()){
                                    remarks = object.get("remarks").getAsString();
                                }
                            }
                            // -1 marks an item that has no rating.
                            float rating = -1;
                            if(object.get("rating") != null){
                                if(!object.get("rating").isJsonNull()){
                                    rating = object.get("rating").getAsFloat();
                                }
                            }
                            // A TaggedStudent is built only for tagged items, and untagged items
                            // pass null to the model.
                            ChapterContentModel.TaggedStudent taggedStudent = null;
                            if(is_student_tagged){
                                taggedStudent = new ChapterContentModel.TaggedStudent(student_id, student_name, rating, remarks, is_approved);
                            }
                            // Parents see every item that is not a student note. Student notes are
                            // kept when approved, or when unapproved but tagged to the selected
                            // child. For example, with child id c1, an unapproved note tagged c1
                            // is kept and one tagged c2 is dropped. Teachers keep every item.
                            if(isParent){
                                if(is_student_notes){
                                    if(is_approved){
                                        obj = new ChapterContentModel(contentId, id, classroomId, title, url, type, is_student_tagged, taggedStudent);
                                        list.add(obj);
                                    } else if(is_student_tagged && student_id.equals(childData.id)){
                                        obj = new ChapterContentModel(contentId, id, classroomId, title, url, type, is_student_tagged, taggedStudent);
                                        list.add(obj);
                                    }
                                } else{
                                    obj = new ChapterContentModel(contentId, id, classroomId, title, url, type, is_student_tagged, taggedStudent);
                                    list.add(obj);
                                }
                            } else{
                                obj = new ChapterContentModel(contentId, id, classroomId, title, url, type, is_student_tagged, taggedStudent);
                                list.add(obj);
                            }
                        } else {
                            obj = new ChapterContentModel(contentId, id, classroomId, title, url, type, false, null);
                            list.add(obj);
                        }
                    }
                    // The empty text is hidden whenever the server sent at least one item, even if
                    // parent filtering kept none of them.
                    emptyText.setVisibility(View.GONE);
                    setList(list);
                } else {
                    emptyText.setVisibility(View.VISIBLE);
                }
            } else {
                Toast.makeText(getActivity(), "Error to fetch value", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getActivity(), getResources().getString(R.string.error_string), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Each call builds a new adapter, with this fragment as its item listener, and a one-column
     * vertical grid, replacing whatever the view held before.
     */
    private void setList(ArrayList<ChapterContentModel> chapterArray){
        ChapterContentAdapter mAdapter = new ChapterContentAdapter(getActivity(), chapterArray, this);
        mRecyclerView.setAdapter(mAdapter);
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 1, GridLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(layoutManager);
    }

    /**
     * Stores the tapped item as a serialized string under chapterContentKey. commit writes
     * synchronously, so the value is in place before the listener is asked to show contentView
     * with the item's title.
     */
    @Override
    public void onClick(ChapterContentModel content) {
        String data = content.serialize();
        SharedPreferences.Editor editor = getActivity().getSharedPreferences("chapterContentName", Context.MODE_PRIVATE).edit();
        editor.putString("chapterContentKey", data);
        editor.commit();
        mListener.onFragmentInteraction("contentView", content.title);
    }

    /**
     * Offers camera, gallery image, PDF or cancel. Each upload choice sets docType, asks for any
     * missing permissions and starts an activity with request code 0, 1 or 2, which
     * onActivityResult matches to decide how to read the result.
     */
    private void selectImage(Context context) {
        final CharSequence[] options = {"Take Photo", "Upload Image", "Upload PDF", "Cancel"};

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Content");

        builder.setItems(options, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int item) {

                // The choice is matched by label text, so these strings must stay equal to the
                // entries in options.
                if (options[item].equals("Take Photo")) {
                    docType = "image";
                    // Requesting permissions does not wait for the user's answer, so the intent
                    // below is started right away in every case.
                    checkPermission( Manifest.permission.WRITE_EXTERNAL_STORAGE, STORAGE_PERMISSION_CODE);
                    checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE, STORAGE_PERMISSION_CODE);
                    checkPermission(Manifest.permission.CAMERA, CAMERA_PERMISSION_CODE);
                    Intent takePicture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    startActivityForResult(takePicture, 0);

                } else if (options[item].equals("Upload Image")) {
                    docType = "image";
                    checkPermission( Manifest.permission.WRITE_EXTERNAL_STORAGE, STORAGE_PERMISSION_CODE);
                    checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE, STORAGE_PERMISSION_CODE);
                    Intent pickPhoto = new Intent(Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(pickPhoto, 1);

                } else if (options[item].equals("Upload PDF")) {
                    docType = "pdf";
                    checkPermission( Manifest.permission.WRITE_EXTERNAL_STORAGE, STORAGE_PERMISSION_CODE);
                    checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE, STORAGE_PERMISSION_CODE);
                    Intent intent = new Intent();
                    intent.setType("application/pdf");
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    startActivityForResult(Intent.createChooser(intent,"Select Pdf"),2);
                } else if (options[item].equals("Cancel")) {
                    dialog.dismiss();
                }
            }

        });

        builder.show();
    }
    /**
     * Asks only for a permission that is currently denied; an already granted permission produces
     * no prompt.
     */
    public void checkPermission(String permission, int requestCode)
    {

        // Checking if permission is not granted
        if (ContextCompat.checkSelfPermission(getActivity(), permission) == PackageManager.PERMISSION_DENIED) {
            ActivityCompat.requestPermissions(getActivity(), new String[] { permission }, requestCode);
        }
    }
    // This function is called when user accept or decline the permission.
    // Request Code is used to check which permission called this function.
    // This request code is provided when user is prompt for permission.

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == CAMERA_PERMISSION_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(getActivity(), "Camera Permission Granted", Toast.LENGTH_SHORT).show();
            }
            else {
                Toast.makeText(getActivity(), "Camera Permission Denied", Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == STORAGE_PERMISSION_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(getActivity(), "Storage Permission Granted", Toast.LENGTH_SHORT).show();
            }
            else {
                Toast.makeText(getActivity(), "Storage Permission Denied", Toast.LENGTH_SHORT).show();
            }
        }
    }
    /**
     * Returns PNG-encoded bytes. PNG is lossless, so Bitmap.compress ignores the
     * quality value of 80.
     */
    private byte[] convertToBytes(Bitmap image) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.PNG, 80, byteArrayOutputStream);
        return byteArrayOutputStream.toByteArray();
    }
    /**
     * Writes the bytes to a fixed file in the app's files directory, named file.png or file.pdf by
     * type, which overwrites the previous upload's file. It then posts that file as the multipart
     * part "file" with the folder path as a text/plain part. If bytes is null, no file is written
     * and no request is made.
     */
    private void uploadFile(byte[] bytes, String url, String type){
        mProgressDialog = Constant.getProgressDialog(getActivity(), "Uploading...");
        mProgressDialog.show();
        FileOutputStream outputStream;
        if(bytes != null) {
            try {
                File rootPath = getActivity().getApplicationContext().getFilesDir();
                File sourceFile = new File(rootPath, "file." + type);
                // The status label shows the fixed file name, not the picked file's name.
                docUpStatus.setText(sourceFile.getName());
                outputStream = new FileOutputStream(sourceFile);
                outputStream.write(bytes);
                outputStream.flush();
                outputStream.close();
                // Wraps the file so that upload progress is reported to this fragment's
                // UploadCallbacks methods.
                ProgressRequestBody fileProgress = new ProgressRequestBody(sourceFile, this, type);
                MultipartBody.Part fileToUpload = MultipartBody.Part.createFormData("file", sourceFile.getName(), fileProgress);
                RequestBody folderPath = RequestBody.create(MediaType.parse("text/plain"), url);
                RetrofitClientInstance.getFileServerInterface().uploadFile(folderPath,fileToUpload).enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        mProgressDialog.dismiss();
                        // Stops before touching docUrl or showing a toast if the fragment has lost
                        // its activity.
                        if (getActivity() == null) return;
                        // This body string is what saveClick later sends as notes.url, after
                        // removing any quote characters.
                        docUrl = response.body();
                        Toast.makeText(getActivity(), "Uploaded Successfully", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        // On failure docUrl keeps whatever it held before, so a save is possible
                        // only if an earlier upload succeeded.
                        Log.e("ToraError", "Error : "+ t.toString());
                        mProgressDialog.dismiss();
                    }
                });
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Turns the camera, gallery or PDF result into bytes and uploads them under the current user's
     * and chapter's folder. A cancelled picker does nothing, and request codes outside 0 to 2 are
     * ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or camera does nothing.
        if (resultCode != Activity.RESULT_CANCELED) {
            // Folder path is the user id, then the chapter id, each followed by a slash; for user
            // u1 and chapter ch7 it is u1/ch7/.
            String url = loginData.getUserId() + "/" + id + "/";
            byte[] byteArray;
            switch (requestCode) {
                case 0:
                    if (resultCode == Activity.RESULT_OK && data != null) {
                        // The capture intent was started without an output location, so the result
                        // is the small bitmap in the "data" extra, which is re-encoded as PNG.
                        Bitmap bitmap = (Bitmap) data.getExtras().get("data");
                        byteArray = convertToBytes(bitmap);
                        uploadFile(byteArray, url, "png");
                    }
                    break;
                case 1:
                    if (resultCode == Activity.RESULT_OK && data != null) {
                        Uri selectedImage = data.getData();
                        try {
                            // The picked image is decoded and re-encoded as PNG, so it is uploaded
                            // as png whatever its source format.
                            Bitmap bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), selectedImage);
                            byteArray = convertToBytes(bitmap);
                            uploadFile(byteArray, url, "png");
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case 2:
                    if(resultCode == Activity.RESULT_OK && data != null){
                        try {
                            Uri uri=data.getData();
                            // The PDF's content URI is resolved to a file path by FilePath, and
                            // the file is read whole before upload.
                            String filePath= FilePath.getPath(getActivity(),uri);
                            File myFile = new File(filePath);
                            byte[] fileBytes = getBytesFromFile(myFile);
                            uploadFile(fileBytes, url, "pdf");
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
            }
        }
    }

    /**
     * The four UploadCallbacks methods are empty, so the only sign of upload progress is the
     * progress dialog.
     */
    @Override
    public void onError() {

    }

    @Override
    public void onProgressUpdate(int percentage) {

    }

    @Override
    public void onFinish() {

    }

    @Override
    public void uploadStart() {

    }
    /**
     * Allocates an array of the file's length and keeps reading into the unfilled remainder until
     * it is full or read returns -1. A 1000-byte file read as 600 then 400 bytes ends with offset
     * 1000. A file that ends early, such as 700 of 1000 bytes, throws an IOException naming the
     * file.
     */
    public byte[] getBytesFromFile(File file) throws IOException {
        InputStream is = new FileInputStream(file);
        long length = file.length();
        byte[] bytes = new byte[(int) length];
        int offset = 0;
        int numRead = 0;
        while (offset < bytes.length && (numRead = is.read(bytes, offset, bytes.length - offset)) >= 0) {
            offset += numRead;
        }

        if (offset < bytes.length) {
            throw new IOException("Could not completely read file " + file.getName());
        }
        is.close();
        return bytes;
    }
}

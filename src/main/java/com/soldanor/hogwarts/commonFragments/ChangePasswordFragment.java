/*
 * Lets the user change the account password and returns to the profile page afterwards or on
 * cancel. Tapping save runs isValid over the three input fields. Only if every field passes and
 * stored login data with a name is found is the change request sent, with the token and user id as
 * headers and the current and new passwords as parameters. The response goes through
 * consumeSaveResponse, which drives the progress dialog and, on a successful result, shows the
 * server's message and asks the host activity to open the profile through gotoProfile. The host
 * must implement OnFragmentInteractionListener, which handles both the header title and
 * navigation.
 */
package com.soldanor.hogwarts.commonFragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.soldanor.hogwarts.R;
import com.soldanor.hogwarts.api.RetrofitClientInstance;
import com.soldanor.hogwarts.login.LoginData;
import com.soldanor.hogwarts.utils.ApiResponse;
import com.soldanor.hogwarts.utils.Constant;
import com.soldanor.hogwarts.utils.OnFragmentInteractionListener;
import com.soldanor.hogwarts.utils.Urls;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChangePasswordFragment extends Fragment {
    /**
     * Host activity, set in onAttach and cleared in onDetach; gotoProfile does nothing while it is
     * null.
     */
    private OnFragmentInteractionListener mListener;
    SharedPreferences mPreferencesReader;
    ProgressDialog progressDialog;
    Button mBtnCancel, mBtnSave;
    TextInputLayout mCurrentPassword,mNewPassword,mConfirmPassword;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mListener != null) {
            mListener.updateHeader("Change Password", R.color.white);
        }
    }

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

    public ChangePasswordFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_change_password, container, false);
        progressDialog= Constant.getProgressDialog(getContext(),"Please wait...");
        mCurrentPassword = view.findViewById(R.id.txt_ip_cp_current_password);
        mNewPassword = view.findViewById(R.id.txt_ip_cp_new_password);
        mConfirmPassword = view.findViewById(R.id.txt_ip_cp_confirm_password);

        mBtnSave = view.findViewById(R.id.btn_cp_save);
        mBtnSave.setOnClickListener(saveListener);

        mBtnCancel = view.findViewById(R.id.btn_cp_cancel);
        mBtnCancel.setOnClickListener(cancelListener);

        return view;
    }
    /**
     * Login data is read from preferences at click time rather than kept in a field. If it is
     * missing or has no name, the click stops after validation and sends nothing.
     */
    View.OnClickListener saveListener= new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if(isValid()){
                mPreferencesReader = getActivity().getSharedPreferences("loginPrefName",Context.MODE_PRIVATE);
                LoginData loginData = LoginData.create(mPreferencesReader.getString("loginPrefKey", null));

                if(loginData!=null && loginData.getName()!=null) {
                    HashMap<String, String> headerMap = new HashMap<String, String>();
                    headerMap.put("x-auth-token",loginData.getAuth_token());
                    headerMap.put("Content-Type","application/json");
                    headerMap.put("x-auth-userid", loginData.getUserId());

                    HashMap<String, String> params = new HashMap<String, String>();
                    // Both passwords are sent trimmed, matching the trimmed lengths that isValid
                    // checks. The confirmation is only checked on the device and is not sent.
                    params.put("current_password",mCurrentPassword.getEditText().getText().toString().trim());
                    params.put("new_password",mNewPassword.getEditText().getText().toString().trim());
                    // The loading state is pushed before queuing so the dialog is showing while
                    // the request runs.
                    consumeSaveResponse(ApiResponse.loading());
                    Call<JsonElement> call = RetrofitClientInstance.getApiCallInterface().changePassword(headerMap, params);
                    call.enqueue(new Callback<JsonElement>() {
                        @Override
                        public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                            progressDialog.dismiss();
                            consumeSaveResponse(ApiResponse.success(response.body()));

                        }

                        @Override
                        public void onFailure(Call<JsonElement> call, Throwable t) {
                            consumeSaveResponse(ApiResponse.error(t));
                            progressDialog.dismiss();
                        }
                    });
                }
            }
        }
    };

    /**
     * Cancel sends no request; it only navigates to the profile of the stored user.
     */
    View.OnClickListener cancelListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mPreferencesReader = getActivity().getSharedPreferences("loginPrefName",Context.MODE_PRIVATE);
            LoginData loginData = LoginData.create(mPreferencesReader.getString("loginPrefKey", null));

            if(loginData!=null && loginData.getName()!=null) {
                gotoProfile(loginData.getUserId());
            }

        }
    };

    /**
     * Checks every field even after one fails, so all errors appear at once. error counts the
     * failed fields, and any count above zero returns false. Each field must be non-empty and at
     * least 6 characters long after trimming; for example, "  abc12  " trims to 5 characters and
     * fails. The match check compares the untrimmed texts, so the confirmation must equal the new
     * password including any surrounding spaces.
     */
    private boolean isValid() {
        int error=0;

        if(mCurrentPassword.getEditText().getText().toString().trim().isEmpty()){

            mCurrentPassword.setErrorEnabled(true);
            mCurrentPassword.setError("Please, Enter current password");
            error++;
        }else if(mCurrentPassword.getEditText().getText().toString().trim().length()<6){
            mCurrentPassword.setErrorEnabled(true);
            mCurrentPassword.setError("Current password length should be greater than or equal to 6");
            error++;
        }

        if(mNewPassword.getEditText().getText().toString().trim().isEmpty()){

            mNewPassword.setErrorEnabled(true);
            mNewPassword.setError("Please, Enter new password");
            error++;
        }else if(mNewPassword.getEditText().getText().toString().trim().length()<6){
            mNewPassword.setErrorEnabled(true);
            mNewPassword.setError("New password length should be greater than or equal to 6");
            error++;
        }

        if(mConfirmPassword.getEditText().getText().toString().trim().isEmpty()){

            mConfirmPassword.setErrorEnabled(true);
            mConfirmPassword.setError("Please, Enter confirm password");
            error++;
        }else if(mConfirmPassword.getEditText().getText().toString().trim().length()<6){

            mConfirmPassword.setErrorEnabled(true);
            mConfirmPassword.setError("Confirm password length should be greater than or equal to 6");
            error++;
        }else if(!(mConfirmPassword.getEditText().getText().toString().equals(mNewPassword.getEditText().getText().toString()))){
            mConfirmPassword.setErrorEnabled(true);
            mConfirmPassword.setError("Confirm Password doesnot match new password");
            error++;
        }
        if(error==0) {
            return true;
        } else {
            return false;
        }
    }
    /**
     * On success the dialog is dismissed after rendering. If the fragment is detached, the break
     * skips both steps, and the dismiss already done in onResponse still applies.
     */
    private void consumeSaveResponse(ApiResponse response) {
        switch (response.status) {
            case LOADING:
                progressDialog.show();
                break;

            case SUCCESS:
                if (getActivity() == null) break;
                renderSaveSuccessResponse( response);
                progressDialog.dismiss();
                break;

            case ERROR:
                progressDialog.dismiss();
                if (getActivity() == null) break;
                Toast.makeText(getContext(),getResources().getString(R.string.error_string),Toast.LENGTH_SHORT).show();
                break;

        }
    }

    /**
     * A 200 status with a data object can still report failure through isSuccess. The server's
     * message is shown as a toast either way, and only success leads to the profile page. A null
     * data object on a 200 status shows nothing.
     */
    private void renderSaveSuccessResponse(ApiResponse response) {
        if(!response.statusObj.isJsonNull()) {
            int code =response.statusObj.get("code").getAsInt();
            if(code==Urls.CODE_200){
                JsonObject jsonResponse= response.dataObj;

                if(jsonResponse!=null) {

                    boolean isSuccess = jsonResponse.get("isSuccess").getAsBoolean();
                    String message = jsonResponse.get("message").getAsString();

                    if (isSuccess) {
                        Toast.makeText(getContext(),message,Toast.LENGTH_SHORT).show();
                        mPreferencesReader = getActivity().getSharedPreferences("loginPrefName",Context.MODE_PRIVATE);
                        LoginData loginData = LoginData.create(mPreferencesReader.getString("loginPrefKey", null));

                        if(loginData!=null && loginData.getName()!=null) {
                            gotoProfile(loginData.getUserId());
                        }

                    }else{
                        Toast.makeText(getContext(), message,Toast.LENGTH_SHORT).show();
                    }
                }

            }else{

                Toast.makeText(getContext(), "Error to fetch value",Toast.LENGTH_SHORT).show();
            }
        }else{

            Toast.makeText(getContext(),getResources().getString(R.string.error_string),Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * Navigation is left to the host: the map carries the page key, the header title and the user
     * id of the profile to open.
     */
    public void gotoProfile(String id) {
        if(mListener!=null){
            HashMap<String, Object> data = new HashMap<>();
            data.put("page","profile");
            data.put("title","Profile");
            data.put("id",id);
            mListener.onFragmentInteraction(data);
        }
    }
}

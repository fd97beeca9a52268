/*
 * Edits the user's profile in a form filled from a ProfileParcelable passed under the
 * "profileUser" argument. onCreate must read that argument before onCreateView fills the fields
 * from it. Input filters limit which characters some fields accept, and isValid checks every field
 * before saving. The save sends the form with auth headers from the stored login. Only a confirmed
 * update, or cancel, asks the host to go to the profile page.
 */
package com.soldanor.hogwarts.commonFragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;
import android.util.Patterns;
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
import com.soldanor.hogwarts.commonFragments.models.ProfileParcelable;
import com.soldanor.hogwarts.login.LoginData;
import com.soldanor.hogwarts.utils.ApiResponse;
import com.soldanor.hogwarts.utils.Constant;
import com.soldanor.hogwarts.utils.OnFragmentInteractionListener;
import com.soldanor.hogwarts.utils.Urls;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EditProfileFragment extends Fragment {

    /**
     * Attached host, cleared on detach; gotoProfile does nothing while it is null.
     */
    private OnFragmentInteractionListener mListener;
    TextInputLayout mEdtName, mEdtMobile, mEdtAddr1, mEdtAddr2, mEdtDistrict, mEdtState,
            mEdtCountry, mEdtPincode;
    Button mBtnSave, mBtnCancel;
    /**
     * Read from arguments in onCreate and dereferenced without a null check in onCreateView, so
     * the fragment must be created with this argument. Its blood group, image and id are sent back
     * unchanged on save.
     */
    ProfileParcelable profileUser;
    /**
     * Assigned by the save and cancel handlers. renderSaveSuccessResponse reads it again, which
     * works because a save response only arrives after saveListener has assigned it.
     */
    SharedPreferences mPreferencesReader;
    ProgressDialog progressDialog;

    /**
     * An InputFilter that returns the source keeps the edit as typed, while a returned string
     * replaces the inserted text. Here letters and spaces pass, and any other character is
     * stripped, so pasting "Ab1 c" inserts "Ab c".
     */
    private InputFilter[] alphaOnlyFilter = new InputFilter[]{
            new InputFilter() {
                public CharSequence filter(CharSequence src, int start, int end,
                                           Spanned dst, int dstart, int dend) {
                    if(src.equals("")){ // for backspace
                        return src;
                    }
                    if(src.toString().matches("[a-zA-Z ]+")){
                        return src;
                    }
                    return src.toString().replaceAll("[^a-zA-Z ]", "");
                }
            }
    };

    /**
     * Same scheme as alphaOnlyFilter for digits and spaces: typing or pasting "98-76" inserts
     * "9876".
     */
    private InputFilter[] numericOnlyFilter = new InputFilter[]{
            new InputFilter() {
                public CharSequence filter(CharSequence src, int start, int end,
                                           Spanned dst, int dstart, int dend) {
                    if(src.equals("")){ // for backspace
                        return src;
                    }
                    if(src.toString().matches("[0-9 ]+")){
                        return src;
                    }
                    return src.toString().replaceAll("[^0-9 ]", "");
                }
            }
    };

    public EditProfileFragment() {
        // Required empty public constructor
    }

    /**
     * Runs before onCreateView, which is why profileUser is ready when the fields are filled.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null)
            profileUser = getArguments().getParcelable("profileUser");
    }

    /**
     * Resets the host header each time the form becomes visible.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(mListener!= null)
            mListener.updateHeader("Edit Profile",R.color.white);
    }

    /**
     * A host without the listener fails at attach time rather than at the first save or cancel.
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_edit_profile, container, false);
        progressDialog = Constant.getProgressDialog(getContext(),"Please wait...");
        mEdtName = v.findViewById(R.id.txt_ip_profile_name);
        // setFilters replaces any filters the EditText already had. Because the filter is set
        // before setText, the prefilled text is filtered too: a stored name "O'Neil" appears as
        // "ONeil".
        mEdtName.getEditText().setFilters(alphaOnlyFilter);
        mEdtName.getEditText().setText(profileUser.name);
        mEdtMobile = v.findViewById(R.id.txt_ip_profile_mobile);
        mEdtMobile.getEditText().setFilters(numericOnlyFilter);
        mEdtMobile.getEditText().setText(profileUser.mobile);
        mEdtAddr1 = v.findViewById(R.id.txt_ip_profile_address1);
        // The address lines get no filter, so any characters are allowed there.
        mEdtAddr1.getEditText().setText(profileUser.addr1);
        mEdtAddr2 = v.findViewById(R.id.txt_ip_profile_address2);
        mEdtAddr2.getEditText().setText(profileUser.addr2);
        mEdtDistrict = v.findViewById(R.id.txt_ip_profile_district);
        mEdtDistrict.getEditText().setFilters(alphaOnlyFilter);
        mEdtDistrict.getEditText().setText(profileUser.district);
        mEdtState = v.findViewById(R.id.txt_ip_profile_state);
        mEdtState.getEditText().setFilters(alphaOnlyFilter);
        mEdtState.getEditText().setText(profileUser.state);
        mEdtCountry = v.findViewById(R.id.txt_ip_profile_country);
        mEdtCountry.getEditText().setFilters(alphaOnlyFilter);
        mEdtCountry.getEditText().setText(profileUser.country);
        mEdtPincode = v.findViewById(R.id.txt_ip_profile_pincode);
        mEdtPincode.getEditText().setFilters(numericOnlyFilter);
        mEdtPincode.getEditText().setText(profileUser.pincode);
        mBtnSave = v.findViewById(R.id.btn_profile_save);
        mBtnSave.setOnClickListener(saveListener);
        mBtnCancel = v.findViewById(R.id.btn_profile_up_cancel);
        mBtnCancel.setOnClickListener(cancelListener);
        return v;
    }

    /**
     * Accepts six digits whose first digit is 1-9, with at most one whitespace after the third
     * digit. "560001" and "560 001" pass, while "060001", "56001" and null fail. The input is not
     * trimmed here, so a trailing space fails.
     */
    public static boolean isValidPinCode(final String pinCode)
    {
        Pattern pattern;
        Matcher matcher;

        final String PATTERN = "^[1-9]{1}[0-9]{2}\\s{0,1}[0-9]{3}$";
        pattern = Pattern.compile(PATTERN);
        if(pinCode == null)
            return false;
        matcher = pattern.matcher(pinCode);

        return matcher.matches();
    }

    /**
     * Checks every field without stopping at the first failure, so all invalid fields show their
     * errors together, and returns true only when none failed. The length checks use trimmed text
     * with a minimum of 3: "Al" fails and "Ali" passes.
     */
    private boolean isValid() {
        int errorCount = 0;
        if (mEdtName.getEditText().getText().toString().trim().isEmpty()) {
            errorCount++;
            mEdtName.setErrorEnabled(true);
            mEdtName.setError("Please, Enter Name");
        } else if (mEdtName.getEditText().getText().toString().trim().length() < 3) {
            errorCount++;
            mEdtName.setErrorEnabled(true);
            mEdtName.setError("Name should be greater than 3 characters");
        }
        if (mEdtMobile.getEditText().getText().toString().trim().isEmpty()) {
            errorCount++;
            mEdtMobile.setErrorEnabled(true);
            mEdtMobile.setError("Please, Enter mobile number");
        } else if (!Patterns.PHONE.matcher(mEdtMobile.getEditText().getText().toString().trim()).matches()) {
            errorCount++;
            mEdtMobile.setErrorEnabled(true);
            mEdtMobile.setError("Please, Enter valid mobile number");
        }
        if (mEdtAddr1.getEditText().getText().toString().trim().isEmpty()) {
            errorCount++;
            mEdtAddr1.setErrorEnabled(true);
            mEdtAddr1.setError("Please, Enter address line 1");
        } else if (mEdtAddr1.getEditText().getText().toString().trim().length() < 3) {
            errorCount++;
            mEdtAddr1.setErrorEnabled(true);
            mEdtAddr1.setError("Address line 1 should be greater than 3 characters");
        }
        if (mEdtAddr2.getEditText().getText().toString().trim().isEmpty()) {
            errorCount++;
            mEdtAddr2.setErrorEnabled(true);
            mEdtAddr2.setError("Please, Enter address line 2");
        } else if (mEdtAddr2.getEditText().getText().toString().trim().length() < 3) {
            errorCount++;
            mEdtAddr2.setErrorEnabled(true);
            mEdtAddr2.setError("Address line 2 should be greater than 3 characters");
        }
        if (mEdtDistrict.getEditText().getText().toString().trim().isEmpty()) {
            errorCount++;
            mEdtDistrict.setErrorEnabled(true);
            mEdtDistrict.setError("Please, Enter District");
        } else if (mEdtDistrict.getEditText().getText().toString().trim().length() < 3) {
            errorCount++;
            mEdtDistrict.setErrorEnabled(true);
            mEdtDistrict.setError("District should be greater than 3 characters");
        }
        if (mEdtState.getEditText().getText().toString().trim().isEmpty()) {
            errorCount++;
            mEdtState.setErrorEnabled(true);
            mEdtState.setError("Please, Enter State");
        } else if (mEdtState.getEditText().getText().toString().trim().length() < 3) {
            errorCount++;
            mEdtState.setErrorEnabled(true);
            mEdtState.setError("State should be greater than 3 characters");
        }
        if (mEdtCountry.getEditText().getText().toString().trim().isEmpty()) {
            errorCount++;
            mEdtCountry.setErrorEnabled(true);
            mEdtCountry.setError("Please, Enter Country");
        } else if (mEdtCountry.getEditText().getText().toString().trim().length() < 3) {
            errorCount++;
            mEdtCountry.setErrorEnabled(true);
            mEdtCountry.setError("Country should be greater than 3 characters");
        }
        if (mEdtPincode.getEditText().getText().toString().trim().isEmpty()) {
            errorCount++;
            mEdtPincode.setErrorEnabled(true);
            mEdtPincode.setError("Please, Enter pincode");
        } else if (!isValidPinCode(mEdtPincode.getEditText().getText().toString())) {
            errorCount++;
            mEdtPincode.setErrorEnabled(true);
            mEdtPincode.setError("Please, Enter valid pincode");
        }
        return errorCount == 0;
    }

    /**
     * Nothing is sent unless validation passes and a login is stored. The form values are sent as
     * typed, untrimmed, and the fields the form doesn't show (blood group, image, id) come from
     * profileUser so the update doesn't blank them.
     */
    View.OnClickListener saveListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(isValid()) {
                mPreferencesReader = getActivity().getSharedPreferences("loginPrefName", Context.MODE_PRIVATE);
                LoginData loginData =
                        LoginData.create(mPreferencesReader.
                                getString("loginPrefKey",null));
                if((loginData != null) && (loginData.getName() != null)) {
                    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put("x-auth-token", loginData.getAuth_token());
                    headers.put("Content-Type", "application/json");
                    headers.put("x-auth-userid", loginData.getUserId());

                    HashMap<String,String> params = new HashMap<>();
                    params.put("name", mEdtName.getEditText().getText().toString());
                    params.put("phone", mEdtMobile.getEditText().getText().toString());
                    params.put("address_line1", mEdtAddr1.getEditText().getText().toString());
                    params.put("address_line2", mEdtAddr2.getEditText().getText().toString());
                    params.put("district", mEdtDistrict.getEditText().getText().toString());
                    params.put("state", mEdtState.getEditText().getText().toString());
                    params.put("country", mEdtCountry.getEditText().getText().toString());
                    params.put("pincode", mEdtPincode.getEditText().getText().toString());
                    params.put("blood_group", profileUser.bloodGroup);
                    params.put("profile_img", profileUser.profileImg);
                    params.put("_id", profileUser.id);
                    // Shows the dialog before the request is queued; both callbacks dismiss it
                    // again.
                    consumeSaveResponse(ApiResponse.loading());
                    Call<JsonElement> call = RetrofitClientInstance.getApiCallInterface().updateProfile(headers, params);
                    call.enqueue(new Callback<JsonElement>() {
                        @Override
                        public void onResponse(final Call<JsonElement> call, Response<JsonElement> response) {
                            progressDialog.dismiss();
                            consumeSaveResponse(ApiResponse.success(response.body()));
                        }

                        @Override
                        public void onFailure(Call<JsonElement> call, Throwable t) {
                            // Log error here since request failed
                            Log.e("ToraError", "Error : " + t.toString());
                            consumeSaveResponse(ApiResponse.error(t));
                            progressDialog.dismiss();

                        }
                    });
                }
            }
        }
    };

    /**
     * Cancel discards the edits without any server call and returns to the profile of the stored
     * user.
     */
    View.OnClickListener cancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mPreferencesReader = getActivity().getSharedPreferences("loginPrefName", Context.MODE_PRIVATE);
            LoginData loginData =
                    LoginData.create(mPreferencesReader.
                            getString("loginPrefKey",null));
            if((loginData != null) && (loginData.getName() != null)) {
                gotoProfile(loginData.getUserId());
            }

        }
    };

    /**
     * Consume the API success, loading, error
     * @param mApiResponse defines the status ie, SUCCESS, ERROR, LOADING
     */
    private void consumeSaveResponse(ApiResponse mApiResponse) {
        // The LOADING, SUCCESS and ERROR outcomes of the save all pass through here. The
        // getActivity() check skips rendering and toasts if the response arrives after the
        // fragment has left its activity.
        switch (mApiResponse.status) {

            case LOADING:
                // show loader
                progressDialog.show();
                break;

            case SUCCESS:
                // hide progress dialog
                progressDialog.dismiss();
                if (getActivity() == null) break;
                renderSaveSuccessResponse(mApiResponse);
                break;

            case ERROR:
                progressDialog.dismiss();
                if (getActivity() == null) break;
                Toast.makeText(getContext(), getResources().getString(R.string.error_string),Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * Counts a save as done only when the status code equals Urls.CODE_200, "data" is a non-null
     * object, and "message" is exactly "Profile details updated". Only then does it show the
     * update toast and navigate. When "data" is null nothing is shown, and any other message shows
     * the generic error.
     */
    private void renderSaveSuccessResponse(ApiResponse response) {
        if(!response.statusObj.isJsonNull()) {
            if (response.statusObj.get("code").getAsInt() == Urls.CODE_200) {
                JsonObject userData = (JsonObject) response.dataObj.get("data");
                if (userData != null) {
                    String msg = response.dataObj.get("message").getAsString();
                    if(msg.equals("Profile details updated")) {
                        Toast.makeText(getContext(), R.string.profile_update_message, Toast.LENGTH_SHORT).show();
                        LoginData loginData =
                                LoginData.create(mPreferencesReader.
                                        getString("loginPrefKey",null));
                        if((loginData != null) && (loginData.getName() != null)) {
                            gotoProfile(loginData.getUserId());
                        }
                    } else {
                        Toast.makeText(getContext(), getResources().getString(R.string.error_string),Toast.LENGTH_SHORT).show();
                    }
                }
            } else {
                Toast.makeText(getContext(), "Error to fetch value", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getContext(), getResources().getString(R.string.error_string),Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Public, and used by both cancel and a successful save. The host reads "page", "title" and
     * the user id under "id".
     */
    public void gotoProfile(String userId) {
        if (mListener != null ) {
            HashMap<String, Object> hashMap = new HashMap<String, Object>();
            hashMap.put("page", "profile");
            hashMap.put("title", "Profile");
            hashMap.put("id", userId);
            mListener.onFragmentInteraction(hashMap);
        }
    }
}

/*
 * Loads one user's profile from the server and shows it read-only. onCreate reads the profile id
 * from the arguments. onCreateView binds the views, reads the stored login from shared
 * preferences, decides whether the profile belongs to the signed-in user and starts fetchProfile.
 * The Retrofit callback passes an ApiResponse through consumeResponse to renderSuccessResponse,
 * which builds profileUser and fills the fields and picture. The edit and change-password buttons
 * stay hidden until the user's own profile has loaded, and their listeners pass the work to the
 * host activity through OnFragmentInteractionListener.
 */
package com.soldanor.hogwarts.commonFragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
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
import com.soldanor.hogwarts.utils.UtilFunctions;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Shows the profile of the user given by the "id" argument: the signed-in user's own (header
 * menu, drawer) or the selected child's (parent drawer). Only the own profile can be edited or
 * have its password changed.
 */
public class ProfileFragment extends Fragment {

    /**
     * Set in onAttach and cleared in onDetach, so every use checks it for null first.
     */
    private OnFragmentInteractionListener mListener;
    SharedPreferences mPreferencesReader;
    ProgressDialog mProgressDialog;
    LoginData loginData;
    /**
     * The user whose profile is shown; without it fetchProfile sends nothing and the page stays
     * empty.
     */
    String profileId;
    /**
     * True only when a stored login exists and its user id equals profileId; it picks the toolbar
     * title and whether the edit buttons appear.
     */
    boolean isOwnProfile;
    /**
     * Null until a successful reply; the edit listener checks it before passing it on.
     */
    ProfileParcelable profileUser;

    ImageView profileImage;
    TextView name, email, phone, address1, address2, district, state, country, pincode, bloodGroup;
    Button editProfile, changePassword;

    public ProfileFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // A missing "id" leaves profileId null, which fetchProfile treats as nothing to load.
            profileId = getArguments().getString("id");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both dashboards colour the toolbar primary for the profile; keep it so on return.
        if (mListener != null) {
            // isOwnProfile is already set here, since onCreateView runs before onResume.
            mListener.updateHeader(isOwnProfile ? "Profile" : "Child Profile", R.color.primary);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the listener; any other host fails here at attach time, not on
        // the first button press.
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile, container, false);
        // Created before fetchProfile, whose LOADING step shows it at once.
        mProgressDialog = Constant.getProgressDialog(getActivity(), "Please wait...");

        profileImage = view.findViewById(R.id.profile_image);
        name = view.findViewById(R.id.profile_name);
        email = view.findViewById(R.id.profile_email);
        phone = view.findViewById(R.id.profile_phone);
        address1 = view.findViewById(R.id.profile_address1);
        address2 = view.findViewById(R.id.profile_address2);
        district = view.findViewById(R.id.profile_district);
        state = view.findViewById(R.id.profile_state);
        country = view.findViewById(R.id.profile_country);
        pincode = view.findViewById(R.id.profile_pincode);
        bloodGroup = view.findViewById(R.id.profile_blood_group);
        editProfile = view.findViewById(R.id.profile_edit);
        editProfile.setOnClickListener(editListener);
        changePassword = view.findViewById(R.id.profile_change_password);
        changePassword.setOnClickListener(changePasswordListener);

        // The same preference file and key that LoginActivity writes after a successful sign-in.
        mPreferencesReader = getActivity().getSharedPreferences("loginPrefName", Context.MODE_PRIVATE);
        // A missing key gives null, so loginData is null when nobody is signed in.
        loginData = LoginData.create(mPreferencesReader.getString("loginPrefKey", null));
        // equals is reached only after both null checks; a child's id never matches the parent's,
        // so a parent sees a read-only profile.
        isOwnProfile = loginData != null && profileId != null && profileId.equals(loginData.getUserId());

        // The buttons show once the own profile has loaded, as the edit form needs its values.
        editProfile.setVisibility(View.GONE);
        changePassword.setVisibility(View.GONE);

        fetchProfile();
        return view;
    }

    private void fetchProfile() {
        // A login without a name counts as signed out: nothing is requested and the dialog never
        // shows.
        if (loginData != null && loginData.getName() != null && profileId != null) {
            HashMap<String, String> headers = new HashMap<>();
            // The signed-in user's token and id authorise the request, even when the profile asked
            // for is a child's.
            headers.put("x-auth-token", loginData.getAuth_token());
            headers.put("Content-Type", "application/json");
            headers.put("x-auth-userid", loginData.getUserId());

            // Shows the progress dialog before the request is queued.
            consumeResponse(ApiResponse.loading());
            RetrofitClientInstance.getApiCallInterface().getProfile(profileId, headers).enqueue(new Callback<JsonElement>() {
                @Override
                public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                    mProgressDialog.dismiss();
                    // Any HTTP reply is passed on as success; renderSuccessResponse then checks
                    // the status code inside the body.
                    consumeResponse(ApiResponse.success(response.body()));
                }

                @Override
                public void onFailure(Call<JsonElement> call, Throwable t) {
                    Log.e("ToraError", "Error : " + t.toString());
                    consumeResponse(ApiResponse.error(t));
                    mProgressDialog.dismiss();
                }
            });
        }
    }

    private void consumeResponse(ApiResponse apiResponse) {
        switch (apiResponse.status) {
            case LOADING:
                mProgressDialog.show();
                break;

            case SUCCESS:
                mProgressDialog.dismiss();
                // The reply can arrive after the fragment has left its activity; getResources and
                // Glide.with below need an attached activity, so the reply is dropped then.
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
        if (response.statusObj != null && !response.statusObj.isJsonNull()) {
            // Only code CODE_200 with a data object fills the page; any other code shows a toast
            // and leaves the buttons hidden.
            if (response.statusObj.get("code").getAsInt() == Urls.CODE_200 && response.dataObj != null) {
                JsonObject data = response.dataObj;
                String id = text(data, "_id");
                String img = text(data, "profile_img");
                // A reply without "_id" keeps the requested profileId. An empty or missing
                // "profile_img" becomes Constant.DEFAULT_PROFILE, which the picture step below
                // checks for.
                profileUser = new ProfileParcelable(id.isEmpty() ? profileId : id, text(data, "name"),
                        text(data, "phone"), text(data, "address_line1"), text(data, "address_line2"),
                        text(data, "district"), text(data, "state"), text(data, "country"),
                        text(data, "pincode"), text(data, "blood_group"), img.isEmpty() ? Constant.DEFAULT_PROFILE : img);

                name.setText(profileUser.name);
                // The e-mail comes straight from the reply and is not part of profileUser, so the
                // edit page does not receive it.
                email.setText(text(data, "email"));
                phone.setText(profileUser.mobile);
                address1.setText(profileUser.addr1);
                address2.setText(profileUser.addr2);
                district.setText(profileUser.district);
                state.setText(profileUser.state);
                country.setText(profileUser.country);
                pincode.setText(profileUser.pincode);
                bloodGroup.setText(profileUser.bloodGroup.toUpperCase());

                // Example: "profile_img": null gives "" from text(), then DEFAULT_PROFILE, so the
                // gender-based drawable is drawn; "profile_img": "u/7.png" loads FILE_SERVER_URL +
                // "u/7.png". Both are cropped to a circle.
                if (profileUser.profileImg.equals(Constant.DEFAULT_PROFILE)) {
                    Glide.with(getActivity())
                            .load(getResources().getDrawable(UtilFunctions.getDefProfilePic(text(data, "gender"))))
                            .transform(new CircleCrop())
                            .into(profileImage);
                } else {
                    Glide.with(getActivity())
                            .load(Urls.FILE_SERVER_URL + profileUser.profileImg)
                            .transform(new CircleCrop())
                            .into(profileImage);
                }

                // Showing the buttons only here keeps them hidden for a child's profile and until
                // profileUser exists.
                if (isOwnProfile) {
                    editProfile.setVisibility(View.VISIBLE);
                    changePassword.setVisibility(View.VISIBLE);
                }
            } else {
                Toast.makeText(getActivity(), "Error to fetch value", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getActivity(), getResources().getString(R.string.error_string), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The string at key, or "" when the reply leaves it out or null.
     */
    private static String text(JsonObject obj, String key) {
        // Example: {"pincode": 560001} gives "560001", since getAsString turns a number primitive
        // into its text. A nested object or array at the key makes Gson throw instead.
        JsonElement el = obj.get(key);
        return el == null || el.isJsonNull() ? "" : el.getAsString();
    }

    View.OnClickListener editListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // profileUser is null until a profile has loaded, so a press before then does nothing.
            if (mListener != null && profileUser != null) {
                HashMap<String, Object> map = new HashMap<>();
                map.put("page", "editProfile");
                map.put("title", "Edit Profile");
                // The page key, toolbar title and loaded profile go to the host activity in one
                // map.
                map.put("profileUser", profileUser);
                mListener.onFragmentInteraction(map);
            }
        }
    };

    View.OnClickListener changePasswordListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mListener != null) {
                // No profile data is needed here, so only the page key and title are passed.
                mListener.onFragmentInteraction("changePassword", "Change Password");
            }
        }
    };
}

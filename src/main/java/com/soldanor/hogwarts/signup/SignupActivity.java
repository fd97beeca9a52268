/*
 * Runs the parent sign-up screen. It collects parent contact and address fields plus a list of
 * child entries, checks them locally, and posts them as one nested map to the sign-up endpoint. On
 * creation it adds one child row and requests the class list; the child list adapter is built only
 * when that list arrives, so adding rows and showing row errors both wait on it. Each network call
 * goes through a consume method that shows the shared progress dialog on LOADING and hides it
 * otherwise, then a render method that checks the status code before reading data. A successful
 * sign-up opens the login screen, while server field errors are copied back onto the email field
 * and the matching child models.
 */
package com.soldanor.hogwarts.signup;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.applandeo.materialcalendarview.exceptions.OutOfDateRangeException;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.soldanor.hogwarts.R;
import com.soldanor.hogwarts.api.RetrofitClientInstance;
import com.soldanor.hogwarts.commonFragments.models.BasicModel;
import com.soldanor.hogwarts.login.LoginActivity;
import com.soldanor.hogwarts.utils.ApiResponse;
import com.soldanor.hogwarts.utils.Constant;
import com.soldanor.hogwarts.utils.Urls;
import com.soldanor.hogwarts.utils.UtilFunctions;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.regex.Pattern;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SignupActivity extends AppCompatActivity implements SignupAdapter.ItemListener
{
    /**
     * Parent inputs. Text is read through getEditText(), and errors are shown on the layout
     * itself.
     */
    TextInputLayout name, email,mobile,address1,address2,district,state,country,pincode;
    Button signup;
    ImageView addChild;
    /**
     * The same list object is handed to the adapter. Validation and submission read these models,
     * so row input counts only once the adapter writes it into them.
     */
    ArrayList<ChildDetailsModel> children = new ArrayList<>();
    RecyclerView mRecyclerView;
    SignupAdapter adapter;
    ProgressDialog mProgressDialog;
    /**
     * Passed to the adapter when it is built. It holds the device clock from onCreate and is
     * replaced only when a server time reply is parsed.
     */
    Date serverDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);

        // initialize progress dialog
        mProgressDialog = Constant.getProgressDialog(this, "Please wait...");
        mRecyclerView = findViewById(R.id.recycler_view_signup_child_details);
        name = findViewById(R.id.signupName);
        // Name, district, state and country get the letter filter, while mobile and pincode get
        // the digit filter.
        name.getEditText().setFilters(alphaOnlyFilter);
        email = findViewById(R.id.signupEmail);
        mobile = findViewById(R.id.signupMobile);
        mobile.getEditText().setFilters(numericOnlyFilter);
        address1 = findViewById(R.id.signupAddress1);
        address2 = findViewById(R.id.signupAddress2);
        district = findViewById(R.id.signupDistrict);
        district.getEditText().setFilters(alphaOnlyFilter);
        state = findViewById(R.id.signupState);
        state.getEditText().setFilters(alphaOnlyFilter);
        country = findViewById(R.id.signupCountry);
        country.getEditText().setFilters(alphaOnlyFilter);
        pincode = findViewById(R.id.signupPincode);
        pincode.getEditText().setFilters(numericOnlyFilter);
        addChild = findViewById(R.id.addChild);
        addChild.setOnClickListener(add);
        signup = findViewById(R.id.signupSave);
        signup.setOnClickListener(save);

        // The form starts with one child row labelled from index 0. The row exists before the
        // adapter does and is shown once the class list arrives.
        children.add(new ChildDetailsModel(children.size()));

        serverDate = new Date();

        // This request is what creates the adapter, so until it succeeds no child rows are shown
        // and the add button does nothing.
        getClassDetails();
    }

    /**
     * Both listeners are field initialisers, so they already exist when onCreate attaches them.
     */
    View.OnClickListener add = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            setAddChild();
        }
    };


    View.OnClickListener save = new View.OnClickListener() {
        @Override
        public void onClick(View v)
        {
            // Nothing is sent unless every parent and child check passes. isValid also writes the
            // error messages as a side effect.
            if(isValid())
            {
                // check for internet
                if(!Constant.checkInternetConnection(SignupActivity.this))
                {
                    Toast.makeText(SignupActivity.this, getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                }
                else
                {
                    // Parent values are sent as raw, untrimmed text under the server's snake_case
                    // keys.
                    HashMap<String, Object> pubObj = new HashMap<>();
                    pubObj.put("name", name.getEditText().getText().toString());
                    pubObj.put("email", email.getEditText().getText().toString());
                    pubObj.put("phone", mobile.getEditText().getText().toString());
                    pubObj.put("address_line1", address1.getEditText().getText().toString());
                    pubObj.put("address_line2", address2.getEditText().getText().toString());
                    pubObj.put("district", district.getEditText().getText().toString());
                    pubObj.put("state", state.getEditText().getText().toString());
                    pubObj.put("country", country.getEditText().getText().toString());
                    pubObj.put("pincode", pincode.getEditText().getText().toString());
                    // The same fixed school id literal is sent on the parent, on each child and in
                    // the class list request.
                    pubObj.put("schoolId", "5ef0a63191150f1b80fea0d2");

                    ArrayList<HashMap<String, Object>> childObj = new ArrayList<>();

                    // set all children details
                    for(int i=0; i<children.size(); i++)
                    {
                        ChildDetailsModel model = children.get(i);

                        HashMap<String, Object> tempObj = new HashMap<>();
                        tempObj.put("name", model.name);
                        // isValid has already rejected a null bloodGroup or gender, so this read
                        // and the gender mapping below depend on validation running first.
                        tempObj.put("blood_group", model.bloodGroup.id);
                        tempObj.put("dob", model.dob);
                        tempObj.put("schoolId", "5ef0a63191150f1b80fea0d2");

                        // An existing student sends admission_no and the chosen class id. A new
                        // admission sends only its free-text admitClass under "class", so the map
                        // shape differs per row.
                        if(model.statusVal.equals(ChildDetailsModel.status.ALREADYSTUDENT))
                        {
                            tempObj.put("admission_no", model.admissionNo);
                            tempObj.put("classId", model.classId.id);
                            tempObj.put("status", "alreadyStudent");
                        }
                        else
                        {
                            tempObj.put("class", model.admitClass);
                            tempObj.put("status", "newAdmission");
                        }

                        // boy or girl
                        String gen = model.genderVal.equals(ChildDetailsModel.gender.FEMALE) ? "female" : "male";
                        // Only FEMALE maps to "female"; MALE maps to "male".
                        tempObj.put("gender", gen);

                        childObj.add(tempObj);
                    }
                    // child_details holds one map per row, in list order.
                    pubObj.put("child_details", childObj);

                    // call API for signup
                    consumeResponse(ApiResponse.loading());
                    // Retrofit runs the request off the main thread and delivers these callbacks
                    // on it, so they can touch views and the dialog directly.
                    RetrofitClientInstance.getApiCallInterface().signUp(pubObj).enqueue(new Callback<JsonElement>() {
                        @Override
                        public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                            // stop loader
                            mProgressDialog.dismiss();
                            // Retrofit gives a null body for a non-2xx reply, so such a reply only
                            // closes the dialog and shows no message.
                            if (response.body() != null)
                                consumeResponse(ApiResponse.success(response.body()));
                        }

                        @Override
                        public void onFailure(Call<JsonElement> call, Throwable t) {
                            Log.e("ToraError", "Error : " + t.toString());
                            // Network and conversion failures become an ERROR response, which logs
                            // it and shows the generic error toast.
                            consumeResponse(ApiResponse.error(t));
                            // stop loader
                            mProgressDialog.dismiss();
                        }
                    });
                }
            }
        }
    };


    // date time sync
    private void getServerTime() throws OutOfDateRangeException
    {
        // Fetches the server's current time. On success the parsed date replaces serverDate and
        // the class list is requested again, so a new adapter is built with that date.
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");

        consumeServerTimeResponse(ApiResponse.loading());
        RetrofitClientInstance.getApiCallInterface().getServerTime(headers).enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                mProgressDialog.dismiss();
                try {
                    // An OutOfDateRangeException from the render path is only printed, which
                    // leaves serverDate unchanged and shows the user nothing.
                    consumeServerTimeResponse(ApiResponse.success(response.body()));
                } catch (OutOfDateRangeException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                Log.e("ToraError", "Error : "+t.toString());
                try {
                    consumeServerTimeResponse(ApiResponse.error(t));
                } catch (OutOfDateRangeException e) {
                    e.printStackTrace();
                }
                mProgressDialog.dismiss();
            }
        });

    }


    /*
     * @desc - Consume server time responses here
     * @param - ApiResponse response
     * @return - nothing
    */
    private void consumeServerTimeResponse(ApiResponse response) throws OutOfDateRangeException {
        // Same three-state pattern as the other consume methods: LOADING shows the shared dialog,
        // and SUCCESS and ERROR hide it before acting.
        switch (response.status)
        {
            case LOADING:
                // show loader
                mProgressDialog.show();
                break;
            case SUCCESS:
                // hide loader
                mProgressDialog.dismiss();
                // success operations
                renderServerSuccessResponse(response);
                break;
            case ERROR:
                // hide loader
                mProgressDialog.dismiss();
                // error operations
                Toast.makeText(this, getResources().getString(R.string.error_string), Toast.LENGTH_SHORT).show();
                break;
        }

    }

    /*
     * @desc - Render Success Response of date time to set value
     * @param - ApiResponse response
     * @return - nothing
     */
    private void renderServerSuccessResponse(ApiResponse response) throws OutOfDateRangeException {
        // The status object must be present, and its integer code decides between reading data and
        // showing a fetch error.
        if(!response.statusObj.isJsonNull())
        {
            int status = response.statusObj.get("code").getAsInt();
            if(status == Urls.CODE_200)
            {
                // serverDate has to be set before getClassDetails, because the adapter built there
                // takes the date at construction.
                serverDate = UtilFunctions.convertStringDate(response.dataObj.get("data").getAsString());

                getClassDetails();
            }
            else
            {
                Toast.makeText(this, "Error to fetch value", Toast.LENGTH_SHORT).show();
            }
        }
        else
        {
            Toast.makeText(this, getResources().getString(R.string.error_string), Toast.LENGTH_SHORT).show();
        }
    }


    // class list
    private void getClassDetails()
    {
        // Without a connection the request is skipped with a toast, which leaves the form with no
        // adapter.
        if(!Constant.checkInternetConnection(this))
        {
            Toast.makeText(this, getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
        }
        else
        {
            HashMap<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/json");

            // The loading state is shown before enqueueing, so the dialog stays up for the whole
            // request.
            consumeClassResponse(ApiResponse.loading());
            RetrofitClientInstance.getApiCallInterface().getClass("5ef0a63191150f1b80fea0d2", headers).enqueue(new Callback<JsonElement>() {
                @Override
                public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                    mProgressDialog.dismiss();

                    // Unlike the sign-up call, the body is passed on even when it is null.
                    consumeClassResponse(ApiResponse.success(response.body()));
                }

                @Override
                public void onFailure(Call<JsonElement> call, Throwable t) {
                    Log.e("ToraError", "Error : "+t.toString());
                    consumeClassResponse(ApiResponse.error(t));
                    mProgressDialog.dismiss();
                }
            });
        }
    }


    /*
     * @desc - Consume class responses here
     * @param - ApiResponse response
     * @return - nothing
     */
    private void consumeClassResponse(ApiResponse response)
    {
        switch (response.status)
        {
            case LOADING:
                // show loader
                mProgressDialog.show();
                break;
            case SUCCESS:
                // hide loader
                mProgressDialog.dismiss();
                // success operations
                renderClassSuccessResponse(response);
                break;
            case ERROR:
                // hide loader
                mProgressDialog.dismiss();
                // error operations
                Toast.makeText(this, getResources().getString(R.string.error_string), Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /*
     * @desc - Render Success Response of class to set value
     * @param - ApiResponse response
     * @return - nothing
     */
    private void renderClassSuccessResponse(ApiResponse response)
    {
        if(!response.statusObj.isJsonNull())
        {
            // A reply whose code is not 200 shows only a toast and builds no adapter.
            int status = response.statusObj.get("code").getAsInt();
            if(status == Urls.CODE_200)
            {
                // If data is missing, get returns null and the cast keeps it null, so no adapter
                // is built and no message appears. A data value that is not an array throws
                // ClassCastException.
                JsonArray array = (JsonArray) response.dataObj.get("data");

                String name="", id="";
                JsonObject tempObj;
                ArrayList<BasicModel> classArr = new ArrayList<>();

                if(array!=null)
                {
                    for(int i=0; i<array.size(); i++)
                    {
                        // Each element must be an object with string name and _id fields. Each
                        // becomes a BasicModel, kept in response order and passed to the adapter.
                        tempObj = array.get(i).getAsJsonObject();

                        name = tempObj.get("name").getAsString();
                        id = tempObj.get("_id").getAsString();

                        classArr.add(new BasicModel(name, id));
                    }
                    Log.d("ToraLog", String.valueOf(children.size()));
                    // Validation and submission both read from the children list, so the adapter
                    // must keep each row's input in these same model objects. The adapter exists
                    // only after a class list with a data array arrives. Until then, the add
                    // button and the error refresh have no adapter to call and do nothing.
                    adapter = new SignupAdapter(this, children, classArr, serverDate, this);
                    // A later successful class response replaces the adapter but reuses the same
                    // children list, so values already stored in the models are kept.
                    mRecyclerView.setAdapter(adapter);
                    LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext(), RecyclerView.VERTICAL, false);
                    mRecyclerView.setLayoutManager(mLayoutManager);
                }
            }
            else
            {
                Toast.makeText(this, "Error to fetch value", Toast.LENGTH_SHORT).show();
            }
        }
        else
        {
            Toast.makeText(this, getResources().getString(R.string.error_string), Toast.LENGTH_SHORT).show();
        }
    }




    /*
     * @desc - Form validation check
     * @param - nothing
     * @return - boolean value
     */
    private boolean isValid()
    {
        // error counts every failed check. childErr counts only child row failures and decides
        // whether the adapter must redraw its rows.
        int error = 0, childErr=0;

        // check parent details

        // email
        if(email.getEditText().getText().toString().trim().isEmpty())
        {
            email.setErrorEnabled(true);
            email.setError("Please, Enter Email");
            error++;
        }
        else if(!Patterns.EMAIL_ADDRESS.matcher(email.getEditText().getText().toString()).matches())
        {
            // The emptiness test above trims, but Patterns.EMAIL_ADDRESS is matched against the
            // untrimmed text.
            email.setErrorEnabled(true);
            email.setError("Please, Enter Valid Email");
            error++;
        }

        // parent name
        if(name.getEditText().getText().toString().trim().isEmpty())
        {
            // Text fields pass when their trimmed length is 3 or more, so "Al" fails and "Ali"
            // passes.
            name.setErrorEnabled(true);
            name.setError("Please, Enter Name");
            error++;
        }
        else if(name.getEditText().getText().toString().trim().length()<3)
        {
            name.setErrorEnabled(true);
            name.setError("Name should be greater than 3 characters");
            error++;
        }

        // mobile
        if(mobile.getEditText().getText().toString().trim().isEmpty())
        {
            mobile.setErrorEnabled(true);
            mobile.setError("Please, Enter mobile number");
            error++;
        }
        else if(!Patterns.PHONE.matcher(mobile.getEditText().getText().toString().trim()).matches())
        {
            // Patterns.PHONE accepts digits with separators such as spaces, which the digit filter
            // also lets through.
            mobile.setErrorEnabled(true);
            mobile.setError("Please, Enter valid mobile number");
            error++;
        }

        // address line 1
        if(address1.getEditText().getText().toString().trim().isEmpty())
        {
            // Both address lines, district, state and country use the same empty-then-length rule,
            // so each field gets at most one message.
            address1.setErrorEnabled(true);
            address1.setError("Please, Enter address line 1");
            error++;
        }
        else if(address1.getEditText().getText().toString().trim().length()<3)
        {
            address1.setErrorEnabled(true);
            address1.setError("Address line 1 should be greater than 3 characters");
            error++;
        }

        // address line 2
        if(address2.getEditText().getText().toString().trim().isEmpty())
        {
            address2.setErrorEnabled(true);
            address2.setError("Please, Enter address line 2");
            error++;
        }
        else if(address2.getEditText().getText().toString().trim().length()<3)
        {
            address2.setErrorEnabled(true);
            address2.setError("Address line 2 should be greater than 3 characters");
            error++;
        }

        // district
        if(district.getEditText().getText().toString().trim().isEmpty())
        {
            district.setErrorEnabled(true);
            district.setError("Please, Enter District");
            error++;
        }
        else if(district.getEditText().getText().toString().trim().length()<3)
        {
            district.setErrorEnabled(true);
            district.setError("District should be greater than 3 characters");
            error++;
        }

        // state
        if(state.getEditText().getText().toString().trim().isEmpty())
        {
            state.setErrorEnabled(true);
            state.setError("Please, Enter State");
            error++;
        }
        else if(state.getEditText().getText().toString().trim().length()<3)
        {
            state.setErrorEnabled(true);
            state.setError("State should be greater than 3 characters");
            error++;
        }

        // country
        if(country.getEditText().getText().toString().trim().isEmpty())
        {
            country.setErrorEnabled(true);
            country.setError("Please, Enter Country");
            error++;
        }
        else if(country.getEditText().getText().toString().trim().length()<3)
        {
            country.setErrorEnabled(true);
            country.setError("Country should be greater than 3 characters");
            error++;
        }

        // pincode
        if(pincode.getEditText().getText().toString().trim().isEmpty())
        {
            pincode.setErrorEnabled(true);
            pincode.setError("Please, Enter pincode");
            error++;
        }
        else if(!isValidPinCode(pincode.getEditText().getText().toString()))
        {
            // The pincode check uses the untrimmed text, so a leading or trailing space fails the
            // pattern.
            pincode.setErrorEnabled(true);
            pincode.setError("Please, Enter valid pincode");
            error++;
        }


        // child details validation
        for(int i=0; i<children.size(); i++)
        {
            // Child checks run on every row even when parent fields failed, so all messages appear
            // in one pass.
            ChildDetailsModel model = children.get(i);

            // TextUtils.isEmpty treats null as empty, which covers a row whose name was never
            // typed.
            if(TextUtils.isEmpty(model.name))
            {
                model.setErrName("Please, Enter child name");
                error++;  childErr++;
            }
            else if(model.name.trim().length()<3)
            {
                model.setErrName("Child name should be greater than 3 characters");
                error++; childErr++;
            }

            // A blood group counts as chosen only if the BasicModel exists and its id is
            // non-empty.
            if(model.bloodGroup == null || TextUtils.isEmpty(model.bloodGroup.id))
            {
                // The picker checks store the literal "classIderr" rather than a readable message.
                model.setErrBloodGrp("classIderr");
                error++;  childErr++;
            }

            if(model.genderVal==null)
            {
                model.setErrGender("classIderr");
                error++;  childErr++;
            }

            if(model.dob == null)
            {
                model.setErrDob("Please, select date of birth");
                error++;  childErr++;
            }

            // Which checks run depends on statusVal, matching the payload branch in save.
            if(model.statusVal.equals(ChildDetailsModel.status.ALREADYSTUDENT))
            {
                if(TextUtils.isEmpty(model.admissionNo))
                {
                    model.setErrAdminNo("Please, Enter Admission no");
                    error++; childErr++;
                }

                if(TextUtils.isEmpty(model.classId.id))
                {
                    model.setErrClassId("classIderr");
                    error++; childErr++;
                }
            }
            else
            {
                if(TextUtils.isEmpty(model.admitClass))
                {
                    // New admissions need only the free-text class; admissionNo and classId are
                    // neither checked nor sent for them.
                    model.setErrAdmitClass("Please, Enter Class");
                    error++; childErr++;
                }
            }
        }

        // Any single failure, parent or child, blocks submission.
        if(error==0)
        {
            return true;
        }
        else {
            // Parent field errors are already shown on their TextInputLayouts. The adapter is
            // refreshed only when at least one child row has an error and the rows exist.
            if(childErr>0 && adapter != null) adapter.setErrors();
            Toast.makeText(getApplicationContext(), "Please check the errors", Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    /**
     * Accepts six digits whose first is 1-9, with at most one whitespace after the third. "560001"
     * and "560 001" pass, while "060001" and "56001" fail.
     */
    public static boolean isValidPinCode(String pinCode)
    {
        Pattern pattern = Pattern.compile("^[1-9]{1}[0-9]{2}\\s{0,1}[0-9]{3}$");
        if (pinCode == null)
        {
            return false;
        }
        return pattern.matcher(pinCode).matches();
    }


    // adapter click listener
    @Override
    public void onItemClick(ChildDetailsModel child) {
        // removing the view
        adapter.removeChild(child);
    }

    // add new student into recyclerview
    private void setAddChild()
    {
        if (adapter != null) adapter.addNewChild();
    }



    /*
     * @desc - Consume signup responses here
     * @param - ApiResponse response
     * @return - nothing
     */
    private void consumeResponse(ApiResponse response)
    {
        // LOADING shows the dialog. SUCCESS and ERROR hide it, and only SUCCESS reaches the body
        // parser.
        switch (response.status)
        {
            case LOADING:
                // show loader
                mProgressDialog.show();
                break;
            case SUCCESS:
                // hide loader
                mProgressDialog.dismiss();
                // success operations
                renderSuccessResponse(response);
                break;
            case ERROR:
                // hide loader
                mProgressDialog.dismiss();
                // error operations
                Log.e("ToraError", response.toString());
                Toast.makeText(this, getResources().getString(R.string.error_string), Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /*
     * @desc - Render Success Response of signup to set value
     * @param - ApiResponse response
     * @return - nothing
     */
    private void renderSuccessResponse(ApiResponse response)
    {
        // A reply with code 200 still carries isSuccess in data, which separates a created account
        // from field errors.
        if(!response.statusObj.isJsonNull())
        {
            int status = response.statusObj.get("code").getAsInt();

            // status code - 200
            if(status == Urls.CODE_200)
            {
                boolean isSuccess = response.dataObj.get("isSuccess").getAsBoolean();

                // if data is true
                if(isSuccess)
                {
                    // This activity is not finished, so going back from login returns to the
                    // filled form.
                    Toast.makeText(SignupActivity.this, "Successfully Register. Check your mail for password", Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(SignupActivity.this, LoginActivity.class));
                }
                else
                {
                    // Parent errors sit at data.errors.errors.email and child errors at
                    // data.errors.child_details. Each level is type-checked, so a missing or
                    // differently shaped part is skipped.
                    JsonObject errorObj = response.dataObj.get("errors") instanceof JsonObject ? response.dataObj.getAsJsonObject("errors") : null;
                    if (errorObj!=null && !errorObj.isJsonNull())
                    {
                        JsonObject parentErr = errorObj.get("errors") instanceof JsonObject ? errorObj.getAsJsonObject("errors") : null;
                        boolean parentFlag = false, childFlag = false;

                        // check if parent email already exist or not
                        if (parentErr !=null && !parentErr.isJsonNull() && parentErr.get("email")!=null && !parentErr.get("email").isJsonNull())
                        {
                            email.setErrorEnabled(true);
                            email.setError(parentErr.get("email").getAsString());
                            parentFlag = true;
                        }

                        // if already registered, the admission number error
                        JsonArray childArray = errorObj.get("child_details") instanceof JsonArray ? errorObj.getAsJsonArray("child_details") : null;

                        // A missing or empty child_details array leaves every row untouched.
                        if(childArray!=null && childArray.size()>0)
                        {
                            for(int i=0; i<childArray.size(); i++)
                            {
                                // Each child error entry must carry a name and an errors object.
                                // The name is matched against the names typed into the rows.
                                JsonObject jsonObj = childArray.get(i).getAsJsonObject();
                                JsonObject errObj = jsonObj.get("errors").getAsJsonObject();

                                String name = jsonObj.get("name").getAsString();

                                for(int j=0; j<children.size(); j++)
                                {
                                    ChildDetailsModel model = children.get(j);
                                    // Matching is by exact name, so two rows with the same name
                                    // both receive the admission number error.
                                    if(model.name.equals(name))
                                    {
                                        if(errObj.get("admission_no")!=null && !errObj.get("admission_no").isJsonNull())
                                        {
                                            model.setErrAdminNo(errObj.get("admission_no").getAsString());
                                            // parentFlag is also set here, so the general toast
                                            // appears for child errors too.
                                            parentFlag = true; childFlag = true;
                                        }
                                    }
                                }
                            }
                        }
                        if(parentFlag) Toast.makeText(getApplicationContext(), "Please check the errors", Toast.LENGTH_SHORT).show();
                        // childFlag triggers a row refresh so the new errAdminNo messages become
                        // visible.
                        if(childFlag) adapter.setErrors();
                    }
                }
            }
            else
            {
                Toast.makeText(this, "Error to fetch value", Toast.LENGTH_SHORT).show();
            }
        }
        else
        {
            Toast.makeText(this, getResources().getString(R.string.error_string), Toast.LENGTH_SHORT).show();
        }
    }


    // accept only alphabet
    private InputFilter[] alphaOnlyFilter = new InputFilter[]{
            new InputFilter() {
                @Override
                public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                    // An empty source is a deletion, which passes through so text can still be
                    // erased.
                    if(source.equals(""))
                    {
                        return source;
                    }
                    // The whole inserted chunk must match or it is dropped entirely, so pasting
                    // "ab1" inserts nothing.
                    if(source.toString().matches("[a-zA-Z ]+"))
                    {
                        return source;
                    }
                    return "";
                }
            }
    };

    // accept only numericals
    private InputFilter[] numericOnlyFilter = new InputFilter[]{
            new InputFilter() {
                @Override
                public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                    if(source.equals(""))
                    {
                        return source;
                    }
                    // Spaces are allowed next to digits, so a pincode such as "560 001" can be
                    // typed and then passes isValidPinCode.
                    if(source.toString().matches("[0-9 ]+"))
                    {
                        return source;
                    }
                    return "";
                }
            }
    };


}

/*
 * Shows one editable card per child in a signup form and writes each edit straight back into that
 * child's ChildDetailsModel, so the list passed in always holds the current form state. The
 * adapter changes that caller-owned list when children are added or removed, then rebinds every
 * row. Each ViewHolder is reused across rows: setData detaches the previous row's text watchers,
 * fills the views from the new model, re-attaches watchers and selection listeners, and shows any
 * error strings stored on the model. Validation is done elsewhere: it stores messages in the
 * model's err fields and calls setErrors, which only rebinds so setData can display them.
 */
package com.soldanor.hogwarts.signup;

import android.app.DatePickerDialog;
import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.soldanor.hogwarts.R;
import com.soldanor.hogwarts.commonFragments.models.BasicModel;
import com.soldanor.hogwarts.utils.Constant;
import com.soldanor.hogwarts.utils.UtilFunctions;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class SignupAdapter extends RecyclerView.Adapter<SignupAdapter.ViewHolder> {

    /**
     * The caller's list, held by reference and changed in place by addNewChild and removeChild, so
     * the caller sees every edit without copying data back.
     */
    ArrayList<ChildDetailsModel> mValues;
    /**
     * Entries for the class spinner shared by all rows; an item's classId is matched against this
     * list by indexOf.
     */
    ArrayList<BasicModel> mClassList;
    Context mContext;
    protected ItemListener mListener;
    /**
     * Called only from the remove button with that row's model; the adapter removes nothing on
     * that click, and removal happens only through removeChild.
     */
    public interface ItemListener {
        void onItemClick(ChildDetailsModel item) ;
    }
    /**
     * Bounds for the birth-date picker, fixed in the constructor; mMaxDate holds the same Date
     * object that was passed in as serverDate.
     */
    Date mMinDate, mMaxDate ;

    public SignupAdapter(Context context, ArrayList<ChildDetailsModel> values, ArrayList<BasicModel> classList, Date serverDate,
                            ItemListener itemListener)
    {
        mValues = values;
        mContext = context;
        mListener = itemListener;
        mClassList = classList ;
        mMaxDate = serverDate ;
        Calendar c = Calendar.getInstance();
        c.setTime(serverDate);
        // The picker range ends on the server date and starts 30 years before it, so a server date
        // in year Y allows birth dates from the same day in year Y-30 up to the server date itself.
        c.add(Calendar.YEAR, - 30 );
        mMinDate = c.getTime() ;
    }

    /**
     * The new model gets the current count as its argument, so with two children it receives 2;
     * the full rebind then adds the extra card.
     */
    public void addNewChild() {
        mValues.add(new ChildDetailsModel(mValues.size()));
        notifyDataSetChanged();
    }

    /**
     * Only rebinds all rows, because setData reads the err fields that validation has just stored
     * on each model.
     */
    public void setErrors() {
        notifyDataSetChanged();
    }

    /**
     * Children are matched by id ignoring case, and the last remaining child can't be removed;
     * with one child a toast is shown and the list stays unchanged.
     */
    public void removeChild(ChildDetailsModel child) {
        if( mValues.size() > 1 ) {
            for (int i = 0; i < mValues.size(); i++) {
                if (child.id.equalsIgnoreCase(mValues.get(i).id)) {
                    mValues.remove(i);
                }
            }
            notifyDataSetChanged();
        } else
        {
            Toast.makeText(mContext, "Atleast one child details needed to signup", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.recycler_view_signup_child_details, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final ChildDetailsModel item = mValues.get(position);
        holder.setData(item, position) ;
    }

    @Override
    public int getItemCount() {
            return mValues.size();
    }

    /**
     * created once for every entry/row in the list being displayed
     **/
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ImageView remove;
        TextView childTitle ;
        public TextInputLayout name, dob, admissionNo, className ;
        Spinner bloodGroup, classId ;
        RadioGroup gender;
        Button asFilled, asOutline, naFilled, naOutline ;
        RadioButton maleBtn, femaleBtn ;
        TextView signupClassIdLabel ;
        TextView errGender, errClassId, errBloodGrp ;

        ChildDetailsModel item ;
        /**
         * Kept so the next setData can detach them before calling setText; otherwise filling in a
         * new model would fire the old watcher and overwrite the previous row's model.
         */
        TextWatcher nameWatcher, dobWatcher, admissionNoWatcher, classNameWatcher ;

        public ViewHolder(View view) {
            super(view);

            childTitle = view.findViewById(R.id.childTitle);
            errGender = view.findViewById(R.id.genderErr);
            errClassId = view.findViewById(R.id.classIdErr);
            errBloodGrp = view.findViewById(R.id.bloodGrpErr);
            maleBtn = view.findViewById(R.id.male);
            femaleBtn = view.findViewById(R.id.female);
            name = view.findViewById(R.id.signupStudentName);
            // alphaOnlyFilter is a field initializer, so it is already set up when the constructor
            // body runs here.
            name.getEditText().setFilters(alphaOnlyFilter) ;
            dob = view.findViewById(R.id.signupDOB);
            dob.getEditText().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The picker opens on the device's current date, and the min/max bounds below
                    // keep the chosen date inside the range.
                    final Calendar c = Calendar.getInstance();
                    mYear = c.get(Calendar.YEAR);
                    mMonth = c.get(Calendar.MONTH);
                    mDay = c.get(Calendar.DAY_OF_MONTH);
                    Log.d("ToraLog", "datepicker cliced");
                    DatePickerDialog datePickerDialog = new DatePickerDialog(mContext,
                            new DatePickerDialog.OnDateSetListener() {

                                @Override
                                public void onDateSet(DatePicker view, int year,
                                                      int monthOfYear, int dayOfMonth) {
                                    // DatePicker months start at zero, hence the +1; picking 7
                                    // March 2010 writes "2010-3-7", the same yyyy-M-d shape that
                                    // setData uses, and the dob watcher then parses it into
                                    // item.dob.
                                    dob.getEditText().setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
                                }
                            }, mYear, mMonth, mDay
                            );
                    // The bounds come from the adapter's server-date range, so only dates within
                    // it can be picked.
                    datePickerDialog.getDatePicker().setMinDate(mMinDate.getTime());
                    datePickerDialog.getDatePicker().setMaxDate(mMaxDate.getTime());
                    datePickerDialog.show();
                }
            });
            admissionNo = view.findViewById(R.id.signupAdmissionNo);
            name.getEditText().setFilters(alphaOnlyFilter) ;
            className = view.findViewById(R.id.signupNewClass);
            gender = view.findViewById(R.id.signupStudentGender);
            asFilled = view.findViewById(R.id.alreadyStudentFilled);
            asFilled.setOnClickListener(this);
            asOutline = view.findViewById(R.id.alreadyStudentOutline);
            asOutline.setOnClickListener(this);
            naFilled = view.findViewById(R.id.newAdmissionFilled);
            naFilled.setOnClickListener(this);
            naOutline = view.findViewById(R.id.newAdmissionOutline);
            naOutline.setOnClickListener(this);
            classId = view.findViewById(R.id.signupClassId);
            signupClassIdLabel = view.findViewById(R.id.signupClassIdLabel);
            bloodGroup = view.findViewById(R.id.signupBloodGroup);

            // Both spinners get their adapters once per holder, because the lists don't depend on
            // which row is bound.
            ArrayAdapter<BasicModel> classIdAdapter = new ArrayAdapter<>(mContext, android.R.layout.simple_spinner_item, mClassList);
            classIdAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            classId.setAdapter(classIdAdapter);
            ArrayAdapter<BasicModel> bloodGroupAdapter = new ArrayAdapter<>(mContext, android.R.layout.simple_spinner_item, Constant.bloodGroup.values) ;
            bloodGroupAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            bloodGroup.setAdapter(bloodGroupAdapter);

            remove = view.findViewById(R.id.removeChild);
            remove.setOnClickListener(this);
        }

        /**
         * Each inserted chunk is checked as a whole: typing or pasting "Ann Lee" is kept, while
         * "Ann3" is replaced by an empty string and so fully dropped. Empty input, such as a
         * deletion, is passed through so removing characters still works.
         */
        private InputFilter[] alphaOnlyFilter =
                new InputFilter[]{new InputFilter() {


                    @Override
                    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

                        if (source.equals(""))
                        {
                            return source;
                        }
                        if (source.toString().matches("[a-zA-Z ]+"))
                        {
                            return source;
                        }
                        return "";
                    }
                }};
        private InputFilter[] numericOnlyFilter =
                new InputFilter[]{new InputFilter() {

                    @Override
                    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

                        if (source.equals(""))
                        {
                            return source;
                        }
                        if (source.toString().matches("[0-9 ]+"))
                        {
                            return source;
                        }
                        return "";
                    }
                }};

        /**
         * Filled with the device's date on each picker open and used only as the picker's starting
         * selection.
         */
        private int mYear, mMonth, mDay;

        public void setData(final ChildDetailsModel item, final int position) {

            this.item = item ;

            // The card title shows the model's id, which is the value addNewChild passed when it
            // created the model.
            childTitle.setText(item.id);
            // A new admission asks for a free-text class name, while an existing student asks for
            // an admission number and a class chosen from the spinner.
            if (item.statusVal == ChildDetailsModel.status.NEWADMISSION) {
                naFilled.setVisibility(View.VISIBLE);
                naOutline.setVisibility(View.GONE);
                asOutline.setVisibility(View.VISIBLE);
                asFilled.setVisibility(View.GONE);
                className.setVisibility(View.VISIBLE);
                admissionNo.setVisibility(View.GONE);
                classId.setVisibility(View.GONE);
                signupClassIdLabel.setVisibility(View.GONE);
            } else  if (item.statusVal == ChildDetailsModel.status.ALREADYSTUDENT) {
                naFilled.setVisibility(View.GONE);
                naOutline.setVisibility(View.VISIBLE);
                asOutline.setVisibility(View.GONE);
                asFilled.setVisibility(View.VISIBLE);
                className.setVisibility(View.GONE);
                admissionNo.setVisibility(View.VISIBLE);
                classId.setVisibility(View.VISIBLE);
                signupClassIdLabel.setVisibility(View.VISIBLE);
            }

            // The listener is attached before the check call below, so restoring the saved gender
            // also goes through it; for a null gender, check(NO_ID) clears the group, the listener
            // gets -1, neither branch matches and genderVal stays null.
            gender.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int i) {
                    if (i == R.id.male) {
                        item.genderVal = ChildDetailsModel.gender.MALE ;
                    } else if (i == R.id.female) {
                        item.genderVal = ChildDetailsModel.gender.FEMALE ;
                    }
                }
            });
            gender.check(item.genderVal == null ? View.NO_ID : item.genderVal == ChildDetailsModel.gender.MALE ? R.id.male : R.id.female);

            // Detach, set text, re-attach: this order stops setText from writing into any model,
            // including the one just bound.
            name.getEditText().removeTextChangedListener(nameWatcher);
            name.getEditText().setText(item.name);
            name.getEditText().addTextChangedListener(nameWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence s, int i, int i1, int i2) {
                        item.name = s.toString() ;
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });

            dob.getEditText().removeTextChangedListener(dobWatcher);
            // Uses yyyy-M-d so a stored date prints just like a date picked from the dialog.
            dob.getEditText().setText(item.dob == null ? "" : UtilFunctions.convertDateToString(item.dob, "yyyy-M-d"));
            dob.getEditText().addTextChangedListener(dobWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    item.dob = UtilFunctions.convertStringDate(s.toString()) ;
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            admissionNo.getEditText().removeTextChangedListener(admissionNoWatcher);
            admissionNo.getEditText().setText(item.admissionNo);
            admissionNo.getEditText().addTextChangedListener(admissionNoWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence s, int i, int i1, int i2) {
                    item.admissionNo = s.toString() ;
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });

            className.getEditText().removeTextChangedListener(classNameWatcher);
            className.getEditText().setText(item.admitClass);
            className.getEditText().addTextChangedListener(classNameWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    item.admitClass = s.toString() ;
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            // The listener captures this bind's item, so a later selection on a recycled view goes
            // to whichever model was bound most recently.
            bloodGroup.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    item.bloodGroup = (BasicModel) adapterView.getItemAtPosition(i) ;
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
            // indexOf gives -1 for a null or unknown value, and Math.max turns that into the first
            // entry; the chosen value is then written back at once, so the model is never left
            // empty even if onItemSelected hasn't fired yet.
            bloodGroup.setSelection(Math.max(0, Constant.bloodGroup.values.indexOf(item.bloodGroup)));
            item.bloodGroup = (BasicModel) bloodGroup.getSelectedItem();

            classId.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    item.classId = (BasicModel) adapterView.getItemAtPosition(i) ;
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
            // Same fallback as the blood group: a model with no matching classId gets the first
            // class in mClassList.
            classId.setSelection(Math.max(0, mClassList.indexOf(item.classId)));
            item.classId = (BasicModel) classId.getSelectedItem();

            // An empty or null message turns the field's error off, so a card recycled from a row
            // that had errors doesn't keep showing them.
            if (!TextUtils.isEmpty(item.errName)) {
                name.setError(item.errName);
                name.setErrorEnabled(true);
            } else {
                name.setErrorEnabled(false);
            }

            if (!TextUtils.isEmpty(item.errDob)) {
                dob.setError(item.errDob);
                dob.setErrorEnabled(true);
            } else {
                dob.setErrorEnabled(false);
            }

            if (!TextUtils.isEmpty(item.errAdminNo)) {
                admissionNo.setError(item.errAdminNo);
                admissionNo.setErrorEnabled(true);
            } else {
                admissionNo.setErrorEnabled(false);
            }

            if (!TextUtils.isEmpty(item.errAdmitClass)) {
                className.setError(item.errAdmitClass);
                className.setErrorEnabled(true);
            } else {
                className.setErrorEnabled(false);
            }


            // For the spinners and gender group only the separate error label's visibility
            // changes; its text is not set here.
            if (!TextUtils.isEmpty(item.errBloodGrp)) {
                errBloodGrp.setVisibility(View.VISIBLE);
            } else {
                errBloodGrp.setVisibility(View.GONE);
            }


            if (!TextUtils.isEmpty(item.errClassId)) {
                errClassId.setVisibility(View.VISIBLE);
            } else {
                errClassId.setVisibility(View.GONE);
            }


            if (!TextUtils.isEmpty(item.errGender)) {
                errGender.setVisibility(View.VISIBLE);
            } else {
                errGender.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View v) {
            // Nothing in this handler runs without a listener, so with a null mListener neither
            // the admission toggle nor remove responds.
            if (null != mListener) {
                // In each state only one button of each pair is visible, and tapping either
                // visible one flips the state: from new admission (naFilled, asOutline shown) to
                // existing student, and from existing student (naOutline, asFilled shown) back.
                if( v.getId() == R.id.newAdmissionFilled || v.getId() == R.id.alreadyStudentOutline) {
                    item.statusVal = ChildDetailsModel.status.ALREADYSTUDENT ;
                    naFilled.setVisibility(View.GONE);
                    naOutline.setVisibility(View.VISIBLE);
                    asOutline.setVisibility(View.GONE);
                    asFilled.setVisibility(View.VISIBLE);
                    className.setVisibility(View.GONE);
                    admissionNo.setVisibility(View.VISIBLE);
                    classId.setVisibility(View.VISIBLE);
                    signupClassIdLabel.setVisibility(View.VISIBLE);
                } else  if( v.getId() == R.id.newAdmissionOutline || v.getId() == R.id.alreadyStudentFilled) {
                    item.statusVal = ChildDetailsModel.status.NEWADMISSION ;
                    naFilled.setVisibility(View.VISIBLE);
                    naOutline.setVisibility(View.GONE);
                    asOutline.setVisibility(View.VISIBLE);
                    asFilled.setVisibility(View.GONE);
                    className.setVisibility(View.VISIBLE);
                    admissionNo.setVisibility(View.GONE);
                    classId.setVisibility(View.GONE);
                    signupClassIdLabel.setVisibility(View.GONE);
                } else if( v.getId() == R.id.removeChild ) {
                    mListener.onItemClick(item);
                }

            }
        }

    }
}

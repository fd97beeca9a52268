/*
 * Shows one row per student with three checkboxes (present, absent, leave) that act as a single
 * choice, and writes that choice back into each model object. onBindViewHolder hands the model at
 * a position to ViewHolder.setItem. setItem fills in the name, admission number and a round
 * avatar, then picks the checked box from the model's flags and leave status. The set*Click
 * helpers check one box, uncheck the other two and set the three flags to match. The adapter
 * changes these flags on the same objects held in the list it was given, so whoever holds that
 * list sees the marks.
 */
package com.soldanor.hogwarts.teacherFragments.adapters;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.soldanor.hogwarts.R;
import com.soldanor.hogwarts.login.LoginData;
import com.soldanor.hogwarts.teacherFragments.models.NewAttendanceModel;
import com.soldanor.hogwarts.utils.Constant;
import com.soldanor.hogwarts.utils.Urls;

import java.util.ArrayList;

public class NewAttendanceAdapter extends RecyclerView.Adapter<NewAttendanceAdapter.ViewHolder> {
    /**
     * May be null; the leave button's handler checks for this before forwarding a tap.
     */
    protected NewAttendanceAdapter.ItemListener mListener;
    /**
     * Used directly by getItemCount and onBindViewHolder, so the adapter always reflects the list
     * the caller passed in.
     */
    ArrayList<NewAttendanceModel> mValues;
    Context mContext;
    ProgressDialog mProgressDialog;
    SharedPreferences mPreferencesReader;
    LoginData loginData;

    public NewAttendanceAdapter(Context context, ArrayList<NewAttendanceModel> values, NewAttendanceAdapter.ItemListener itemListener) {

        mValues = values;
        mContext = context;
        mListener = itemListener;
    }

    @Override
    public NewAttendanceAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // The parent is passed only to resolve layout params; attachToRoot is false because
        // RecyclerView attaches the row itself.
        View view = LayoutInflater.from(mContext).inflate(R.layout.recycler_view_new_attendance, parent, false);

        return new NewAttendanceAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(NewAttendanceAdapter.ViewHolder holder, final int position) {

        // setItem can also rewrite the model's attendance flags while binding, not just display
        // them.
        holder.setItem(mValues.get(position));

    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    public interface ItemListener {
        void onClick(NewAttendanceModel item);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView name;
        TextView admissionNo;
        Button leave;
        CheckBox attendPresentRadio;
        CheckBox attendAbsentRadio;
        CheckBox attendLeaveRadio;
        ImageView profileImage;
        /**
         * The model this holder currently shows; the click listeners read and write it, so after
         * recycling they act on the newly bound row.
         */
        NewAttendanceModel item;


        public ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.student_name);
            admissionNo = itemView.findViewById(R.id.student_admn_no);
            leave = itemView.findViewById(R.id.leave_detail_button);
            // Only the leave-detail button reports to the ItemListener; the checkboxes use their
            // own listeners below.
            leave.setOnClickListener(this);
            attendPresentRadio = itemView.findViewById(R.id.attendance_present_radio);
            attendPresentRadio.setOnClickListener(presentClick);
            attendAbsentRadio = itemView.findViewById(R.id.attendance_absent_radio);
            attendAbsentRadio.setOnClickListener(absentClick);
            attendLeaveRadio = itemView.findViewById(R.id.attendance_leave_radio);
            attendLeaveRadio.setOnClickListener(leaveClick);
            profileImage = itemView.findViewById(R.id.image_my_child);
        }

        /**
         * When present is not yet marked, the tap marks it and clears absent and leave through
         * setPresentClick; when it is already marked, only isPresent is cleared.
         */
        View.OnClickListener presentClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (item.isPresent) {
                    item.isPresent = false;
                } else {
                    item.isPresent = true;
                    setPresentClick();
                }
            }
        };

        /**
         * Same pattern as presentClick, for the absent box and isAbsent.
         */
        View.OnClickListener absentClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (item.isAbsent) {
                    item.isAbsent = false;
                } else {
                    item.isAbsent = true;
                    setAbsentClick();
                }
            }
        };

        /**
         * Same pattern as presentClick, for the leave box and isLeave.
         */
        View.OnClickListener leaveClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (item.isLeave) {
                    item.isLeave = false;
                } else {
                    item.isLeave = true;
                    setLeaveClick();
                }
            }
        };

        public void setItem(NewAttendanceModel item) {
            this.item = item;
            name.setText(item.name);
            admissionNo.setText(item.admissionNumber);

            // The sentinel means the model has no uploaded photo, so the gender-based drawable
            // from the model is shown instead.
            if (item.profileImg.equals(Constant.DEFAULT_PROFILE)) {
                Glide.with(mContext)
                        .load(mContext.getResources().getDrawable(item.defProfileImg))
                        .transform(new CircleCrop())
                        .into(profileImage);
            } else {
                // profileImg is a server-relative path; for example "a/b.jpg" becomes
                // FILE_SERVER_URL + "a/b.jpg".
                String image = Urls.FILE_SERVER_URL + item.profileImg;
                Glide.with(mContext)
                        .load(image)
                        .transform(new CircleCrop())
                        .into(profileImage);
            }

            // A leave request overrides present: isPresent is cleared first, and the button shows
            // the leave status.
            if (item.isLeave) {
                item.isPresent = false;
                leave.setVisibility(View.VISIBLE);
                // Approved and any status other than "approved" or "rejected" (treated as pending)
                // check the leave box. "rejected" checks absent instead.
                if (item.leave.status.equals("approved")) {
                    leave.setText("Leave Status: Approved");
                    leave.setBackground(mContext.getResources().getDrawable(R.drawable.success_detail));
                    leave.setTextColor(mContext.getResources().getColor(R.color.success));
                    setLeaveClick();
                } else if (item.leave.status.equals("rejected")) {
                    leave.setText("Leave Status: Rejected");
                    leave.setBackground(mContext.getResources().getDrawable(R.drawable.error_detail));
                    leave.setTextColor(mContext.getResources().getColor(R.color.error));
                    // setAbsentClick clears isLeave, so a later rebind of this model takes the
                    // else branch: the button is hidden and absent stays checked.
                    setAbsentClick();
                } else {
                    leave.setText("Leave Status: Pending");
                    leave.setBackground(mContext.getResources().getDrawable(R.drawable.info_details));
                    leave.setTextColor(mContext.getResources().getColor(R.color.info));
                    setLeaveClick();
                }
            } else {
                // The holder may be recycled from a row where the button was shown, so it must be
                // hidden explicitly.
                leave.setVisibility(View.GONE);

                // Present is kept when set. Otherwise the row falls back to absent.
                if (item.isPresent) {
                    setPresentClick();
                } else if (item.isLeave) {
                    setLeaveClick();
                } else {
                    setAbsentClick();
                }
            }

        }

        /**
         * Sets the boxes and the flags together so the model mirrors what is on screen. setChecked
         * does not fire OnClickListener, so this does not re-enter the click handlers.
         */
        public void setPresentClick() {
            attendPresentRadio.setChecked(true);
            attendLeaveRadio.setChecked(false);
            attendAbsentRadio.setChecked(false);
            item.isPresent = true;
            item.isAbsent = false;
            item.isLeave = false;
        }

        public void setLeaveClick() {
            attendLeaveRadio.setChecked(true);
            attendPresentRadio.setChecked(false);
            attendAbsentRadio.setChecked(false);
            item.isPresent = false;
            item.isAbsent = false;
            item.isLeave = true;
        }

        public void setAbsentClick() {
            attendAbsentRadio.setChecked(true);
            attendLeaveRadio.setChecked(false);
            attendPresentRadio.setChecked(false);
            item.isAbsent = true;
            item.isPresent = false;
            item.isLeave = false;
        }

        /**
         * Passes the bound model to the listener so it can show that student's leave details.
         */
        @Override
        public void onClick(View view) {
            if (mListener != null) {
                mListener.onClick(item);
            }
        }
    }
}

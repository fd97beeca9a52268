/*
 * Shows a leave request's details in a dialog and, for a request still awaiting a decision, offers
 * Approve and Reject buttons that pass a small key-value map to the caller's Callback. The
 * constructor fills every view from the LeaveModel and picks the buttons from its status, and
 * show() displays the result. The dialog does not change the leave itself: the callback receives
 * the id, the new status, a display name and a loader label, and the caller is left to apply them.
 */
package com.soldanor.hogwarts.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.soldanor.hogwarts.R;
import com.soldanor.hogwarts.parentFragments.models.LeaveModel;
import com.soldanor.hogwarts.utils.Urls;
import com.soldanor.hogwarts.utils.UtilFunctions;

import java.util.HashMap;

public class LeaveDialog {

    TextView reason;
    TextView date;
    TextView dateLabel;
    LinearLayout toDateWrapper;
    TextView toDate;

    TextView days;
    ImageView doc;
    LinearLayout docWrapper;
    TextView status;
    LinearLayout statusWrapper;

    Callback mCallback;

    LeaveModel mLeave;
    AlertDialog.Builder alertBuilder;

    public interface Callback {
        void approve(HashMap<String, String> info);
        void reject(HashMap<String, String> info);
    }

    /**
     * leave.status must be non-null, because equals is called on it; fromDate, and also toDate
     * when days is more than one, are formatted by UtilFunctions.convertDateToString.
     */
    public LeaveDialog(Context context, LeaveModel leave, Callback cb) {
        this.mCallback = cb;
        this.mLeave = leave;

        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = li.inflate(R.layout.dialog_leave_details, null);

        this.alertBuilder = new AlertDialog.Builder(context);
        this.alertBuilder.setTitle("Leave Details");
        this.alertBuilder.setView(dialogView);
        // The dialog is not cancelable, so pressing back or tapping outside does not close it;
        // only the buttons do.
        this.alertBuilder.setCancelable(false);

        this.reason = dialogView.findViewById(R.id.leave_reason);
        this.reason.setText(leave.reason);

        this.date = dialogView.findViewById(R.id.leave_date);
        String dt = UtilFunctions.convertDateToString(leave.fromDate);
        this.date.setText(dt);

        this.dateLabel = dialogView.findViewById(R.id.leave_date_label);
        this.toDateWrapper = dialogView.findViewById(R.id.leave_to_date_wrapper);
        this.toDate = dialogView.findViewById(R.id.leave_to_date);

        // A leave of more than one day, for example days = 3, gets the From Date label and shows
        // the to-date row; with days = 1 the row stays as the layout leaves it and the single date
        // is labelled Date.
        if(leave.days > 1) {
            this.dateLabel.setText("From Date");
            this.toDateWrapper.setVisibility(View.VISIBLE);

            String toDt = UtilFunctions.convertDateToString(leave.toDate);
            this.toDate.setText(toDt);
        }else {
            this.dateLabel.setText("Date");
        }

        this.days = dialogView.findViewById(R.id.total_days);
        this.days.setText(String.valueOf(leave.days));

        this.doc = dialogView.findViewById(R.id.leave_doc);
        this.docWrapper = dialogView.findViewById(R.id.leave_doc_wrapper);
        // The document row and its image load only when isDoc is set; docUrl is a relative path,
        // and the file server base is put in front of it.
        if(leave.isDoc) {
            this.docWrapper.setVisibility(View.VISIBLE);

            String url = Urls.FILE_SERVER_URL+leave.docUrl;

            Glide.with(context.getApplicationContext())
                    .load(url)
                    .into(this.doc);
        }

        this.status = dialogView.findViewById(R.id.leave_status);
        this.statusWrapper = dialogView.findViewById(R.id.leave_status_wrapper);
        // Only the status created gets decision buttons; approved and rejected show a coloured
        // badge instead, and any other value shows the status row with whatever text the layout
        // holds.
        if(leave.status.equals("created")){
            this.alertBuilder.setPositiveButton("Approve", approveClick);
            this.alertBuilder.setNegativeButton("Reject", rejectClick);
        }else {
            this.statusWrapper.setVisibility(View.VISIBLE);
            if(leave.status.equals("approved")) {
                this.status.setText("Approved");
                this.status.setBackground(context.getDrawable(R.drawable.success_button));
                this.status.setTextColor(context.getResources().getColor(R.color.white));
            }else if(leave.status.equals("rejected")){
                this.status.setText("Declined");
                this.status.setBackground(context.getDrawable(R.drawable.error_button));
                this.status.setTextColor(context.getResources().getColor(R.color.white));
            }
        }

        // Cancel is added in every case, either next to the decision buttons or on its own.
        this.alertBuilder.setNeutralButton("Cancel", cancelClick);
    }

    DialogInterface.OnClickListener approveClick = (new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            HashMap<String, String> val = new HashMap<>();
            val.put("id", mLeave.id);
            val.put("status", "approved");
            val.put("statusName", "Approved");
            val.put("loaderName", "Approving");

            // Callers read the keys id, status, statusName and loaderName; reject sends the same
            // four keys with the rejected values.
            mCallback.approve(val);

            dialog.cancel();
        }
    });

    DialogInterface.OnClickListener rejectClick = (new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            HashMap<String, String> val = new HashMap<>();
            val.put("id", mLeave.id);
            val.put("status", "rejected");
            val.put("statusName", "Rejected");
            val.put("loaderName", "Rejecting");

            mCallback.reject(val);

            dialog.cancel();
        }
    });

    DialogInterface.OnClickListener cancelClick = (new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.cancel();
        }
    });

    public void show() {
        this.alertBuilder.show();
    }
}

/*
 * Shows a menu of two report kinds and turns each tap into a navigation request to the hosting
 * activity. The host must implement OnFragmentInteractionListener, which onAttach enforces. The
 * host is held in mListener from attach until detach, and every use checks it for null, so taps
 * after detach do nothing. Each request passes a page key plus the header title for the next
 * screen, and onResume resets this screen's own header.
 */
package com.soldanor.hogwarts.parentFragments;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.soldanor.hogwarts.R;
import com.soldanor.hogwarts.utils.OnFragmentInteractionListener;

public class ReportTypesFragment extends Fragment {


    LinearLayout pdfReportType;
    LinearLayout toraReportType;
    /**
     * The host activity, assigned in onAttach and cleared in onDetach.
     */
    private OnFragmentInteractionListener mListener;

    public ReportTypesFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_report_types, container, false);
        pdfReportType = view.findViewById(R.id.pdf_reports_type);
        // The click listeners are field initialisers, so they already exist when the views are
        // wired here.
        pdfReportType.setOnClickListener(goPdfReport);
        toraReportType = view.findViewById(R.id.tora_reports_type);
        toraReportType.setOnClickListener(goToraReport);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mListener != null) {
            // Runs on every resume, so the title comes back to "Reports" when the user returns
            // from a report page.
            mListener.updateHeader("Reports", R.color.white);
        }
    }

    View.OnClickListener goPdfReport = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Log.d("ToraLog", "Clicked");
            if(mListener!=null){
                // The first argument is the page key the host routes on, and the second is the
                // title for that page's header.
                mListener.onFragmentInteraction("pdfReports","Academic Reports");
            }
        }
    };

    View.OnClickListener goToraReport = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Log.d("ToraLog", "Clicked");
            if(mListener!=null){
                mListener.onFragmentInteraction("toraReports","Tora Reports");
            }
        }
    };


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host without the interface fails at once instead of failing on the first
        // tap.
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
}

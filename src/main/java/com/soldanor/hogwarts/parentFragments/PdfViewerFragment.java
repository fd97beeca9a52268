/*
 * Shows a PDF whose address comes from the fragment arguments. onCreate reads "id" and "url".
 * onCreateView hands the url, the PDF view and its progress bar to LoadPdfUrl, which loads the
 * document; without a url the bar is hidden and the page stays blank. The listener is held between
 * onAttach and onDetach, and attaching fails unless the host implements it.
 */
package com.soldanor.hogwarts.parentFragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import com.github.barteksc.pdfviewer.PDFView;
import com.soldanor.hogwarts.R;
import com.soldanor.hogwarts.utils.LoadPdfUrl;
import com.soldanor.hogwarts.utils.OnFragmentInteractionListener;

/**
 * Shows the report PDF at the "url" argument (a file server path), sent with "id" and the report
 * title by the "pdfViewer" page of both dashboards. The title is set by the dashboard.
 */
public class PdfViewerFragment extends Fragment {

    private OnFragmentInteractionListener mListener;
    String reportId, url;

    public PdfViewerFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            reportId = getArguments().getString("id");
            url = getArguments().getString("url");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pdf_viewer, container, false);
        PDFView pdfView = view.findViewById(R.id.pdf_viewer);
        ProgressBar progressBar = view.findViewById(R.id.pdf_viewer_progress);

        // A missing "url" argument leaves url null; the progress bar is then hidden so it does not
        // spin with nothing loading.
        if (url != null) {
            LoadPdfUrl loadPdfUrl = new LoadPdfUrl(getContext(), getActivity(), pdfView);
            // LoadPdfUrl gets the bar before execute starts the load.
            loadPdfUrl.setProgressBar(progressBar);
            loadPdfUrl.execute(url);
        } else {
            progressBar.setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host rule is the same as in ProfileFragment: a host without the listener fails at
        // attach time.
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

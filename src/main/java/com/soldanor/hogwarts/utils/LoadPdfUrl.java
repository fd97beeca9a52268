/*
 * Fetches a PDF over HTTP in the background and streams it into a PDFView, showing a blocking
 * progress dialog and optionally hiding a ProgressBar at the end. The only execute argument is a
 * path appended to Urls.FILE_SERVER_URL. doInBackground returns the open response stream or null;
 * onPostExecute passes the stream to PDFView and closes the dialog once the library reports the
 * document loaded, or straight away on null.
 */
package com.soldanor.hogwarts.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class LoadPdfUrl extends AsyncTask<String, Void, InputStream> {

    private ProgressDialog progressDialog;
    Context mContext;
    PDFView mPdfView;
    ProgressBar progressBar;

    public LoadPdfUrl(Context context, Activity activity, PDFView pdfView) {
        progressDialog = new ProgressDialog(activity);
        this.mContext = context;
        this.mPdfView = pdfView;
    }


    /**
     * Optional; set it before execute so the bar gets hidden at the end. If it stays null, only
     * the dialog is dismissed.
     */
    public void setProgressBar(ProgressBar progressBar){
        this.progressBar = progressBar;
    }
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog.setTitle("Please wait");
        progressDialog.setMessage("Fetching PDF from server...");
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    @Override
    protected InputStream doInBackground(String... strings) {

        InputStream inputStream = null;
        try {

            Log.d("ToraLog", strings[0]);
            // The argument is joined to the base URL as it stands, with no separator added, so it
            // must supply any slash the base lacks.
            String fileUrl = Urls.FILE_SERVER_URL + strings[0];
            URL url = new URL(fileUrl);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();


            // A reply other than 200 leaves inputStream null and takes the same path as an I/O
            // error.
            if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                inputStream = new BufferedInputStream(urlConnection.getInputStream());

            }
        } catch (IOException e) {
            Log.d("ToraLog", "Error " + e.getMessage());
            return null;
        }

        return inputStream;
    }


    @Override
    protected void onPostExecute(InputStream inputStream) {
        Log.d("ToraLog", "On post execute");
        if (inputStream == null) {
            if(progressBar!=null){
                progressBar.setVisibility(View.GONE);
            }
            progressDialog.dismiss();
            return;
        }
        // The dialog is dismissed inside loadComplete, after the library has read the document, so
        // it stays up while the PDF loads.
        mPdfView.fromStream(inputStream)
                .onLoad(new OnLoadCompleteListener() {
                    @Override
                    public void loadComplete(int nbPages) {
                        if(progressBar!=null){
                            progressBar.setVisibility(View.GONE);
                        }
                        progressDialog.dismiss();
                    }
                })
                .load();
    }


}

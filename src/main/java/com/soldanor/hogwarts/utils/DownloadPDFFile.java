/*
 * Downloads a PDF in the background to a fixed folder under the external storage root, showing a
 * blocking progress dialog meanwhile, then opens it in whatever app handles application/pdf.
 * execute takes two strings, the full file URL and the file name; doInBackground returns the saved
 * path or null, and onPostExecute dismisses the dialog in both cases before it announces and opens
 * the file. Opening goes through a FileProvider with the authority package name plus ".provider".
 */
package com.soldanor.hogwarts.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;

public class DownloadPDFFile extends AsyncTask<String, Integer, String> {

    private ProgressDialog progressDialog;
    Context mContext;

    /**
     * The dialog needs the Activity for its window; the Context is used later for the toast, the
     * FileProvider and startActivity.
     */
    public DownloadPDFFile(Context context, Activity activity) {
        progressDialog = new ProgressDialog(activity);
        this.mContext = context;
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
    protected String doInBackground(String... strings) {


        // Indexes 0 and 1 are read without checks, so passing fewer than two arguments throws.
        String fileUrl = strings[0];

        String reportName = strings[1];
        String root = Environment.getExternalStorageDirectory().toString();
        File dirF = new File(root, "Void Demo School Buddy");
        // mkdir's result is not checked; if the folder exists already or cannot be created the
        // code goes on, and a failure shows up later when the download fails.
        dirF.mkdir();
        File reportFile = new File(dirF, reportName);
        // Rejects names that resolve outside the folder; e.g. "../x.pdf" canonicalizes to the
        // parent directory, fails the check and returns null.
        if (!isInsideDir(dirF, reportFile)) {
            return null;
        }
        try {
            // An IOException here is only logged; the FileOutputStream opened by the downloader
            // creates or truncates the file anyway.
            reportFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (!FileDownloader.downloadFile(fileUrl, reportFile)) {
            return null;
        }

        // The path is built by concatenating strings rather than from reportFile, so it matches
        // the saved file when the name needs no canonicalization.
        return root + "/Void Demo School Buddy/" + reportName;
    }

    private static boolean isInsideDir(File dir, File file) {
        try {
            // Appending the separator makes the prefix test exact, so a sibling folder whose name
            // merely starts with this folder's name does not pass.
            String base = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    private void openFile(String outFileName) {
        try {
            Intent mIntent = new Intent(Intent.ACTION_VIEW);
            mIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            // getUriForFile throws IllegalArgumentException when the file is outside the
            // provider's configured paths, and that also ends in the toast below.
            Uri mUri = FileProvider.getUriForFile(mContext, mContext.getApplicationContext().getPackageName() + ".provider", new File(outFileName));

            mIntent.setDataAndType(mUri, "application/pdf");
            mContext.startActivity(mIntent);
        }catch (Exception e){
            // Any exception, including the case where no activity can open the PDF, ends here.
            Toast.makeText(mContext, "No pdf viewing application detected. File saved in download folder", Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    protected void onPostExecute(String filePath) {
        super.onPostExecute(filePath);
        // Null means the name was rejected or the download failed; the dialog closes without
        // telling the user.
        if (filePath == null) {
            progressDialog.dismiss();
            return;
        }
        Log.d("ToraLog", filePath);
        progressDialog.dismiss();
        Toast.makeText(mContext, "Your certificate is downloaded in - " + filePath, Toast.LENGTH_SHORT).show();
        openFile(filePath);
    }
}

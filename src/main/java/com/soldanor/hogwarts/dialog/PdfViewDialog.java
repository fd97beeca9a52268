/*
 * Shows a PDF from the file server inside a cancelable alert dialog. The constructor passes the
 * view and a progress bar to LoadPdfUrl and starts it at once, then prepares the builder; show()
 * only displays the dialog, so loading begins even if the dialog is never shown.
 */
package com.soldanor.hogwarts.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import com.github.barteksc.pdfviewer.PDFView;
import com.soldanor.hogwarts.R;
import com.soldanor.hogwarts.utils.LoadPdfUrl;

import java.util.HashMap;

public class PdfViewDialog {

    PDFView pdfView;

    AlertDialog.Builder alertBuilder;

    public PdfViewDialog(Context context, Activity activity, HashMap<String, Object> args) {
        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = li.inflate(R.layout.dialog_pdf_view, null);

        this.pdfView = dialogView.findViewById(R.id.pdf);
        ProgressBar progressBar = dialogView.findViewById(R.id.progressBar2);

        // Unlike the image dialogs, the server base is not prepended here: LoadPdfUrl adds it.
        final String url = args.get("url").toString();
        // LoadPdfUrl receives the context, the activity and the PDFView, and its progress bar is
        // set before execute starts it.
        LoadPdfUrl pdfUrl = new LoadPdfUrl(context, activity, pdfView);
        pdfUrl.setProgressBar(progressBar);
        pdfUrl.execute(url);

        this.alertBuilder = new AlertDialog.Builder(context);
        // If the url or title key is missing from args, toString throws a NullPointerException.
        String title = args.get("title").toString();

        this.alertBuilder.setTitle(title);
        this.alertBuilder.setCancelable(true);
        this.alertBuilder.setView(dialogView);

        this.alertBuilder.setPositiveButton("Ok", cancelClick);
    }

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

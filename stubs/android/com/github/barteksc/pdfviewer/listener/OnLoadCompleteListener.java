/*
 * Stand-in for AndroidPdfViewer's OnLoadCompleteListener (com.github.barteksc:android-pdf-viewer,
 * not served; see PDFView). Written from the app's calls only.
 */
package com.github.barteksc.pdfviewer.listener;

public interface OnLoadCompleteListener {

    void loadComplete(int nbPages);
}

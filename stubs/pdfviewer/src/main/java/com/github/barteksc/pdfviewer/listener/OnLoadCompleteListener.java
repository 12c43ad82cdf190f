// Stand-in for the AndroidPdfViewer library (com.github.barteksc:android-pdf-viewer), which no
// package registry reachable here serves. Only the members the app calls are declared.
package com.github.barteksc.pdfviewer.listener;

/** Called once the document is open, with its page count. */
public interface OnLoadCompleteListener {
    void loadComplete(int nbPages);
}

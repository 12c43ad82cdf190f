// Stand-in for the AndroidPdfViewer library (com.github.barteksc:android-pdf-viewer), which no
// package registry reachable here serves. Only the members the app calls are declared. It keeps
// the state the app sets and reads (file, options, current page) and shows the current page with
// the platform PdfRenderer; swipes move one page.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;

import java.io.File;
import java.io.IOException;

public class PDFView extends RelativeLayout {

    private final ImageView pageView;
    private final GestureDetector gestures;
    private PdfRenderer renderer;
    private ParcelFileDescriptor descriptor;
    private int currentPage;
    private int pageCount;
    private boolean swipeEnabled = true;
    private boolean swipeHorizontal;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pageView = new ImageView(context);
        pageView.setBackgroundColor(Color.WHITE);
        pageView.setAdjustViewBounds(true);
        addView(pageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                if (!swipeEnabled) return false;
                float velocity = swipeHorizontal ? vx : vy;
                jumpTo(velocity < 0 ? currentPage + 1 : currentPage - 1);
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestures.onTouchEvent(event) || super.onTouchEvent(event);
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    public int getCurrentPage() {
        return currentPage;
    }

    /** Shows the given page, clamped to the document. */
    public void jumpTo(int page) {
        if (renderer == null || pageCount == 0) {
            currentPage = Math.max(page, 0);
            return;
        }
        currentPage = Math.max(0, Math.min(page, pageCount - 1));
        PdfRenderer.Page pdfPage = renderer.openPage(currentPage);
        int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
        int height = Math.max(1, width * pdfPage.getHeight() / Math.max(1, pdfPage.getWidth()));
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        pdfPage.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
        pdfPage.close();
        pageView.setImageBitmap(bitmap);
    }

    /** Closes the document and drops the page image. */
    public void recycle() {
        pageView.setImageDrawable(null);
        try {
            if (renderer != null) renderer.close();
            if (descriptor != null) descriptor.close();
        } catch (IOException | RuntimeException ignored) {
            // nothing left to release (a JVM host without pdfium cannot close a descriptor it never rendered)
        }
        renderer = null;
        descriptor = null;
        pageCount = 0;
    }

    private void open(Configurator config) {
        recycle();
        swipeEnabled = config.swipe;
        swipeHorizontal = config.horizontal;
        try {
            descriptor = ParcelFileDescriptor.open(config.file, ParcelFileDescriptor.MODE_READ_ONLY);
            renderer = new PdfRenderer(descriptor);
            pageCount = renderer.getPageCount();
        } catch (IOException | RuntimeException e) {
            // A file that cannot be opened leaves a page count of 0, and onLoad still receives it;
            // the library instead reports load failures through its error listener and does not
            // call onLoad.
            recycle();
        }
        jumpTo(config.defaultPage);
        // Here load() opens, renders and calls onLoad on the calling thread before it returns; the
        // library decodes the document in a background task and calls onLoad later.
        if (config.onLoad != null) config.onLoad.loadComplete(pageCount);
    }

    public class Configurator {
        private final File file;
        private boolean swipe = true;
        private boolean horizontal;
        /**
         * The annotation, double-tap and antialiasing settings are stored here but change nothing,
         * whereas the library uses them to draw annotations, zoom on a double tap and smooth page
         * rendering.
         */
        private boolean annotations;
        private boolean doubleTap = true;
        private boolean antialiasing = true;
        private int defaultPage;
        private OnLoadCompleteListener onLoad;

        private Configurator(File file) {
            this.file = file;
        }

        public Configurator enableSwipe(boolean enable) {
            swipe = enable;
            return this;
        }

        public Configurator swipeHorizontal(boolean horizontal) {
            this.horizontal = horizontal;
            return this;
        }

        public Configurator enableAnnotationRendering(boolean enable) {
            annotations = enable;
            return this;
        }

        public Configurator enableDoubletap(boolean enable) {
            doubleTap = enable;
            return this;
        }

        public Configurator enableAntialiasing(boolean enable) {
            antialiasing = enable;
            return this;
        }

        public Configurator defaultPage(int page) {
            defaultPage = page;
            return this;
        }

        public Configurator onLoad(OnLoadCompleteListener listener) {
            onLoad = listener;
            return this;
        }

        public void load() {
            open(this);
        }
    }
}

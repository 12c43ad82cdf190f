/*
 * Lists the documents of one itinerary and category and lets the user pick some of them to share.
 * start() puts the category into the launch intent, and onCreate builds the toolbar, loads the
 * background image and screen title, then calls loadDocuments. loadDocuments stores the result in
 * the documents field, which the share dialog and shareFiles read later. Every Rx subscription is
 * added to one CompositeDisposable, which is disposed in onDestroy.
 */
package galsatia.pgs.com.galsatia.features.documents.activity

import app.documents.adapters.DocumentsAdapter
import app.documents.adapters.FilesToShareAdapter
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ListView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import com.appex.oliverstravels.R
import com.bumptech.glide.RequestBuilder
import ui.helpers.bindScreenTitle
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import app.itinerary.ui.ItineraryIdActivity
import app.itinerary.ui.WindowDecorActivity
import app.rx.SimpleObserver
import app.rx.SimpleSingleObserver
import app.share.ShareHelper
import app.ui.ToolbarUtils
import galsatia.pgs.com.galsatia.features.Screen
import galsatia.pgs.com.galsatia.model.assets.Document
import galsatia.pgs.com.galsatia.utils.logs.LogUtils
import galsatia.pgs.com.galsatia.utils.ui.toolbar.TransparencyTool
import io.reactivex.schedulers.Schedulers

class DocumentsActivity : WindowDecorActivity() {

    /**
     * Read from the launch intent, or "" when the extra is missing. "TRAVEL_DOC" selects the
     * travel variant of the title and analytics name, and any other value selects the destination
     * variant.
     */
    private lateinit var category: String
    /**
     * Stays null until the query succeeds. Until then showShareDialog does nothing, and shareFiles
     * relies on the dialog only being reachable after the load.
     */
    private var documents: List<Document>? = null
    private lateinit var mPointsList: ListView
    private var adapter: DocumentsAdapter? = null
    /**
     * Holds the background, title and document subscriptions so that their callbacks stop when the
     * activity is destroyed.
     */
    private val disposables = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_documents)

        // Must follow setContentView because it looks up the toolbar and container views in the
        // inflated layout.
        setupToolbar()

        mPointsList = findViewById(R.id.document_list)

        // The image request is built on the IO scheduler and applied on the main thread, because
        // views may only be touched there.
        itineraryHolder
            .imageLoader()
            .backgroundSource(true, this)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : SimpleObserver<RequestBuilder<Drawable>>() {
                override fun onNext(fileDrawableRequestBuilder: RequestBuilder<Drawable>) {
                    // When the layout has no background view, the request is dropped.
                    val view: ImageView? = findViewById(R.id.documents_background)
                    view?.let { fileDrawableRequestBuilder.into(it) }
                }

                override fun onSubscribe(d: Disposable) {
                    disposables.add(d)
                }
            })

        category = intent.getStringExtra(CATEGORY_KEY) ?: ""

        // For example, "TRAVEL_DOC" gives TRAVEL_DOCUMENTS, while "" or any other category gives
        // DESTINATION_DOCUMENTS.
        val screenTitle: Screen = when (category) {
            "TRAVEL_DOC" -> Screen.TRAVEL_DOCUMENTS
            else -> Screen.DESTINATION_DOCUMENTS
        }
        bindScreenTitle(
            this,
            itineraryHolder,
            db.screenLabelDao,
            screenTitle,
            disposables
        )

        // Runs after category is assigned, because the query filters by it.
        loadDocuments()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.share_white, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onDestroy() {
        super.onDestroy()
        disposables.dispose()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                true
            }
            R.id.action_share -> {
                showShareDialog()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * doOnSuccess sits before observeOn, so refreshDocuments runs on the IO thread before the list
     * reaches the main thread. onSuccess then builds one adapter that serves as both the row
     * source and the click handler.
     */
    private fun loadDocuments() {
        db.documentDao.observeByItineraryAndCategory(itineraryId, category)
            .doOnSuccess { refreshDocuments(it) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : SimpleSingleObserver<List<Document>>() {
                override fun onSubscribe(d: Disposable) {
                    disposables.add(d)
                }

                override fun onSuccess(documentList: List<Document>) {
                    documents = documentList
                    // The `!!` cannot fail here, because documents was assigned on the line above.
                    adapter = DocumentsAdapter(this@DocumentsActivity, documents!!)
                    mPointsList.adapter = adapter
                    mPointsList.onItemClickListener = adapter
                }
            })
    }

    /**
     * Re-reads each document's asset through the DAO. Documents without an asset are skipped.
     */
    private fun refreshDocuments(documents: List<Document>) {
        for (document in documents) {
            document.asset?.let {
                db.assetDao.refresh(it)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Sent on every resume, so returning to the screen logs another view.
        firebaseManager.sendCurrentAnalyticsEvent(
            R.string.ga_event_category_screen_view,
            if (category == "TRAVEL_DOC")
                R.string.ga_travel_documents_activity_name
            else
                R.string.ga_destination_documents_activity_name,
            null
        )
    }

    private fun setupToolbar() {
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        // The `!!` holds only because setSupportActionBar ran on the line above.
        ToolbarUtils.setupToolbar(supportActionBar!!)

        (findViewById<FrameLayout>(R.id.container)).let {
            TransparencyTool.applyTransparency(window, it)
        }
    }

    private fun sendPdfShareToAnalytics(fileName: String) {
        // The label is the title plus the file name, for example "Rome, ticket.pdf". A null
        // receiver gives "null, ticket.pdf" through Kotlin's nullable string plus.
        firebaseManager.sendLabelledAnalyticsEvent(R.string.ga_event_category_share, R.string.ga_event_action_share_document, { it?.title + ", $fileName" })
    }

    private fun sendUrlShareToAnalytics(url: String) {
        firebaseManager.sendLabelledAnalyticsEvent(R.string.ga_event_category_share, R.string.ga_event_action_share_web_url, { it?.title + ", $url" })
    }

    /**
     * Offers only documents with a non-null name. This keeps the share rows in the same order as
     * the name-filtered list that shareFiles indexes.
     */
    private fun showShareDialog() {
        documents?.let { documentList: List<Document> ->
            val internalUris: MutableList<String> = ArrayList()
            for (document in documentList) {
                document.name?.let {
                    internalUris.add(it)
                }
            }

            // Declared before the button listeners so that the send handler can dismiss it.
            val dialog: AlertDialog

            val view: View = layoutInflater.inflate(R.layout.view_documents_share_list, null, false)
            val adapter = FilesToShareAdapter(this, internalUris)
            val listView: ListView = view.findViewById(R.id.documentsShareListView)
            listView.adapter = adapter
            listView.onItemClickListener = adapter

            dialog = AlertDialog.Builder(this)
                .setTitle(R.string.document_share_title)
                .setView(view)
                .create()

            // Shares whatever is checked at the moment of the tap, then closes the dialog.
            view.findViewById<View>(R.id.sendButton)
                .setOnClickListener {
                    shareFiles(adapter)
                    dialog.dismiss()
                }

            view.findViewById<View>(R.id.allButton)
                .setOnClickListener {
                    selectAll(adapter, it)
                }

            view.findViewById<View>(R.id.clearButton)
                .setOnClickListener {
                    deselectAll(adapter, it)
                }

            dialog.show()
        }
    }

    /**
     * Walks the checked rows and builds numbered text while collecting file URIs. It then picks
     * one share form: a single file, several files, text only, or a toast when nothing is usable.
     */
    private fun shareFiles(adapter: FilesToShareAdapter) {
        // Becomes true as soon as any checked document has a non-empty webpageUrl, and never
        // resets.
        var hasOnlyUrls = false
        val stringBuilder = StringBuilder()
        val paths = ArrayList<Uri>()
        var count = 0
        // The `!!` assumes documents is loaded, which holds because the dialog is only built from
        // a non-null list.
        val namedDocuments = documents!!.filter { it.name != null }

        for (i in 0 until adapter.count) {
            if (adapter.getItem(i).isChecked) {
                // Row i of the share list is read as namedDocuments[i], the documents with a
                // non-null name in the same order as the share list rows.
                val document = namedDocuments[i]

                var isUrl = false
                document.webpageUrl?.let {
                    if (it.isNotEmpty()) {
                        hasOnlyUrls = true
                        isUrl = true
                        sendUrlShareToAnalytics(document.webpageUrl)
                    }
                }

                // a document with a web link is shared as that link, otherwise as its file
                if (!isUrl) {
                    document.asset?.let { asset ->
                        asset.localPath?.let {
                            paths.add(Uri.parse(it))
                            sendPdfShareToAnalytics(asset.fileName)
                        }
                    }
                }

                // Numbers only the checked rows. For example, checking rows 0 and 2 produces "1.
                // name" and "2. name", not 1 and 3.
                stringBuilder
                    .append(++count)
                    .append(". ")
                    .append(document.name)
                document.webpageUrl?.let {
                    if (it.isNotEmpty()) {
                        stringBuilder
                            .append(" ")
                            .append(document.webpageUrl)
                    }
                }
                stringBuilder.append("\n")
            }
        }

        // One file goes to sharePdf and two or more go to shareFiles, with the text attached in
        // both cases. Links from mixed selections appear only in that text, and text-only sharing
        // happens when there is no file but at least one link.
        if (paths.size > 0) {
            if (paths.size == 1)
                ShareHelper.sharePdf(this, stringBuilder, paths.first())
            else
                ShareHelper.shareFiles(this, stringBuilder, paths)
        } else if (hasOnlyUrls) {
            ShareHelper.shareText(this, stringBuilder)
        } else {
            // Reached when the checked documents have neither a local file nor a link, or when
            // none are checked.
            LogUtils.logError(Exception("no internalUris"))
            Toast
                .makeText(this, getString(R.string.no_files_selected_to_share), Toast.LENGTH_SHORT)
                .show()
        }
    }

    /**
     * Checks every row, and notifyDataSetChanged makes the visible checkboxes redraw.
     */
    private fun selectAll(adapter: FilesToShareAdapter, v: View) {
        for (i in 0 until adapter.count) {
            adapter.getItem(i).isChecked = true
        }
        adapter.notifyDataSetChanged()
    }

    /**
     * Mirror of selectAll: unchecks every row and redraws.
     */
    private fun deselectAll(adapter: FilesToShareAdapter, v: View) {
        for (i in 0 until adapter.count) {
            adapter.getItem(i).isChecked = false
        }
        adapter.notifyDataSetChanged()
    }

    companion object {

        private const val CATEGORY_KEY = "category"

        /**
         * The category travels as an extra, while the itinerary id is attached by
         * ItineraryIdActivity.launcher before the activity starts.
         */
        fun start(context: Context, itineraryId: Long, category: String) {
            val intent = Intent(context, DocumentsActivity::class.java)
            intent.putExtra(CATEGORY_KEY, category)

            ItineraryIdActivity.launcher(intent, itineraryId)

            context.startActivity(intent)
        }
    }
}

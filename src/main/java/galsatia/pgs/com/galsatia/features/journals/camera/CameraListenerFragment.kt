/*
 * Base fragment that gets a photo either from the camera or from a content picker and hands its
 * file path to the subclass through handlePhotoPath. For the camera, dispatchTakePictureIntent
 * stores the target path in currentPhotoPath, and a RESULT_OK callback passes that path on and
 * asks the view model to save it. For the picker, the chosen Uri goes to the view model's
 * loadImage, and the resulting path arrives later through the image-path observer.
 * currentPhotoPath is kept in the saved state so a recreated fragment still knows the camera's
 * target. View model observers are attached in onResume and removed in onPause.
 */
package galsatia.pgs.com.galsatia.features.journals.camera

import android.app.Activity
import android.content.Intent
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Bundle
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.viewModels
import app.base.BaseFragment
import com.appex.oliverstravels.R
import app.itinerary3.EventObserver
import app.itinerary3.ScreenSize
import app.itinerary3.ViewModelFactory
import journal.viewmodel.JournalViewModel
import app.storage.startCameraCapture
import io.reactivex.disposables.CompositeDisposable
import java.io.File
import javax.inject.Inject

abstract class CameraListenerFragment : BaseFragment() {

    @Inject
    lateinit var viewModelInjectionFactory: ViewModelFactory<JournalViewModel>
    private val viewModel: JournalViewModel by viewModels { viewModelInjectionFactory }

    private var currentPhotoPath: String? = null
    private val disposable = CompositeDisposable()

    /**
     * Launchers are created as field initializers because registerForActivityResult has to be
     * called before the fragment reaches STARTED.
     */
    private val takePictureLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result: ActivityResult ->
        if (result.resultCode == Activity.RESULT_OK)
            // If no path was recorded, a successful camera result is ignored.
            currentPhotoPath?.let {
                handlePhotoPath(it)
                viewModel.saveImage(it, requireActivity().contentResolver)
            }
    }

    private val pickImageLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                result.data?.data?.let {
                    processSelectedUri(it)
                }
            }
        }

    abstract fun handlePhotoPath(path: String)
    abstract fun showLoading(isLoading: Boolean)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Restores the camera target path when the fragment is recreated while the camera app is
        // in front, so the result callback can still find the file.
        if (savedInstanceState != null && savedInstanceState.containsKey(CURRENT_PHOTO_PATH_KEY))
            currentPhotoPath = savedInstanceState.getString(CURRENT_PHOTO_PATH_KEY)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        disposable.dispose()
    }

    override fun onPause() {
        unobserveViewModel()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        observeViewModel()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // A null path is stored as well; on restore containsKey is true and currentPhotoPath
        // becomes null again.
        outState.putString(CURRENT_PHOTO_PATH_KEY, currentPhotoPath)
        super.onSaveInstanceState(outState)
    }

    fun launchImagePicker() {
        val intent = Intent().apply {
            type = "image/*"
            action = Intent.ACTION_GET_CONTENT
        }
        val chooser = Intent.createChooser(intent, getString(R.string.select_picture))
        pickImageLauncher.launch(chooser)
    }

    fun dispatchTakePictureIntent(activity: Activity) {
        // Remembers the file path the camera app will write the photo to
        activity.startCameraCapture(takePictureLauncher, this) {
            currentPhotoPath = it
        }
    }

    fun processSelectedUri(uri: Uri) {
        // requireActivity throws once the fragment is detached, so a Uri that arrives after
        // detachment is dropped.
        if (!isAdded) return

        showLoading(true)
        val metrics = ScreenSize.getDisplayMetrics(requireActivity())
        val applicationContext = requireActivity().applicationContext
        viewModel.loadImage(applicationContext, uri, metrics)
    }

    open fun observeViewModel() {
        // Runs from onResume, so viewLifecycleOwner exists here. The scan registers the saved file
        // with the media store.
        viewModel.getPathData().observe(viewLifecycleOwner, EventObserver { path ->
            val file = File(path)
            MediaScannerConnection.scanFile(
                requireContext(),
                arrayOf(file.toString()), null, null
            )
        })
        viewModel.getImagePathData().observe(viewLifecycleOwner, EventObserver { path ->
            handlePhotoPath(path)
            showLoading(false)
        })
        // Errors only clear the loading state; nothing is shown to the user.
        viewModel.getErrorData().observe(viewLifecycleOwner, EventObserver {
            showLoading(false)
        })
    }

    open fun unobserveViewModel() {
        // Removing observers for the same owner that observeViewModel used keeps each onResume
        // from stacking a second set of observers on top of the first.
        viewModel.getPathData().removeObservers(viewLifecycleOwner)
        viewModel.getImagePathData().removeObservers(viewLifecycleOwner)
        viewModel.getErrorData().removeObservers(viewLifecycleOwner)
    }

    companion object {
        const val CURRENT_PHOTO_PATH_KEY = "CURRENT_PHOTO_PATH"
    }
}

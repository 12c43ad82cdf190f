/*
 * Shows a text directory inside the shared directory fragment base. It inflates its own binding
 * and gives the base class its content container and header image view. Once the view exists it
 * attaches directoryTextAdapter and the bottom menu. registerObservers connects the view-model
 * streams to the UI: button lists show or hide the bottom menu, button-action events open the
 * attached file, directory updates feed the adapter, and background URLs are loaded into the
 * header with Glide. refreshContent simply asks the view model to refresh.
 */
package galsatia.pgs.com.galsatia.features.directories.directory.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import app.itinerary3.EventObserver
import com.bumptech.glide.Glide
import app.binding.DirectoryTextBinding
import app.util.FileOpener
import galsatia.pgs.com.galsatia.features.documents.activity.MainPdfActivity
import java.io.File

class DirectoryTextFragment: DirectoryFragment<DirectoryTextBinding>() {

    companion object FragmentFactory {
        fun newInstance(): DirectoryTextFragment {
            return DirectoryTextFragment()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // The rootView and headerImageView getters read binding, so they only point at real views
        // after this assignment.
        binding = DirectoryTextBinding.inflate(inflater, container, false)
        return binding.root
    }

    override val rootView: View
        get() = binding.fragmentContentContainer

    override val headerImageView: ImageView
        get() = binding.directoryItemBackground

    override fun registerObservers() {
        viewModel.buttons.observe(viewLifecycleOwner) { items ->
            if (items.isEmpty()) {
                binding.bottomMenu.visibility = View.GONE
            } else {
                binding.bottomMenu.visibility = View.VISIBLE
                bottomMenu.items = items
                setupBottomMenu()
            }
        }
        viewModel.buttonAction.observe(viewLifecycleOwner, EventObserver { event ->
            val file = event.second
            val path = file.path
            // Without a local copy the document is opened from its address
            if (path.isNullOrEmpty()) {
                FileOpener.openDocument(requireContext(), event.first, file.url)
            } else {
                // File(path).name keeps only the last path segment, so "/docs/guide.pdf" passes
                // "guide.pdf" as the third argument.
                MainPdfActivity.start(requireContext(), file.url, File(path.toString()).name, event.first)
            }
        })
        viewModel.directory.observe(viewLifecycleOwner) { directoryTextAdapter.setDirectory(it) }
        viewModel.backgroundImage.observe(viewLifecycleOwner) { imageUrl ->
            Glide.with(this)
                .load(imageUrl)
                .into(binding.directoryItemBackground)
        }
    }

    override fun refreshContent() {
        viewModel.refresh()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The adapters are attached after super.onViewCreated, once the binding inflated in
        // onCreateView holds the views.
        binding.recyclerViewDirectoryDetails.adapter = directoryTextAdapter
        binding.bottomMenu.setupAdapter(bottomMenu)
    }
}

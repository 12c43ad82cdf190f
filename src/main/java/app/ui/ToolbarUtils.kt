package app.ui

import androidx.appcompat.app.ActionBar
import androidx.appcompat.widget.Toolbar

/** Action bar / toolbar set-up shared by the screens. */
object ToolbarUtils {

    private const val FADE_DURATION_MS = 200L

    /** Back arrow and the activity title (screens set it through Activity.title) in the action bar. */
    @JvmStatic
    fun setupActionBar(actionBar: ActionBar) {
        actionBar.setDisplayHomeAsUpEnabled(true)
        actionBar.setHomeButtonEnabled(true)
        actionBar.setDisplayShowTitleEnabled(true)
    }

    @JvmStatic
    fun setHomeAsUp(actionBar: ActionBar) = setupActionBar(actionBar)

    @JvmStatic
    fun setBackButtonVisible(actionBar: ActionBar) = setupActionBar(actionBar)

    @JvmStatic
    fun configure(actionBar: ActionBar) = setupActionBar(actionBar)

    /** [isRoot]: the screen has no parent, so no back arrow is shown. */
    @JvmStatic
    @JvmOverloads
    fun setupToolbar(actionBar: ActionBar, toolbar: Toolbar? = null, isRoot: Boolean = false) {
        if (isRoot) hideBackNavigation(actionBar, toolbar) else showBackNavigation(actionBar, toolbar)
    }

    @JvmStatic
    @JvmOverloads
    fun showBackNavigation(actionBar: ActionBar, toolbar: Toolbar?, animate: Boolean = false) {
        actionBar.setDisplayHomeAsUpEnabled(true)
        actionBar.setHomeButtonEnabled(true)
        val icon = toolbar?.navigationIcon ?: return
        if (animate) {
            icon.alpha = 0
            android.animation.ValueAnimator.ofInt(0, 255).apply {
                duration = FADE_DURATION_MS
                addUpdateListener { icon.alpha = it.animatedValue as Int }
                start()
            }
        } else {
            icon.alpha = 255
        }
    }

    @JvmStatic
    fun hideBackNavigation(actionBar: ActionBar, toolbar: Toolbar?) {
        actionBar.setDisplayHomeAsUpEnabled(false)
        actionBar.setHomeButtonEnabled(false)
        toolbar?.navigationIcon = null
    }
}

/** Sets the screen title; a child screen also gets the back arrow. */
object ToolbarTitleHelper {

    @JvmStatic
    fun updateTitle(actionBar: ActionBar?, toolbar: Toolbar?, title: CharSequence?, isChild: Boolean) {
        actionBar ?: return
        actionBar.setDisplayShowTitleEnabled(true)
        actionBar.title = title ?: ""
        toolbar?.title = title ?: ""
        if (isChild) showBack(actionBar, toolbar)
    }

    private fun showBack(actionBar: ActionBar, toolbar: Toolbar?) =
        ToolbarUtils.showBackNavigation(actionBar, toolbar)
}

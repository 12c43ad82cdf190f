package dialogs

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import com.appex.oliverstravels.R

/**
 * The app-wide dialogs: one progress dialog and one message/confirm dialog at a time. A new dialog
 * replaces the one still showing; dialogs are only shown over a running activity.
 */
class DialogManager private constructor() {

    private var progressDialog: ProgressDialog? = null
    private var messageDialog: AlertDialog? = null

    @JvmOverloads
    fun showProgress(message: String?, activity: Activity?, cancelable: Boolean = false) {
        if (activity == null || activity.isFinishing) return
        dismissProgress()
        progressDialog = ProgressDialog(activity, R.style.AppAlertDialogStyle).apply {
            setCancelable(cancelable)
            setCanceledOnTouchOutside(false)
            setMessage(message)
            show()
        }
    }

    @JvmOverloads
    fun show(message: String?, activity: Activity?, cancelable: Boolean = false) =
        showProgress(message, activity, cancelable)

    fun hide() = dismissProgress()

    /** Closes every dialog this manager shows. */
    fun dismiss() {
        dismissProgress()
        messageDialog?.let { if (it.isShowing) safeDismiss(it) }
        messageDialog = null
    }

    /** A message with a positive button and an optional negative one (null: none). */
    fun showMessage(title: String?, message: String?, positive: String?, negative: String?, activity: Activity?) =
        showConfirmDialog(title, message, positive, negative, null, activity)

    fun showAlert(title: String?, message: String?, positive: String?, negative: String?, activity: Activity?) =
        showMessage(title, message, positive, negative, activity)

    /** A confirm dialog; [confirmText] null uses "OK". The callback hears confirm / cancel. */
    fun showConfirmDialog(
        title: String?, message: String?, confirmText: String?,
        callback: DialogHelper.Callback?, activity: Activity?
    ) = showConfirmDialog(title, message, confirmText, activity?.getString(android.R.string.cancel), callback, activity)

    private fun showConfirmDialog(
        title: String?, message: String?, positive: String?, negative: String?,
        callback: DialogHelper.Callback?, activity: Activity?
    ) {
        if (activity == null || activity.isFinishing) return
        messageDialog?.let { if (it.isShowing) safeDismiss(it) }
        messageDialog = AlertDialog.Builder(activity, R.style.AppAlertDialogStyle)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(positive ?: activity.getString(android.R.string.ok)) { dialog, _ ->
                dialog.dismiss()
                callback?.onConfirm()
            }
            .apply {
                if (negative != null) setNegativeButton(negative) { dialog, _ ->
                    dialog.dismiss()
                    callback?.onCancel()
                }
            }
            .setOnCancelListener { callback?.onCancel() }
            .show()
    }

    private fun dismissProgress() {
        progressDialog?.let { if (it.isShowing) safeDismiss(it) }
        progressDialog = null
    }

    private fun safeDismiss(dialog: android.app.Dialog) {
        try {
            dialog.dismiss()
        } catch (e: IllegalArgumentException) {
            // The window was already gone with its activity.
        }
    }

    companion object {
        private val INSTANCE by lazy { DialogManager() }

        @JvmStatic
        fun getInstance(): DialogManager = INSTANCE
    }
}

/** Confirm dialogs (DialogHelper.get().showConfirmDialog(...)) with their callback type. */
object DialogHelper {

    abstract class Callback {
        open fun onConfirm() {}
        open fun onCancel() {}
    }

    @JvmStatic
    fun get(): DialogManager = DialogManager.getInstance()
}

/** The progress indicator shown while an update is checked. */
object UpdateIndicator {
    @JvmStatic
    fun getInstance(): DialogManager = DialogManager.getInstance()
}

/** Plain alerts (title, message, buttons). */
object Alerts {
    @JvmStatic
    fun instance(): DialogManager = DialogManager.getInstance()
}

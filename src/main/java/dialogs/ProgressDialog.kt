package dialogs

/** The progress dialog class, also reachable from this package (ProgressDialog.getInstance()). */
typealias ProgressDialog = app.ui.dialog.ProgressDialog

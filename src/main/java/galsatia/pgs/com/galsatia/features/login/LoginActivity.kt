/*
 * Runs the sign-in flow and its follow-up forms inside one navigation host, and picks the graph's
 * start screen from intent extras, saved state and resource flags. onCreate reads the intent,
 * passes any restored state to the view model as either a form or an itinerary load, and then
 * inflates one of two layouts. The view model sends destinations, loading state, failures and a
 * background image source, and the observers turn these into fragment navigation, dialogs, or
 * finishing and starting other activities. Operator data, passcode, the login-started flag, name
 * and email survive recreation through onSaveInstanceState, and the companion builds the launch
 * and result intents.
 */
package galsatia.pgs.com.galsatia.features.login

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.navigation.NavController
import androidx.navigation.NavGraph
import androidx.navigation.Navigation
import androidx.navigation.fragment.NavHostFragment
import app.itinerary3.EventObserver
import app.itinerary3.ViewModelFactory
import app.resources.ResourceIds
import app.ui.dialog.ProgressDialog
import app.ui.ToolbarUtils
import com.appex.oliverstravels.R
import com.bumptech.glide.Glide
import injection.LoginState
import injection.ProgressState
import network.NetworkMonitor
import java.net.SocketTimeoutException
import javax.inject.Inject
import galsatia.pgs.com.galsatia.components.base.activity.BaseActivity
import galsatia.pgs.com.galsatia.components.drawer.DrawerAdapter
import galsatia.pgs.com.galsatia.components.network.retrofit.GalsatiaApiException
import galsatia.pgs.com.galsatia.features.faq.FaqTermsAboutActivity
import galsatia.pgs.com.galsatia.features.home.view.MainActivity
import galsatia.pgs.com.galsatia.features.inspirations.view.activity.InspirationsActivity
import galsatia.pgs.com.galsatia.utils.logs.LogUtils
import galsatia.pgs.com.galsatia.utils.ui.toolbar.TransparencyTool

class LoginActivity : BaseActivity() {
  @Inject
  lateinit var viewModelInjectionFactory: ViewModelFactory<LoginViewModel>
  /**
   * Created lazily on first access through the injected factory, so nothing may read it before
   * injection has run.
   */
  private val viewModel: LoginViewModel by viewModels { viewModelInjectionFactory }

  /**
   * Both dialogs are kept in fields so that dismissDialogs can close them when loading ends and in
   * onDestroy.
   */
  private var alertDialog: AlertDialog? = null
  private var progressDialog: ProgressDialog? = null
  /**
   * Set from the launch extra in onCreate. When true, a successful login returns a result instead
   * of starting MainActivity, the operator code screen shows a back arrow, and the home button
   * acts as back.
   */
  private var loginToNextItinerary = false

  /**
   * A dialog that is null or already hidden is skipped, so repeated calls change nothing.
   */
  private fun dismissDialogs() {
    alertDialog?.let {
      if (it.isShowing) {
        it.dismiss()
      }
    }
    progressDialog?.let {
      if (it.isShowing) {
        it.dismiss()
      }
    }
  }

  /**
   * On a fresh start only autoLogin is passed. After recreation, the values that
   * onSaveInstanceState wrote under the three keys are handed back so the view model can resume
   * where it stopped.
   */
  private fun loadItinerary(savedInstanceState: Bundle?, autoLogin: Boolean) {
    if (savedInstanceState != null) {
      viewModel.updateOperator(
        savedInstanceState.getParcelable(OPERATOR_DATA_KEY),
        savedInstanceState.getString(PASSCODE_USED_KEY),
        savedInstanceState.getBoolean(LOGIN_PROCESS_STARTED_KEY),
        autoLogin
      )
    } else {
      viewModel.updateOperator(autoLogin = autoLogin)
    }
  }

  private fun loadFormState(
    savedInstanceState: Bundle?,
    formMode: FormMode,
    timezoneId: String?
  ) {
    val name = savedInstanceState?.getString(FORM_NAME_KEY)
    val email = savedInstanceState?.getString(FORM_EMAIL_KEY)
    // Name and email come back only as a pair. For example, a saved name with no saved email gives
    // null, just as a fresh start does.
    val nameAndEmail =
      if (name != null && email != null) Pair(name, email) else null
    viewModel.loadForm(formMode, nameAndEmail, timezoneId)
  }

  private fun setupLayout(formMode: FormMode?) {
    // Having no form mode means the full login flow, whose layout holds the drawer views that
    // setupDrawer looks up. Any form mode uses the plain layout.
    setContentView(if (formMode == null) R.layout.activity_login_with_drawer else R.layout.activity_login)

    TransparencyTool.setupBetterTransparency(
      window,
      findViewById<FrameLayout>(ResourceIds.rootLayout),
      resources.getBoolean(R.bool.login_light_status_bar)
    )

    setSupportActionBar(findViewById(ResourceIds.toolbar))

    // The graph is inflated by hand rather than from the layout, so its start destination can be
    // changed before the controller receives it.
    val navController = Navigation.findNavController(this, R.id.login_navigation_host)
    val navInflater = navController.navInflater
    val graph = navInflater.inflate(R.xml.login_navigation_graph) // res/xml: aapt v1 has no navigation resource type
    if (formMode != null) {
      setupFormNavigation(formMode, graph, navController)
    } else {
      setupLoginNavigation(graph, navController)
    }
  }

  private fun setupDrawer() {
    // The menu button toggles the drawer on the start edge.
    findViewById<ImageView>(ResourceIds.menuButton)
      .setOnClickListener {
        val drawerLayout = findViewById<DrawerLayout>(ResourceIds.drawerLayout)
        if (!drawerLayout.isDrawerOpen(Gravity.START)) {
          drawerLayout.openDrawer(Gravity.START)
        } else {
          drawerLayout.closeDrawer(Gravity.START)
        }
      }
    val drawerAdapter = DrawerAdapter(this, true)
    val listView: ListView = findViewById(ResourceIds.drawerList)
    listView.adapter = drawerAdapter
    // The item id is matched against string resource ids, and ids not listed do nothing. Each
    // branch closes the drawer before it opens the page.
    listView.onItemClickListener =
      AdapterView.OnItemClickListener { _: AdapterView<*>?, _: View?, _: Int, id: Long ->
        when (id.toInt()) {
          R.string.menu_about_us -> {
            findViewById<DrawerLayout>(ResourceIds.drawerLayout).closeDrawers()
            FaqTermsAboutActivity.launcher.startAboutUs(this)
          }
          R.string.menu_faq -> {
            findViewById<DrawerLayout>(ResourceIds.drawerLayout).closeDrawers()
            FaqTermsAboutActivity.launcher.startFaq(this)
          }
          R.string.menu_privacy_policy -> {
            findViewById<DrawerLayout>(ResourceIds.drawerLayout).closeDrawers()
            FaqTermsAboutActivity.launcher.startPrivacyPolicy(this)
          }
          R.string.menu_terms -> {
            findViewById<DrawerLayout>(ResourceIds.drawerLayout).closeDrawers()
            FaqTermsAboutActivity.launcher.startTerms(this)
          }
        }
      }
  }

  private fun registerObservers() {
    // Idle, Loading, Dismissed and Cancelled move between fragments in the host. The two login
    // results and EndSettingsFlow leave this screen, Opened works as a back step, and Closed
    // finishes.
    viewModel.eventLiveData.observe(this, EventObserver { destination ->
      if (destination == LoginState.Destination.Idle) {
        Navigation.findNavController(this, R.id.login_navigation_host)
          .navigate(R.id.navigateToOperatorCode)
      } else if (destination == LoginState.Destination.Loading) {
        Navigation.findNavController(this, R.id.login_navigation_host)
          .navigate(R.id.navigateToPasscode)
      } else if (destination == LoginState.Destination.Dismissed) {
        Navigation.findNavController(this, R.id.login_navigation_host)
          .navigate(R.id.navigateToFormName)
      } else if (destination is LoginState.Destination.Cancelled) {
        Navigation.findNavController(this, R.id.login_navigation_host)
          .navigate(R.id.navigateToFormDates)
      } else if (destination is LoginState.Destination.InspirationLogin) {
        InspirationsActivity.launcher.start(this, destination.referenceCode, destination.newlyLogged)
      } else if (destination is LoginState.Destination.ItineraryLogin) {
        finishWithItinerary(destination.itineraryId, destination.newlyLogged)
      } else if (destination is LoginState.Destination.EndSettingsFlow) {
        MainActivity.start(
          this,
          destination.itineraryId,
          false,
          false,
          true,
          destination.passcodeRequested
        )
      } else if (destination == LoginState.Destination.Opened) {
        // In required-personal-details mode, the back step goes to operator code entry, or
        // finishes when there is nothing before it. Every other case pops the navigation stack.
        if (intent.hasExtra(EXTRA_FORM_MODE) && intent.getShortExtra(
            EXTRA_FORM_MODE,
            -1
          ) == FormMode.REQUIRED_PERSONAL_DETAILS.value
        ) {
          // with a preset user id and no itinerary yet there is no operator code step to go back to
          if (!itineraryHolder.hasItinerary() && getString(R.string.hardcoded_user_id).isNotBlank()) {
            finish()
          } else {
            Navigation.findNavController(this, R.id.login_navigation_host)
              .navigate(R.id.navigateToOperatorCode)
          }
        } else {
          // navigateUp returns false when the stack is already at its root, so the activity
          // finishes instead.
          if (!Navigation.findNavController(this, R.id.login_navigation_host).navigateUp()) {
            finish()
          }
        }
      } else if (destination == LoginState.Destination.Closed) {
        finish()
      }
    })

    // Any state other than ShowProgress closes both dialogs, which includes an error alert that is
    // still showing.
    viewModel.loadingState.observe(this, {
      if (it is ProgressState.ShowProgress) {
        showLoadingDialog(getString(it.textRes))
      } else {
        dismissDialogs()
      }
    })

    viewModel.errorLiveData.observe(this, EventObserver {
      showErrorDialog(it)
    })

    // The emitted value is loaded into the background image, and a full-screen gradient is laid
    // over it as the foreground.
    viewModel.nameLiveData.observe(this, {
      Glide.with(this)
        .load(it)
        .into(findViewById<ImageView>(ResourceIds.backgroundImage))
      findViewById<ImageView>(ResourceIds.backgroundImage).foreground =
        ContextCompat.getDrawable(this, R.drawable.gradient_full_screen)
    })
  }

  private fun setupFormNavigation(
    formMode: FormMode,
    graph: NavGraph,
    navController: NavController
  ) {
    // Form screens show a back arrow from the start.
    if (supportActionBar != null) {
      ToolbarUtils.showBackNavigation(supportActionBar!!, findViewById(ResourceIds.toolbar), true)
    }

    // Dates mode opens on the dates form. The other three modes open on the name form.
    val destination = when (formMode) {
      FormMode.DATES -> R.id.formDatesFragment
      FormMode.DETAILS, FormMode.PASSCODE, FormMode.REQUIRED_PERSONAL_DETAILS -> R.id.formNameFragment
    }
    // This must be set before the graph is assigned below, because assigning the graph navigates
    // to its start destination.
    graph.startDestination = destination

    val navHost: NavHostFragment =
      supportFragmentManager.findFragmentById(ResourceIds.navHostContainer) as NavHostFragment

    // The listener is added before the graph is assigned, so the start destination also updates
    // the toolbar. Only the operator code screen depends on loginToNextItinerary.
    navHost.navController.addOnDestinationChangedListener { _, destination, _ ->
      if (destination.id == R.id.operatorCodeFragment) {
        updateToolbarForOperatorCode()
      } else {
        supportActionBar?.let {
          ToolbarUtils.showBackNavigation(it, findViewById(ResourceIds.toolbar), true)
        }
      }
    }
    navController.graph = graph
  }

  private fun setupLoginNavigation(
    graph: NavGraph,
    navController: NavController
  ) {
    val appName = ""
    if (appName.isNotEmpty()) {
      findViewById<TextView>(ResourceIds.headerText).text = appName
    } else {
      findViewById<TextView>(ResourceIds.headerText).visibility = View.GONE
    }

    // The drawer is set up only here, because only the full login flow uses the layout that
    // contains it.
    setupDrawer()

    // a preset user id without a loaded itinerary starts with the loader instead of the operator code
    val skipUserId =
      !itineraryHolder.hasItinerary() && getString(R.string.hardcoded_user_id).isNotBlank()
    val loadNewSkipUserId = resources.getBoolean(R.bool.load_new_skip_user_id)
    // For example, with a preset user id and no itinerary, or with the load-new flag set, the flow
    // opens on the loader. Otherwise it opens on operator code entry.
    graph.startDestination =
      if (skipUserId || loadNewSkipUserId) R.id.loaderFragment else R.id.operatorCodeFragment

    val navHost: NavHostFragment =
      supportFragmentManager.findFragmentById(ResourceIds.navHostContainer) as NavHostFragment

    // skipUserId is captured once at setup and not recomputed. With skipUserId, passcode entry
    // hides the back arrow, and the name form hides it only when the operator data is also
    // auto-login. The dates form changes the toolbar only in the skipUserId case and otherwise
    // keeps the previous state.
    navHost.navController.addOnDestinationChangedListener { _, destination, _ ->
      when (destination.id) {
        R.id.operatorCodeFragment -> updateToolbarForOperatorCode()
        R.id.passcodeFragment -> supportActionBar?.let {
          val toolbar: Toolbar = findViewById(ResourceIds.toolbar)
          if (skipUserId) {
            ToolbarUtils.hideBackNavigation(it, toolbar)
          } else {
            ToolbarUtils.showBackNavigation(it, toolbar)
          }
        }
        R.id.formNameFragment -> supportActionBar?.let {
          val toolbar: Toolbar = findViewById(ResourceIds.toolbar)
          if (skipUserId && viewModel.getOperatorData()?.isAutoLogin == true) {
            ToolbarUtils.hideBackNavigation(it, toolbar)
          } else {
            ToolbarUtils.showBackNavigation(it, toolbar, true)
          }
        }
        R.id.formDatesFragment -> supportActionBar?.let {
          if (skipUserId) {
            ToolbarUtils.showBackNavigation(it, findViewById(ResourceIds.toolbar), true)
          }
        }
      }
    }
    navController.graph = graph
  }

  /**
   * The back arrow appears only when the activity was opened to switch itinerary, because only
   * then is there a caller to return to.
   */
  private fun updateToolbarForOperatorCode() =
    supportActionBar?.let {
      val toolbar: Toolbar = findViewById(ResourceIds.toolbar)
      if (loginToNextItinerary) {
        ToolbarUtils.showBackNavigation(it, toolbar)
      } else {
        ToolbarUtils.hideBackNavigation(it, toolbar)
      }
    }

  private fun showErrorDialog(failure: LoginState.Failure) {
    LogUtils.logThrowable(failure.throwable)
    // The first matching branch wins, so the specific codes come before the range. For example,
    // 404 or 410 means not recognised, 406 means not ready, 503 falls into the backend-connection
    // range, and 200 gives the unknown API error.
    val (title: String?, message: String?) = when (failure.throwable) {
      is GalsatiaApiException -> {
        when (failure.throwable.status) {
          404, 410 -> Pair(
            null,
            resources.getString(R.string.error_itinerary_not_recognised)
          )
          406 -> Pair(null, resources.getString(R.string.error_itinerary_not_ready))
          in 300..599 -> Pair(
            null,
            resources.getString(R.string.error_backend_connection)
          )
          else -> Pair(null, resources.getString(R.string.error_api_unknown))
        }
      }
      is SocketTimeoutException -> Pair(
        null,
        resources.getString(R.string.error_backend_connection)
      )
      else -> if (NetworkMonitor.isConnectionError(failure.throwable)) {
        Pair(null, resources.getString(R.string.error_backend_connection))
      } else if (failure.throwable.message != null && failure.throwable.message == "write failed: ENOSPC (No space left on device)") {
        Pair(
          resources.getString(R.string.error_out_of_memory_title),
          resources.getString(R.string.error_out_of_memory_message)
        )
      } else {
        Pair(null, resources.getString(R.string.error_general_loading))
      }
    }

    // with a preset user id and no itinerary yet the user can retry the login
    val skipUserId =
      !itineraryHolder.hasItinerary() && getString(R.string.hardcoded_user_id).isNotBlank()

    // The dialog is stored so dismissDialogs can close it. With a preset user id, the button reads
    // "try again" and retries only for UnsuccessfulLogin using its reference code. In every other
    // case it just closes the dialog.
    alertDialog = AlertDialog.Builder(this)
      .setTitle(title)
      .setMessage(message)
      .setPositiveButton(if (skipUserId) R.string.try_again else R.string.ok) { _, _ ->
        if (skipUserId && failure is LoginState.Failure.UnsuccessfulLogin) {
          viewModel.retryLogin(failure.referenceCode)
        }
      }
      .show()
  }

  private fun showLoadingDialog(message: String) {
    // The previous progress dialog is closed before it is replaced. The later dismissDialogs call
    // also closes any error alert, and it leaves the new dialog alone because that dialog is not
    // showing yet.
    progressDialog?.dismiss()
    progressDialog = ProgressDialog(this, R.style.AppAlertDialogStyle)
    // Back presses and outside touches cannot cancel the dialog, so it closes only on a
    // loading-state change or on destroy.
    progressDialog!!.setCancelable(false)
    progressDialog!!.setCanceledOnTouchOutside(false)
    progressDialog!!.setMessageText(message)

    dismissDialogs()
    progressDialog!!.show()
  }

  /**
   * In next-itinerary mode, the id and first-load flag go back to the caller through
   * createItineraryIntent. Otherwise MainActivity is started. The activity finishes in both cases.
   */
  private fun finishWithItinerary(itineraryId: Long, firstLoad: Boolean) {
    if (loginToNextItinerary) {
      LogUtils.logInfo(
        LoginActivity::class.java,
        "load next itinerary $itineraryId and animate = $firstLoad"
      )
      setResult(Activity.RESULT_OK, createItineraryIntent(itineraryId, firstLoad))
    } else {
      LogUtils.logInfo(
        LoginActivity::class.java,
        "starting main activity for $itineraryId"
      )
      MainActivity.start(this, itineraryId, firstLoad)
    }
    finish()
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    // LiveData observers receive values only once the activity is started, and by then setupLayout
    // has already run later in this method.
    registerObservers()

    loginToNextItinerary = intent.getBooleanExtra(EXTRA_LOGIN_TO_NEXT_ITINERARY, false)

    var formMode: FormMode? = null
    // A form mode is used only when the extra is present, and any unknown short value falls back
    // to PASSCODE. Form mode skips loading the itinerary.
    if (intent.hasExtra(EXTRA_FORM_MODE)) {
      formMode = when (intent.getShortExtra(EXTRA_FORM_MODE, FormMode.PASSCODE.value)) {
        FormMode.DETAILS.value -> FormMode.DETAILS
        FormMode.DATES.value -> FormMode.DATES
        FormMode.REQUIRED_PERSONAL_DETAILS.value -> FormMode.REQUIRED_PERSONAL_DETAILS
        else -> FormMode.PASSCODE
      }
      loadFormState(savedInstanceState, formMode, intent.getStringExtra(EXTRA_TIMEZONE_ID))
    } else {
      loadItinerary(
        savedInstanceState,
        resources.getBoolean(R.bool.load_new_skip_user_id)
      )
    }

    setupLayout(formMode)
  }

  override fun onDestroy() {
    super.onDestroy()

    // Dialogs are closed here so they do not outlive the activity's window.
    dismissDialogs()
  }

  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    // The home button acts as back only in next-itinerary mode, which matches where
    // updateToolbarForOperatorCode shows the arrow.
    return if (item.itemId == android.R.id.home && loginToNextItinerary) {
      onBackPressed()
      true
    } else {
      super.onOptionsItemSelected(item)
    }
  }

  override fun onResume() {
    super.onResume()

    viewModel.trackScreenView(
      R.string.ga_event_category_screen_view,
      R.string.ga_login_activity_name
    )
  }

  override fun onSaveInstanceState(outState: Bundle) {
    super.onSaveInstanceState(outState)

    // loadItinerary and loadFormState read these values back. A missing name or email is stored as
    // null, and loadFormState treats that as having no pair.
    outState.putParcelable(OPERATOR_DATA_KEY, viewModel.getOperatorData())
    outState.putString(PASSCODE_USED_KEY, viewModel.getReferenceNumber())
    outState.putBoolean(LOGIN_PROCESS_STARTED_KEY, viewModel.hasStartedLoggingIn())
    outState.putString(FORM_NAME_KEY, viewModel.getNameAndEmail()?.first)
    outState.putString(FORM_EMAIL_KEY, viewModel.getNameAndEmail()?.second)
  }

  companion object {
    private const val OPERATOR_DATA_KEY = "OPERATOR_DATA_KEY"
    private const val PASSCODE_USED_KEY = "PASSCODE_USED_KEY"
    private const val LOGIN_PROCESS_STARTED_KEY = "LOGIN_PROCESS_STARTED_KEY"
    private const val FORM_NAME_KEY = "FORM_NAME_KEY"
    private const val FORM_EMAIL_KEY = "FORM_EMAIL_KEY"
    private const val EXTRA_FORM_MODE = "FORM_MODE"
    private const val EXTRA_TIMEZONE_ID = "TIMEZONE_ID"
    private const val EXTRA_LOGIN_TO_NEXT_ITINERARY = "EXTRA_LOGIN_TO_NEXT_ITINERARY"
    private const val EXTRA_ITINERARY_ID = "EXTRA_ITINERARY_ID"
    private const val EXTRA_FIRST_LOAD = "EXTRA_FIRST_LOAD"
    private const val IS_INSPIRATION = "IS_INSPIRATION"
    private const val INSP_REF_CODE = "INSP_REF_CODE"
    private const val LOGIN_REQUEST_CODE = 415

    fun getItineraryId(intent: Intent): Long {
      // Returns -1 when the result carries no itinerary id.
      return intent.getLongExtra(EXTRA_ITINERARY_ID, -1)
    }

    fun getInspirationRefCode(intent: Intent): String? {
      return intent.getStringExtra(INSP_REF_CODE)
    }

    fun isInspiration(intent: Intent): Boolean {
      return intent.getBooleanExtra(IS_INSPIRATION, false)
    }

    /**
     * getItineraryId, isFirstLoad and isInspiration read this result. An IS_INSPIRATION value of
     * false tells it apart from createInspirationIntent.
     */
    fun createItineraryIntent(itineraryId: Long, firstLoad: Boolean): Intent {
      return Intent()
        .apply {
          putExtra(EXTRA_ITINERARY_ID, itineraryId)
          putExtra(EXTRA_FIRST_LOAD, firstLoad)
          putExtra(IS_INSPIRATION, false)
        }
    }

    fun createInspirationIntent(inspirationRefCode: String): Intent {
      return Intent()
        .apply {
          putExtra(INSP_REF_CODE, inspirationRefCode)
          putExtra(IS_INSPIRATION, true)
        }
    }

    fun isFirstLoad(intent: Intent): Boolean {
      return intent.getBooleanExtra(EXTRA_FIRST_LOAD, false)
    }

    fun start(activity: Activity) {
      // The new task replaces any activities already in the task, so sign-in becomes the only
      // screen.
      val intent = Intent(activity, LoginActivity::class.java).apply {
        flags =
          Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
      }
      activity.startActivity(intent)
    }

    fun startForResult(activity: Activity, loginToNextItinerary: Boolean) {
      // When the flag is true, the result comes back through finishWithItinerary.
      val intent = Intent(activity, LoginActivity::class.java).apply {
        putExtra(EXTRA_LOGIN_TO_NEXT_ITINERARY, loginToNextItinerary)
      }
      activity.startActivityForResult(intent, LOGIN_REQUEST_CODE)
    }

    fun startForm(activity: Activity, formMode: FormMode, timezoneId: String?) =
      startWithFormMode(activity, formMode, timezoneId)

    fun startWithFormMode(
      activity: Activity,
      formMode: FormMode,
      timezoneId: String?
    ) {
      // The form mode is sent as its short value for getShortExtra in onCreate, and the timezone
      // goes to loadFormState.
      val intent = Intent(activity, LoginActivity::class.java).apply {
        putExtra(EXTRA_FORM_MODE, formMode.value)
        putExtra(EXTRA_TIMEZONE_ID, timezoneId)
      }
      activity.startActivity(intent)
    }
  }
}

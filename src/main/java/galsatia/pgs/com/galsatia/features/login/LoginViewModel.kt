package galsatia.pgs.com.galsatia.features.login

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.booking.Booking
import app.entity.DbUserData
import app.itinerary3.Event
import app.itinerary3.SchedulerPair
import app.itinerary4.LookupResult
import app.itinerary4.SettingsFlowData
import app.sync.PreviousEntry
import galsatia.pgs.com.galsatia.components.network.retrofit.GalsatiaApiException
import galsatia.pgs.com.galsatia.components.repository.LoginManager
import galsatia.pgs.com.galsatia.model.Itinerary
import galsatia.pgs.com.galsatia.utils.logs.LogUtils
import injection.FormData
import injection.LoginState
import injection.ProgressState
import injection.toOperatorData
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import javax.inject.Inject

/**
 * State of the sign-in flow shared by LoginActivity and its pages (operator code, passcode, name
 * and e-mail, stay dates); all server and database work goes through [LoginManager].
 *
 * Without a form mode it runs the login: operator code → passcode → itinerary or inspiration (a
 * STAY guest without a passcode goes through the name and dates pages to request one). With a form
 * mode it edits the booking of the open itinerary (Settings, or the required details after start).
 */
class LoginViewModel @Inject constructor(
    private val schedulers: SchedulerPair,
    private val loginManager: LoginManager
) : ViewModel() {

    private val disposables = CompositeDisposable()
    private var loginDisposable: Disposable? = null

    private val events = MutableLiveData<Event<LoginState.Destination>>()
    private val errors = MutableLiveData<Event<LoginState.Failure>>()
    private val progress = MutableLiveData<ProgressState>(ProgressState.HideProgress)
    private val backgroundImage = MutableLiveData<String>()
    private val logoImage = MutableLiveData<String>()
    private val bookingAndItinerary = MutableLiveData<Pair<Booking, Itinerary>>()

    /** Navigation steps (one-shot). */
    val eventLiveData: LiveData<Event<LoginState.Destination>> get() = events

    /** Failures to show in a dialog (one-shot). */
    val errorLiveData: LiveData<Event<LoginState.Failure>> get() = errors

    val loadingState: LiveData<ProgressState> get() = progress

    /** Background image (local path) of the open itinerary, behind the activity. */
    val nameLiveData: LiveData<String> get() = backgroundImage

    /** Logo image (local path) of the open itinerary, shown on the form pages. */
    val emailLiveData: LiveData<String> get() = logoImage

    /** Booking of the open itinerary with the itinerary, to prefill the forms. */
    val itineraryLiveData: LiveData<Pair<Booking, Itinerary>> get() = bookingAndItinerary

    var operatorData: OperatorData? = null
        private set

    /** Null while signing in; the form being edited otherwise. */
    var formMode: FormMode? = null
        private set

    /** True when the forms edit an itinerary that is already open. */
    var itineraryOpen = false
        private set

    /** Zone of the itinerary the dates are entered in. */
    var timeZone: DateTimeZone = DateTimeZone.getDefault()
        private set

    var itinerary: Itinerary? = null
        private set

    private var referenceNumber: String? = null
    private var loginStarted = false
    private var autoLogin = false
    private var nameAndEmail: Pair<String, String>? = null
    private var booking: Booking? = null
    /** The passcode request sent on the dates page of this sign-in, if any. */
    private var passcodeRequest: FormData? = null

    @JvmName("currentOperatorData")
    fun getOperatorData(): OperatorData? = operatorData

    fun getReferenceNumber(): String? = referenceNumber

    fun hasStartedLoggingIn(): Boolean = loginStarted

    fun getNameAndEmail(): Pair<String, String>? = nameAndEmail

    /** Sign-in set-up (no form mode); the arguments restore a recreated screen. */
    fun updateOperator(
        operatorData: OperatorData? = null,
        referenceNumber: String? = null,
        loginStarted: Boolean = false,
        autoLogin: Boolean = false
    ) {
        this.formMode = null
        this.itineraryOpen = false
        this.operatorData = operatorData
        this.referenceNumber = referenceNumber
        this.loginStarted = loginStarted
        this.autoLogin = autoLogin
    }

    /** Form set-up for the open itinerary; [nameAndEmail] restores a recreated screen. */
    fun loadForm(formMode: FormMode, nameAndEmail: Pair<String, String>?, timezoneId: String?) {
        this.formMode = formMode
        this.itineraryOpen = true
        this.nameAndEmail = nameAndEmail
        timezoneId?.let { id ->
            timeZone = try {
                DateTimeZone.forID(id)
            } catch (e: IllegalArgumentException) {
                LogUtils.logThrowable(e)
                DateTimeZone.getDefault()
            }
        }
        disposables.add(loginManager.loadLocalItinerary()
            .subscribeOn(schedulers.io)
            .observeOn(schedulers.main)
            .subscribe(::onLocalItineraryLoaded) { LogUtils.logThrowable(it) })
    }

    private fun onLocalItineraryLoaded(data: SettingsFlowData) {
        itinerary = data.itinerary
        referenceNumber = data.itinerary.refNumber
        if (timeZone == DateTimeZone.getDefault()) {
            data.itinerary.timeZoneId?.let { id ->
                try {
                    timeZone = DateTimeZone.forID(id)
                } catch (e: IllegalArgumentException) {
                    LogUtils.logThrowable(e)
                }
            }
        }
        data.backgroundPath?.let { backgroundImage.value = it }
        data.logoPath?.let { logoImage.value = it }
        val stored = data.userData ?: Booking(null, null, null, null, false, false)
        booking = stored
        // A restored name and e-mail win over the stored ones.
        val shown = nameAndEmail?.let { stored.copy(name = it.first, email = it.second) } ?: stored
        bookingAndItinerary.value = shown to data.itinerary
    }

    /** Operator-code step: looks the operator up, then goes on to the passcode. */
    fun loadUserId(operatorCode: String) = lookUpOperator(operatorCode, autoLogin)

    /** Operator-code step of the preset-id variant: logs in at once when the operator allows it. */
    fun loadUserIdOption(operatorCode: String) = lookUpOperator(operatorCode, true)

    private fun lookUpOperator(operatorCode: String, allowAutoLogin: Boolean) {
        progress.value = ProgressState.ShowProgress()
        disposables.add(loginManager.getOperatorType(operatorCode)
            .map { it.toOperatorData(operatorCode) }
            .subscribeOn(schedulers.io)
            .observeOn(schedulers.main)
            .subscribe({ data ->
                progress.value = ProgressState.HideProgress
                operatorData = data
                val passcode = data.defaultPasscode
                if (allowAutoLogin && data.autoLogin && !passcode.isNullOrBlank()) {
                    submitPasscode(passcode)
                } else {
                    events.value = Event(LoginState.Destination.Loading)
                }
            }, { error ->
                progress.value = ProgressState.HideProgress
                errors.value = Event(LoginState.Failure.Other(error, operatorCode))
            }))
    }

    /**
     * Passcode step: a passcode logs in with "operatorCode-passcode"; null (Skip, STAY only) goes to
     * the name and dates pages to request a passcode.
     */
    fun submitPasscode(passcode: String?) {
        if (passcode == null) {
            events.value = Event(LoginState.Destination.Dismissed)
            return
        }
        val operatorCode = operatorData?.code ?: return
        login("$operatorCode-$passcode")
    }

    /** Tries the same reference again (error dialog of the preset-id variant). */
    fun retryLogin(referenceCode: String) = login(referenceCode)

    private fun login(reference: String) {
        referenceNumber = reference
        loginStarted = true
        loginDisposable?.dispose()
        progress.value = ProgressState.ShowProgress()
        loginDisposable = loginManager.login(reference)
            .firstOrError()
            .flatMap { saveStayBooking(it) }
            .subscribeOn(schedulers.io)
            .observeOn(schedulers.main)
            .subscribe({ result ->
                progress.value = ProgressState.HideProgress
                loginStarted = false
                onLoginResult(reference, result)
            }, { error ->
                progress.value = ProgressState.HideProgress
                loginStarted = false
                errors.value = Event(LoginState.Failure.UnsuccessfulLogin(error, reference))
            })
    }

    /** A signed-in stay keeps the guest's booking: what the form pages of this sign-in collected. */
    private fun saveStayBooking(result: LookupResult): Single<LookupResult> {
        val stay = (result as? LookupResult.ItineraryResult)?.itinerary?.takeIf { it.isStay } ?: return Single.just(result)
        val request = passcodeRequest
        return loginManager.saveNewUser(
            DbUserData(stay.id, nameAndEmail?.first, nameAndEmail?.second,
                request?.startDate?.millis, request?.endDate?.millis, request != null)
        ).map { result }
    }

    private fun onLoginResult(reference: String, result: LookupResult) {
        when (result) {
            is LookupResult.ItineraryResult -> events.value =
                Event(LoginState.Destination.ItineraryLogin(result.itinerary.id.toLong(), result.newlyLogged))
            is LookupResult.InspirationResult -> events.value =
                Event(LoginState.Destination.InspirationLogin(result.inspiration.referenceCode, result.newlyLogged))
            is LookupResult.NotFound -> errors.value = Event(
                LoginState.Failure.UnsuccessfulLogin(GalsatiaApiException("Reference not found", 404), reference)
            )
        }
    }

    /** Name page: keeps the name and e-mail; the dates page follows, except for the required details. */
    fun updateNameAndEmail(nameAndEmail: Pair<String, String>) {
        this.nameAndEmail = nameAndEmail
        if (formMode == FormMode.REQUIRED_PERSONAL_DETAILS) {
            val form = formData(nameAndEmail, booking?.startDate?.let { DateTime(it, timeZone) },
                booking?.endDate?.let { DateTime(it, timeZone) })
            val reference = referenceNumber ?: itinerary?.refNumber ?: return
            submitForm(
                loginManager.confirmUserDownload(reference, form)
                    .andThen(loginManager.saveFormData(form, false)),
                passcodeRequested = false
            )
        } else {
            events.value = Event(LoginState.Destination.Cancelled)
        }
    }

    /** Dates page: [range] is null when no dates were picked (or Skip without a mode). */
    fun submitWithDates(range: Pair<DateTime, DateTime>?) {
        val form = formData(nameAndEmail, range?.first, range?.second)
        when (formMode) {
            // Sign-in without a passcode: ask the operator for one, then back to the passcode page.
            null -> {
                progress.value = ProgressState.ShowProgress()
                disposables.add(loginManager.requestPasscode(form)
                    .subscribeOn(schedulers.io)
                    .observeOn(schedulers.main)
                    .subscribe({
                        progress.value = ProgressState.HideProgress
                        passcodeRequest = form
                        events.value = Event(LoginState.Destination.Loading)
                    }, { error ->
                        progress.value = ProgressState.HideProgress
                        errors.value = Event(LoginState.Failure.Other(error, referenceNumber))
                    }))
            }
            FormMode.PASSCODE -> submitForm(
                loginManager.requestPasscode(form).andThen(loginManager.saveFormData(form, true)),
                passcodeRequested = true
            )
            FormMode.DETAILS, FormMode.DATES, FormMode.REQUIRED_PERSONAL_DETAILS -> {
                val reference = referenceNumber ?: itinerary?.refNumber
                val old = booking
                val update = if (reference != null && old != null && reference.contains("-")) {
                    val oldForm = FormData(
                        old.name ?: "", old.email ?: "",
                        old.startDate?.let { DateTime(it, timeZone) },
                        old.endDate?.let { DateTime(it, timeZone) },
                        form.operatorCode
                    )
                    loginManager.updateUserDetails(reference, oldForm, form)
                } else {
                    Completable.complete()
                }
                submitForm(update.andThen(loginManager.saveFormData(form, false)), passcodeRequested = false)
            }
        }
    }

    private fun submitForm(work: Completable, passcodeRequested: Boolean) {
        progress.value = ProgressState.ShowProgress()
        disposables.add(work
            .subscribeOn(schedulers.io)
            .observeOn(schedulers.main)
            .subscribe({
                progress.value = ProgressState.HideProgress
                val id = itinerary?.id?.toLong()
                events.value = Event(
                    if (id != null) LoginState.Destination.EndSettingsFlow(id, passcodeRequested)
                    else LoginState.Destination.Closed
                )
            }, { error ->
                progress.value = ProgressState.HideProgress
                errors.value = Event(LoginState.Failure.Other(error, referenceNumber))
            }))
    }

    private fun formData(nameAndEmail: Pair<String, String>?, start: DateTime?, end: DateTime?) = FormData(
        name = nameAndEmail?.first ?: booking?.name ?: "",
        email = nameAndEmail?.second ?: booking?.email ?: "",
        startDate = start,
        endDate = end,
        operatorCode = operatorData?.code ?: itinerary?.operatorCode ?: ""
    )

    /** Skip on the name page: leaves the form without sending anything. */
    fun emitFinishForm() {
        events.value = Event(
            if (formMode == null) LoginState.Destination.Loading else LoginState.Destination.Opened
        )
    }

    /** Back on the operator-code page: leaves the sign-in. */
    fun emitRemovalEvent() {
        events.value = Event(LoginState.Destination.Closed)
    }

    /**
     * Back on the name page. The required details cannot be left unanswered: the itinerary is
     * removed and the previously used trip (if any) opens; otherwise the previous page shows.
     */
    fun loadRemovalStatus() {
        if (formMode != FormMode.REQUIRED_PERSONAL_DETAILS) {
            events.value = Event(LoginState.Destination.Opened)
            return
        }
        disposables.add(loginManager.observeItineraryChanges()
            .subscribeOn(schedulers.io)
            .observeOn(schedulers.main)
            .subscribe({ entry ->
                events.value = Event(
                    when (entry) {
                        is PreviousEntry.PreviousEntryIsItinerary ->
                            LoginState.Destination.ItineraryLogin(entry.itineraryId, false)
                        is PreviousEntry.PreviousEntryIsInspiration ->
                            LoginState.Destination.InspirationLogin(entry.refCode, false)
                        else -> LoginState.Destination.Opened
                    }
                )
            }, { error ->
                LogUtils.logThrowable(error)
                events.value = Event(LoginState.Destination.Opened)
            }))
    }

    fun trackScreenView(categoryRes: Int, screenNameRes: Int) {
        loginManager.trackLoginEvent(categoryRes, screenNameRes) { it.name ?: "" }
    }

    override fun onCleared() {
        super.onCleared()
        loginDisposable?.dispose()
        disposables.dispose()
    }
}

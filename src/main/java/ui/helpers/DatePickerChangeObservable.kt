/*
 * Turns a DatePicker's date changes into an RxJava stream. Each subscription initializes the
 * picker with the given start date and installs a new listener, replacing any earlier one. That
 * listener emits one event per change; the stream never completes or errors.
 */
package ui.helpers

import android.widget.DatePicker
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.MainThreadDisposable

class DatePickerChangeObservable(
        val datePicker: DatePicker,
        val initialYear: Int,
        val initialMonth: Int,
        val initialDay: Int)
    : Observable<DatePickerChangeEvent>() {

    override fun subscribeActual(observer: Observer<in DatePickerChangeEvent>) {
        val listener = DatePickerListener(observer)
        observer.onSubscribe(listener)
        datePicker.init(initialYear, initialMonth, initialDay, listener)
    }

    class DatePickerListener(
            val observer: Observer<in DatePickerChangeEvent>
    ) : MainThreadDisposable(), DatePicker.OnDateChangedListener {
        // Nothing to release when disposed.
        override fun onDispose() {

        }

        override fun onDateChanged(datePicker: DatePicker, year: Int, monthOfYear: Int, dayOfMonth: Int) {
            // Disposal does not detach the listener from the picker, so this check is what stops
            // emissions afterwards.
            if (!isDisposed) {
                observer.onNext(DatePickerChangeEvent(year, monthOfYear, dayOfMonth))
            }
        }
    }
}

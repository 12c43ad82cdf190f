package ui.helpers

import android.widget.DatePicker
import r9.m_2
import r9.r_2
import s9.a_2

class DatePickerChangeObservable(
        val datePicker: DatePicker,
        val initialYear: Int,
        val initialMonth: Int,
        val initialDay: Int)
    : m_2<DatePickerChangeEvent>() {

    override fun subscribeActual(observer: r_2<in DatePickerChangeEvent>) {
        val listener = DatePickerListener(observer)
        // The observer receives its disposable before the listener is attached to the picker.
        observer.onSubscribe(listener)
        datePicker.init(initialYear, initialMonth, initialDay, listener)
    }

    class DatePickerListener(
            val observer: r_2<in DatePickerChangeEvent>
    ) : a_2(), DatePicker.OnDateChangedListener {
        // Nothing to release when disposed.
        override fun a() {

        }

        override fun onDateChanged(datePicker: DatePicker, year: Int, monthOfYear: Int, dayOfMonth: Int) {
            // The values are passed through unchanged, so the month stays zero-based.
            observer.onNext(DatePickerChangeEvent(year, monthOfYear, dayOfMonth))
        }
    }
}

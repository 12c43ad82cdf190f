/*
 * Shows a date and a day label with left and right arrow buttons for stepping between days. The
 * binding is inflated at construction. From then on, setters or their property forms write text,
 * arrow visibility and click handlers straight into the bound views. ArrowMode converts to and
 * from the journal item's arrow mode. The companion computes a mode from a list size and a
 * position.
 */
package galsatia.pgs.com.galsatia.features.journals.view.custom

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import app.binding.DayIndicatorBinding
import ui.helpers.hideArrows
import ui.helpers.showView
import galsatia.pgs.com.galsatia.features.journals.view.model.JournalItem

class DayIndicatorView : FrameLayout {

    private lateinit var binding: DayIndicatorBinding

    enum class ArrowMode {
        MODE_LEFT_DISABLED,
        MODE_RIGHT_DISABLED,
        MODE_BOTH_DISABLED,
        MODE_BOTH_ENABLED,
        MODE_HIDDEN;

        companion object {
            /**
             * Covers the four journal modes and never yields MODE_HIDDEN.
             */
            fun fromJournalArrowMode(mode: JournalItem.ArrowMode): ArrowMode {
                return when (mode) {
                    JournalItem.ArrowMode.MODE_RIGHT_DISABLED -> ArrowMode.MODE_RIGHT_DISABLED
                    JournalItem.ArrowMode.MODE_LEFT_DISABLED -> ArrowMode.MODE_LEFT_DISABLED
                    JournalItem.ArrowMode.MODE_BOTH_DISABLED -> ArrowMode.MODE_BOTH_DISABLED
                    JournalItem.ArrowMode.MODE_BOTH_ENABLED -> ArrowMode.MODE_BOTH_ENABLED
                }
            }
        }

        /** The journal list's form of this mode (names the view model and list use). */
        val mode: JournalItem.ArrowMode get() = toJournalArrowMode()
        val value: JournalItem.ArrowMode get() = toJournalArrowMode()

        /**
         * MODE_HIDDEN has no journal counterpart and becomes MODE_BOTH_DISABLED, so converting
         * back gives MODE_BOTH_DISABLED rather than MODE_HIDDEN.
         */
        fun toJournalArrowMode(): JournalItem.ArrowMode {
            return when (this) {
                MODE_BOTH_DISABLED -> JournalItem.ArrowMode.MODE_BOTH_DISABLED
                MODE_LEFT_DISABLED -> JournalItem.ArrowMode.MODE_LEFT_DISABLED
                MODE_RIGHT_DISABLED -> JournalItem.ArrowMode.MODE_RIGHT_DISABLED
                MODE_BOTH_ENABLED -> JournalItem.ArrowMode.MODE_BOTH_ENABLED
                // hidden arrows are stored as both disabled
                MODE_HIDDEN -> JournalItem.ArrowMode.MODE_BOTH_DISABLED
            }
        }
    }

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0) {}
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        bindViews(context)
    }

    private fun showView(view: View) = view.showView()

    private fun bindViews(context: Context) {
        // Inflates the layout with this view as parent. Every setter reads binding, which is ready
        // once a constructor returns.
        binding = DayIndicatorBinding.inflate(LayoutInflater.from(context), this)
    }

    fun applyArrowMode(arrowMode: ArrowMode) {
        setArrowMode(arrowMode)
    }

    fun setArrowMode(mode: ArrowMode?) {
        when (mode) {
            // Null, hidden and both-disabled modes make both arrows INVISIBLE, which keeps their
            // space in the layout, unlike GONE.
            ArrowMode.MODE_BOTH_DISABLED, ArrowMode.MODE_HIDDEN, null -> {
                binding.dayIndicatorLeftArrow.visibility = View.INVISIBLE
                binding.dayIndicatorRightArrow.visibility = View.INVISIBLE
            }
            ArrowMode.MODE_LEFT_DISABLED -> {
                binding.dayIndicatorLeftArrow.visibility = View.INVISIBLE
                showView(binding.dayIndicatorRightArrow)
            }
            ArrowMode.MODE_RIGHT_DISABLED -> {
                showView(binding.dayIndicatorLeftArrow)
                binding.dayIndicatorRightArrow.visibility = View.INVISIBLE
            }
            ArrowMode.MODE_BOTH_ENABLED -> {
                showView(binding.dayIndicatorLeftArrow)
                showView(binding.dayIndicatorRightArrow)
            }
        }
        hideArrows(binding.dayIndicatorLeftArrow, binding.dayIndicatorRightArrow, true)
    }

    // Property forms of the setters, as the journal list uses them.
    var dateText: CharSequence?
        get() = binding.dayIndicatorDate.text
        @JvmName("dateTextValue") set(value) = setDateText(value)
    var dayText: CharSequence?
        get() = binding.dayIndicatorDay.text
        @JvmName("dayTextValue") set(value) = setDayText(value)
    var arrowMode: ArrowMode? = null
        /**
         * Stores the mode and applies it at once. Reading returns the last value set here, not
         * modes passed to setArrowMode directly.
         */
        @JvmName("arrowModeValue") set(value) { field = value; setArrowMode(value) }
    var leftArrowClickListener: () -> Unit = {}
        set(value) { field = value; setLeftArrowClickListener { value() } }
    var rightArrowClickListener: () -> Unit = {}
        set(value) { field = value; setRightArrowClickListener { value() } }

    fun setDateText(sequence: CharSequence?) {
        binding.dayIndicatorDate.text = sequence
    }

    fun setDayText(sequence: CharSequence?) {
        binding.dayIndicatorDay.text = sequence
    }

    fun setLeftArrowClickListener(onClickListener: OnClickListener) {
        binding.dayIndicatorLeftButton.setOnClickListener(onClickListener)
    }

    fun setRightArrowClickListener(onClickListener: OnClickListener) {
        binding.dayIndicatorRightButton.setOnClickListener(onClickListener)
    }

    companion object {
        fun arrowModeFor(amount: Int, index: Int): ArrowMode = arrowMode(amount, index)

        /**
         * Passes hiddenOnly as false, so a single entry gives MODE_BOTH_DISABLED.
         */
        fun arrowMode(amount: Int, index: Int): ArrowMode {
            return arrowModeWithVisibility(amount, index, false)
        }

        /**
         * Maps a position in a list of amount entries to arrows: the left arrow is off at the
         * first entry and the right arrow is off at the last. For amount 3, index 0 gives
         * MODE_LEFT_DISABLED, index 1 gives MODE_BOTH_ENABLED and index 2 gives
         * MODE_RIGHT_DISABLED.
         */
        fun arrowModeWithVisibility(amount: Int, index: Int, hiddenOnly: Boolean): ArrowMode {
            // Zero entries have no valid mode, so this throws IllegalStateException.
            if (amount == 0) {
                throw IllegalStateException("Cant detect arrow mode for 0")
            }
            // For a single entry, hiddenOnly picks MODE_HIDDEN over MODE_BOTH_DISABLED.
            return if (index == 0 && amount == 1) {
                if (hiddenOnly) ArrowMode.MODE_HIDDEN else ArrowMode.MODE_BOTH_DISABLED
            } else if (index != 0 || amount == index + 1) {
                // This branch is reached only when index is not 0, because index 0 with amount 1
                // is handled above. There is no range check, so index 5 of amount 3 gives
                // MODE_BOTH_ENABLED.
                if (index != 0 && index + 1 == amount) {
                    ArrowMode.MODE_RIGHT_DISABLED
                } else {
                    ArrowMode.MODE_BOTH_ENABLED
                }
            } else {
                // Reached for index 0 with more than one entry. A negative amount also lands here.
                ArrowMode.MODE_LEFT_DISABLED
            }
        }
    }
}

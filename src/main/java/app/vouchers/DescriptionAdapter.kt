/*
 * Single-row adapter that shows a voucher's description. setData stores the item and refreshes the
 * list, and the row hides its text view when the description is empty.
 */
package app.vouchers

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.binding.DescriptionItemBinding
import app.itinerary2.VoucherItem

class DescriptionAdapter : RecyclerView.Adapter<DescriptionAdapter.DescriptionViewHolder>() {
    /**
     * Null until setData is called. bind then does nothing, so the row keeps its inflated state.
     */
    private var data: VoucherItem? = null
    /**
     * Overwritten on every onCreateViewHolder call; each holder uses its own binding.
     */
    private lateinit var binding: DescriptionItemBinding

    override fun onBindViewHolder(holder: DescriptionViewHolder, position: Int) {
        holder.bind(data)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DescriptionViewHolder {
        binding = DescriptionItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return DescriptionViewHolder(binding)
    }

    fun setData(data: VoucherItem) {
        this.data = data
        notifyDataSetChanged()
    }

    /**
     * Always exactly one row, even before any data is set.
     */
    override fun getItemCount(): Int = 1

    inner class DescriptionViewHolder(val binding: DescriptionItemBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(item: VoucherItem?) {
            item?.run {
                if (description.isEmpty()) {
                    binding.description.visibility = View.GONE
                } else {
                    binding.description.visibility = View.VISIBLE
                    binding.description.text = description
                }
            }
        }
    }
}

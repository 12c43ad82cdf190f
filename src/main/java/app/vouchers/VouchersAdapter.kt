/*
 * Lists vouchers. setVouchers replaces the contents and redraws the whole list. Each row shows the
 * title, the description and, when present, an image loaded from a local file. Tapping a row asks
 * the view model to load that voucher's assets.
 */
package app.vouchers

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.binding.VoucherItemBinding
import app.itinerary2.VoucherItem
import com.bumptech.glide.Glide
import java.io.File
import galsatia.pgs.com.galsatia.features.directories.vouchers.model.VouchersListViewModel
import galsatia.pgs.com.galsatia.utils.logs.LogUtils

class VouchersAdapter(private val viewModel: VouchersListViewModel)
    : RecyclerView.Adapter<VouchersAdapter.VoucherViewHolder>() {
    private lateinit var binding: VoucherItemBinding
    /**
     * The adapter keeps its own list, so later changes to the list passed into setVouchers are not
     * reflected until it is called again.
     */
    private val vouchers = mutableListOf<VoucherItem>()

    override fun onBindViewHolder(holder: VoucherViewHolder, position: Int) {
        holder.bind(vouchers[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VoucherViewHolder {
        binding = VoucherItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return VoucherViewHolder(binding)
    }

    fun setVouchers(vouchers: List<VoucherItem>) {
        this.vouchers.clear()
        this.vouchers.addAll(vouchers)
        notifyDataSetChanged()
    }
    override fun getItemCount(): Int = vouchers.size



    inner class VoucherViewHolder(val binding: VoucherItemBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(item: VoucherItem) {
            with(itemView) {
                binding.title.text = item.title
                binding.description.text = item.description
                LogUtils.logInfoGeneral("VOUCHER: $item")

                // Rows are recycled, so the else branch cancels any pending Glide load and clears
                // the image. Otherwise a previous voucher's picture could remain or arrive late.
                if (item.hasImage) {
                    Glide.with(context).load(File(item.imagePath)).centerCrop().into(binding.image)
                } else {
                    Glide.with(context).clear(binding.image)
                    binding.image.setImageDrawable(null)
                }

                // Reassigned on every bind, so a recycled row always acts on the item it currently
                // shows.
                setOnClickListener {
                    viewModel.loadVoucherAssets(item)
                }
            }
        }

    }
}

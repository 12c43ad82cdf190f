/*
 * Backs a single-choice list of clients, with each row showing the client's name and a radio
 * button. The radio button is checked only on the row whose index matches the stored selection,
 * and getSelectedClient reads the client at that index.
 */
package app.adapters

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.RadioButton
import android.widget.TextView
import com.appex.oliverstravels.R
import galsatia.pgs.com.galsatia.model.Client

class ClientsListAdapter(clients: List<Client>, activity: Activity) : BaseAdapter() {
	/**
	 * The cast throws ClassCastException unless the list passed in is an ArrayList at runtime.
	 */
	var clients = clients as ArrayList
	val layoutInflater: LayoutInflater = activity.layoutInflater
	/**
	 * A value of -1 means nothing is selected yet.
	 */
	private var selectedItemPosition: Int = -1

	fun getSelectedClient(): Client {
		// This throws if it is called while the selection is still -1 or after the list has shrunk
		// below the index.
		return clients[selectedItemPosition]
	}

	fun selectedClient() = getSelectedClient()

	fun setSelected(position: Int) = setSelectedItemPosition(position)

	fun setSelectedItemPosition(selectedItemPosition: Int) {
		// Changing the selection does not refresh any rows; the radio buttons only change when
		// getView runs again.
		this.selectedItemPosition = selectedItemPosition
	}

	override fun getCount(): Int {
		return clients.size
	}

	override fun getItem(position: Int): Any {
		return clients[position]
	}

	override fun getItemId(position: Int): Long {
		return position.toLong()
	}

	override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
		var view: View
		val holder: Holder
		// New rows store their Holder in the view tag, so recycled rows skip the findViewById
		// lookups.
		if (convertView == null) {
			holder = Holder()
			view = layoutInflater.inflate(R.layout.dialog_clients_list_item, parent, false)
			view.tag = holder
			holder.radioButton = view.findViewById(R.id.radioButton)
			holder.textView = view.findViewById(R.id.textView)
		} else {
			view = convertView
			holder = convertView.tag as Holder
		}
		val client = getItem(position) as Client
		holder.textView.text = client.name
		holder.radioButton.isChecked = position == selectedItemPosition
		return view
	}

	class Holder {
		lateinit var radioButton: RadioButton
		lateinit var textView: TextView
	}
}

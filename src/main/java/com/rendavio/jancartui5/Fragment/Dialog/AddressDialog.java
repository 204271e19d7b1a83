/*
 * Lists the given addresses as one text row each in a plain list and reports the tapped one to the
 * listener. The rows are built in the same order as addresses, so the click handler maps a row's
 * position straight back to its JCAddress. When the listener is null, a tap does nothing.
 */
package com.rendavio.jancartui5.Fragment.Dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.rendavio.jancartapi.Model.JCAddress;
import com.siusiustyle.doughnutofficial.R;

import java.util.ArrayList;

/**
 * The customer's address book. Tapping an address hands it to the listener, which dismisses the
 * dialog.
 */
public class AddressDialog extends JCRootDialogFragment {

	/**
	 * Receives the picked address.
	 */
	public interface AddressListener {
		public void onAddressClickListener(JCAddress address);
	}

	Context context;
	/**
	 * Replaced by the constructor's list; the rows are rebuilt from it on every onCreateView.
	 */
	ArrayList<JCAddress> addresses = new ArrayList<JCAddress>();
	AddressListener listener;
	ListView lv_address;

	public AddressDialog(Context _context, ArrayList<JCAddress> _addresses, AddressListener _listener) {
		this.context = _context;
		this.addresses = _addresses;
		this.listener = _listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.dialog_address, container, false);
		lv_address = (ListView) v.findViewById(R.id.lv_address);

		// One row per address: the name, then the street, city and region.
		ArrayList<String> rows = new ArrayList<String>();
		for (JCAddress address : addresses) {
			// text() turns each null part into an empty string, so a missing city gives ", region"
			// rather than "null, region".
			rows.add(text(address.firstName) + " " + text(address.lastName) + "\n" + text(address.getStreetInString()) + "\n" + text(address.city) + ", " + text(address.region));
		}
		lv_address.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, rows));
		lv_address.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (listener != null) {
					// The position indexes addresses directly because the rows were added in the
					// same order.
					listener.onAddressClickListener(addresses.get(position));
				}
			}
		});
		return v;
	}

	private static String text(String value) {
		// Keeps string concatenation from printing the word null.
		return value != null ? value : "";
	}
}

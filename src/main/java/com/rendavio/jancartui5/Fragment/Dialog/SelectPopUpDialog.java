/*
 * Shows a plain list of strings and reports which row was tapped. Three static factories turn
 * countries, regions or sort labels into a list of display names, treating a null input as an
 * empty list, and pass it to create, which sets the fields on a new instance. onCreateView then
 * binds those names to a ListView through an ArrayAdapter, so row positions equal indexes into the
 * list the caller passed, and taps go unchanged to the listener.
 */
package com.rendavio.jancartui5.Fragment.Dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.rendavio.jancartapi.Model.JCCountry;
import com.rendavio.jancartapi.Model.JCRegion;
import com.siusiustyle.doughnutofficial.R;

import java.util.ArrayList;

/**
 * A list to pick one entry from. Positions in the listener match the list given to the create
 * method; the caller dismisses the dialog.
 */
public class SelectPopUpDialog extends JCRootDialogFragment {

	/**
	 * Receives the tapped row.
	 */
	public interface SelectPopUpDialogItemClickListener {
		public void onItemClickListener(AdapterView<?> parent, View view, int position, long id);
	}

	/**
	 * Starts empty so the adapter always gets a list.
	 */
	private ArrayList<String> items = new ArrayList<String>();
	private SelectPopUpDialogItemClickListener listener;
	ListView lv_select;

	public static SelectPopUpDialog createSelectPopUpDialogCountry(ArrayList<JCCountry> countries, SelectPopUpDialogItemClickListener listener) {
		ArrayList<String> names = new ArrayList<String>();
		if (countries != null) {
			for (JCCountry country : countries) {
				// Only the name is kept, one per country and in the same order, so a tapped
				// position indexes the caller's country list.
				names.add(country.name);
			}
		}
		return create(names, listener);
	}

	public static SelectPopUpDialog createSelectPopUpDialogRegion(ArrayList<JCRegion> regions, SelectPopUpDialogItemClickListener listener) {
		ArrayList<String> names = new ArrayList<String>();
		if (regions != null) {
			for (JCRegion region : regions) {
				names.add(region.name);
			}
		}
		return create(names, listener);
	}

	public static SelectPopUpDialog createSelectPopUpDialogSort(ArrayList<String> sortTypes, SelectPopUpDialogItemClickListener listener) {
		ArrayList<String> names = new ArrayList<String>();
		if (sortTypes != null) {
			// Copied into a new list, so later changes to sortTypes do not reach the shown rows.
			names.addAll(sortTypes);
		}
		return create(names, listener);
	}

	private static SelectPopUpDialog create(ArrayList<String> items, SelectPopUpDialogItemClickListener listener) {
		SelectPopUpDialog dialog = new SelectPopUpDialog();
		dialog.items = items;
		dialog.listener = listener;
		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.dialog_select_popup, container, false);
		lv_select = (ListView) v.findViewById(R.id.lv_select);
		lv_select.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, items));
		lv_select.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A null listener makes taps do nothing; the dialog stays open either way.
				if (listener != null) {
					listener.onItemClickListener(parent, view, position, id);
				}
			}
		});
		return v;
	}
}

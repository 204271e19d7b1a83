/*
 * Builds the filter list from the filters given at construction and keeps the user's choices
 * across showings. The dialog's dictionaries and referenceSaved are handed to FilterAdapter, and
 * the callbacks changed and onDataSelected only store what they are given. setupView builds a new
 * adapter on every showing, clears the stale check box list and reopens the groups recorded as
 * expanded. The use button dismisses and passes the last price range and the selection to the
 * listener; close only dismisses, and the choices are kept.
 */
package com.rendavio.jancartui5.Fragment.Dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListView;

import com.rendavio.jancartapi.Model.JCFilter;
import com.rendavio.jancartapi.Model.JCFilterOption;
import com.rendavio.jancartui5.Adapter.FilterAdapter;

import com.siusiustyle.doughnutofficial.R;

import java.util.ArrayList;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;

/**
 * The product list's filters: a price range and one option per attribute group, shown with
 * FilterAdapter. The choices are kept in this dialog, so they are still there when it is shown
 * again; the use button hands them to the FilterDataListener.
 */
public class FilterDialog extends JCRootDialogFragment implements FilterAdapter.OnChangeListener {

	public interface FilterDataListener {
		/**
		 * from and to are the price range, -1 when no price filter was offered. selected_position
		 * maps a filter's index to the index of its chosen option.
		 */
		public void onUseButtonClick(int from, int to, Dictionary<Integer, Integer> selected_position);
	}

	Context context;
	ArrayList<JCFilter> filters;
	FilterDataListener listener;

	/**
	 * Both are -1 until onDataSelected reports a range; after that they hold the last range
	 * reported.
	 */
	private int from = -1, to = -1;
	/**
	 * Hashtable backs the Dictionary type and rejects null keys and values.
	 */
	private Dictionary<Integer, Integer> selected_position = new Hashtable<Integer, Integer>();
	private Dictionary<Integer, Boolean> expanded_position = new Hashtable<Integer, Boolean>();
	/**
	 * Values are "from,to" strings, so group 0 with a range of 100 to 500 stores "100,500".
	 */
	private Dictionary<Integer, String> range_position = new Hashtable<Integer, String>();
	/**
	 * Handed to the adapter to fill, and emptied at each setupView.
	 */
	private ArrayList<Object> referenceSaved = new ArrayList<Object>();

	ExpandableListView elv_filter;
	Button btn_use;
	Button btn_close;

	public FilterDialog(Context _context, ArrayList<JCFilter> _filters, FilterDataListener _listener) {
		this.context = _context;
		this.filters = _filters;
		this.listener = _listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.dialog_filter, container, false);
		setupView(v);
		return v;
	}

	private void setupView(View _view) {
		elv_filter = (ExpandableListView) _view.findViewById(R.id.elv_filter);
		btn_use = (Button) _view.findViewById(R.id.btn_filter_use);
		btn_close = (Button) _view.findViewById(R.id.btn_filter_close);

		// The check boxes of an earlier showing are gone with its views.
		referenceSaved.clear();

		// Options are keyed by attribute_label; if two filters share a label, the later filter's
		// options replace the earlier ones.
		HashMap<String, ArrayList<JCFilterOption>> children = new HashMap<String, ArrayList<JCFilterOption>>();
		if (filters != null) {
			for (JCFilter filter : filters) {
				children.put(filter.attribute_label, filter.filter_options);
			}
		}
		// The dialog's own dictionaries are handed over, so an adapter built at a later showing
		// starts from the choices kept here.
		FilterAdapter adapter = new FilterAdapter(getActivity(), filters, children, this, selected_position, expanded_position, range_position, referenceSaved);
		elv_filter.setAdapter(adapter);

		// Groups open at the last showing are opened again.
		Enumeration<Integer> keys = expanded_position.keys();
		// Every key counts as expanded, whatever its Boolean value.
		ArrayList<Integer> expanded = new ArrayList<Integer>();
		while (keys.hasMoreElements()) {
			expanded.add(keys.nextElement());
		}
		for (Integer groupPosition : expanded) {
			// Skips positions past the current group count, for when the filter list has grown
			// shorter.
			if (groupPosition < adapter.getGroupCount()) {
				elv_filter.expandGroup(groupPosition);
			}
		}

		// The adapter's check boxes take no clicks themselves: a tap on an option row ticks or
		// unticks its box, and the adapter's check listener keeps the selection.
		elv_filter.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				CheckBox checkbox = (CheckBox) v.findViewById(R.id.checkbox_title);
				// A row whose check box is missing or not visible returns false and leaves the
				// click to the list's default handling.
				if (checkbox != null && checkbox.getVisibility() == View.VISIBLE) {
					checkbox.toggle();
					return true;
				}
				return false;
			}
		});

		btn_use.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismisses before calling the listener, so the listener runs with the dialog
				// already closing.
				dismissAllowingStateLoss();
				if (listener != null) {
					// from and to are the last range reported, or -1 and -1 if none was.
					listener.onUseButtonClick(from, to, selected_position);
				}
			}
		});

		btn_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissAllowingStateLoss();
			}
		});
	}

	/**
	 * The adapter already keeps the open groups in expanded_position, which setupView reads.
	 */
	@Override
	public void changed(Dictionary<Integer, Boolean> expanded, int groupPosition) {
		// Stores the dictionary it is given, which is the one passed to the adapter at the next
		// showing.
		expanded_position = expanded;
	}

	/**
	 * A price group reports its range (from and to), an option group -1, -1 with the selection
	 * already updated in the shared dictionary. The range is also kept per group so the seek bar
	 * shows it at the next showing.
	 */
	@Override
	public void onDataSelected(int _from, int _to, Dictionary<Integer, Integer> selected, ArrayList<Object> objects, int groupPosition) {
		// A range counts when either end differs from -1, so 0 to 0 is kept as a range.
		if (_from != -1 || _to != -1) {
			from = _from;
			to = _to;
			range_position.put(groupPosition, _from + "," + _to);
		}
		// Replaced on every call, whether a range came with it or not.
		selected_position = selected;
	}
}

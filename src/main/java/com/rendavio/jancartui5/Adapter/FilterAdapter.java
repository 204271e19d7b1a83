/*
 * Drives an expandable filter list where each group is a JCFilter and its children are the
 * JCFilterOption list stored under the group's attribute_label. Groups whose filter_type is
 * "price" show a RangeSeekBar, and other groups show one checkbox per option, with one choice kept
 * per group. The selection state belongs to the caller and is changed in place here:
 * selected_position maps a group to its chosen child, expanded_position marks expanded groups,
 * range_positon holds saved "from,to" strings, and referenceSaved holds the checked CheckBox
 * views. Changes are reported through OnChangeListener, and the constructor reports the starting
 * range of each price group before any row is drawn.
 */
package com.rendavio.jancartui5.Adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.rendavio.jancartapi.Model.JCFilter;
import com.rendavio.jancartapi.Model.JCFilterOption;
import com.rendavio.jancartui5.View.RangeSeekBar;
import com.siusiustyle.doughnutofficial.R;

import java.util.ArrayList;
import java.util.Dictionary;
import java.util.HashMap;
import java.util.List;

public class FilterAdapter extends BaseExpandableListAdapter
{
	private Context _context;

	private List<JCFilter> _listDataHeader; 
	private HashMap<String, ArrayList<JCFilterOption>> _listDataChild; 
	OnChangeListener listener;

	private Dictionary<Integer, Integer> selected_position;
	private Dictionary<Integer, Boolean> expanded_position;
	private Dictionary<Integer, String> range_positon;
	private ArrayList<Object> referenceSaved;

	/**
	 * Scratch values shared by convertRangeData, the constructor, getChildView and the seek bar
	 * callback; each call overwrites them.
	 */
	private int from, to;
	public static final String seekbarTag = "seekbar";
	/**
	 * Parses the saved "from,to" string for the group, e.g. "10,250" sets from=10 and to=250. With
	 * no saved string, from and to are 0, which stands for the option's own bounds.
	 */
	private void convertRangeData(int groupPosition)
	{
		// A saved string without a comma makes rangeArr[1] throw ArrayIndexOutOfBoundsException,
		// and a non-numeric part throws NumberFormatException.
		if(range_positon.get(groupPosition) != null)
		{
			String[] rangeArr = range_positon.get(groupPosition).split(",");
			from = Integer.parseInt(rangeArr[0]);
			to = Integer.parseInt(rangeArr[1]);
		}
		else
		{
			from = 0;
			to = 0;
		}
	}

	public FilterAdapter(Context context, List<JCFilter> listDataHeader, HashMap<String, ArrayList<JCFilterOption>> listChildData, OnChangeListener listener, Dictionary<Integer, Integer> selected_position, Dictionary<Integer, Boolean> expanded_position, Dictionary<Integer, String> range_positon , ArrayList<Object> referenceSaved)
	{
		this._context = context;
		this._listDataHeader = listDataHeader;
		this._listDataChild = listChildData;
		this.listener = listener;
		this.selected_position = selected_position;
		this.expanded_position = expanded_position;
		this.range_positon = range_positon;
		this.referenceSaved = referenceSaved;

		// Each price group takes its bounds from its first child, so it needs at least one option.
		// It reports the saved range or, with none saved, the option's full from..to.
		for(int i = 0 ; i <getGroupCount() ; i++)
		{
			if(((JCFilter)getGroup(i)).filter_type.equals("price"))
			{
				JCFilterOption child = (JCFilterOption)getChild(i, 0);
				convertRangeData(i);
				if(from == 0 && to == 0){				
					listener.onDataSelected(child.from, child.to, selected_position, referenceSaved, i);
				}
				else{
					listener.onDataSelected(from, to, selected_position, referenceSaved, i);
				}
			}
		}

	}

	/**
	 * Registered observers are not stored, so notifyDataSetChanged on this adapter has no
	 * observers to reach.
	 */
	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		
	}

	@Override
	public int getGroupCount() {
		return _listDataHeader != null ? _listDataHeader.size() : 0;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Children are looked up by the group's attribute_label, so a label missing from the map
		// throws NullPointerException here and in getChild.
		return (_listDataHeader != null && _listDataChild != null) ? _listDataChild.get(_listDataHeader.get(groupPosition).attribute_label).size() : 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return this._listDataHeader.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosititon) {
		return this._listDataChild.get(this._listDataHeader.get(groupPosition).attribute_label).get(childPosititon);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
	{
		String headerTitle = ((JCFilter) getGroup(groupPosition)).attribute_label;

		// Group rows are reused, and only the title text is reset on each bind.
		if (convertView == null) {
			LayoutInflater infalInflater = (LayoutInflater) this._context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = infalInflater.inflate(R.layout.adapter_view_filter_group, null); 
		}

		TextView lblListHeader = (TextView) convertView.findViewById(R.id.tv_group_title);
        lblListHeader.setText(headerTitle);
		return convertView;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
	{
		final JCFilterOption child = (JCFilterOption) getChild(groupPosition, childPosition);

		View view;
		// A new child row is inflated on every call and convertView is ignored, so no listener,
		// checked state or seek bar from an earlier row carries over.
		view =		((LayoutInflater) this._context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.adapter_view_filter_child, null);

		TextView txtListChild = (TextView) view.findViewById(R.id.tv_child_title);
		final TextView tv_rangeSeekBar_start = (TextView) view.findViewById(R.id.tv_rangeSeekBar_start);
		final TextView tv_rangeSeekBar_end = (TextView) view.findViewById(R.id.tv_rangeSeekBar_end);

		final CheckBox checkbox = (CheckBox) view.findViewById(R.id.checkbox_title);
		View view_underline = view.findViewById(R.id.view_underline);
		final ViewGroup lo_rangeSeekBar = (ViewGroup) view.findViewById(R.id.lo_rangeSeekBar);
		ViewGroup lo_rangeSeekBar_outter = (ViewGroup) view.findViewById(R.id.lo_rangeSeekBar_outter);

		// The group position stored as the tag is read back from referenceSaved in the check
		// handler to find the earlier checked box of the same group.
		checkbox.setTag(groupPosition);		
		// The checkbox does not take taps itself; its checked state is changed through setChecked.
		checkbox.setClickable(false);

		if(((JCFilter)getGroup(groupPosition)).filter_type.equals("price"))//range
		{
			checkbox.setVisibility(View.GONE);			
			txtListChild.setVisibility(View.GONE);

			// The bar spans the option's bounds. A saved range is applied only after the bar is
			// added to the layout.
			RangeSeekBar<Integer> seekBar = new RangeSeekBar<Integer>(child.from, child.to, _context);
			convertRangeData(groupPosition);
			// With a saved "10,250" the labels read 10 and 250. With none saved they show the
			// option's bounds. The range is reported to the listener again each time this row is
			// bound.
			if(from == 0 && to == 0){	
				tv_rangeSeekBar_start.setText(child.from + "");
				tv_rangeSeekBar_end.setText(child.to + "");
				listener.onDataSelected(child.from, child.to, selected_position, referenceSaved, groupPosition);
			}
			else{
				tv_rangeSeekBar_start.setText(from + "");
				tv_rangeSeekBar_end.setText(to + "");
				listener.onDataSelected(from, to, selected_position, referenceSaved, groupPosition);
			}

			seekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>() {
				@Override
				public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Integer minValue, Integer maxValue) {	
					// Dragging updates the shared from/to, so a later convertRangeData call
					// overwrites them again.
					from = minValue;
					to = maxValue;
					tv_rangeSeekBar_start.setText(minValue + "");
					tv_rangeSeekBar_end.setText(maxValue + "");
					Log.i("TAG DEVON", "User selected new range values: MIN=" + minValue + ", MAX=" + maxValue);
					listener.onDataSelected(minValue, maxValue, selected_position, referenceSaved, groupPosition);
				}
			});
			lo_rangeSeekBar.addView(seekBar);
			if(from != 0 || to != 0){
				seekBar.setSelectedMinValue(from);
				seekBar.setSelectedMaxValue(to);
			}
		}
		else{
			lo_rangeSeekBar_outter.setVisibility(View.GONE);
			txtListChild.setVisibility(View.VISIBLE);
			checkbox.setVisibility(View.VISIBLE);

			// The box is checked before its listener is attached, so restoring a saved choice does
			// not run the handler below.
			if(selected_position != null && selected_position.get(groupPosition) != null){
				if(selected_position.get(groupPosition) == childPosition){
					checkbox.setChecked(true);
				}
			}

			checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// On check, the new child is stored for the group. The box already checked in
					// that group is found in referenceSaved, and codeSet is raised before that box
					// is unchecked, so its own uncheck callback treats it as a swap. For example,
					// if child 0 of group 2 is checked and child 1 is then checked,
					// selected_position gets 2→1 and child 0's box is unchecked.
					if(isChecked){
						selected_position.put(groupPosition, childPosition);
					
						for(int i = 0; i < referenceSaved.size(); i ++){
							CheckBox checkbox = (CheckBox)referenceSaved.get(i);
							int groupP = (Integer)checkbox.getTag();
							if(groupP == groupPosition){
								codeSet = true;
								checkbox.setChecked(false);
								break;
							}
						}
						
						referenceSaved.add(buttonView);

						listener.changed(expanded_position, groupPosition);
						// -1, -1 marks a checkbox change rather than a range change.
						listener.onDataSelected(-1, -1,  selected_position, referenceSaved, groupPosition);
					}
					else{
						// Drops the first saved box whose tag matches this group.
						for(int i = 0; i < referenceSaved.size(); i ++){
							CheckBox checkbox = (CheckBox)referenceSaved.get(i);
							int groupP = (Integer)checkbox.getTag();
							if(groupP == groupPosition){
								referenceSaved.remove(i);
								break;
							}
						}
						
						
						// If codeSet is raised, the uncheck came from a swap, so the selection
						// already holds the new child and only the flag is lowered. Otherwise it
						// came from the user, so the group's choice is cleared and the listener is
						// notified.
						if(codeSet){
							codeSet = false;
						}
						else{
							selected_position.remove(groupPosition);
							listener.changed(expanded_position, groupPosition);
							listener.onDataSelected(-1, -1,  selected_position, referenceSaved, groupPosition);
						}

					}
				}

			});
			txtListChild.setText(child.option_title);
		}

		// Shows the separator under the last child of each group except the last group.
		if(getChildrenCount(groupPosition) != 0 && childPosition == getChildrenCount(groupPosition) - 1
				&& getGroupCount() != 0 && groupPosition != getGroupCount() - 1){
			view_underline.setVisibility(View.VISIBLE);
		}

		return view;
	}
	/**
	 * Static, so the flag is shared by every FilterAdapter instance.
	 */
	static public boolean codeSet = false;
	
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEmpty() {
		// Reports non-empty even when there are no groups.
		return false;
	}

	/**
	 * Both combined-ID methods return 0 for every group and child.
	 */
	@Override
	public long getCombinedChildId(long groupId, long childId) {
		return 0;
	}

	@Override
	public long getCombinedGroupId(long groupId) {
		return 0;
	}

	/**
	 * Keeps expanded_position in step with the list, and the check handler passes it to
	 * listener.changed.
	 */
	@Override
	public void onGroupExpanded(int groupPosition) {
		expanded_position.put(groupPosition, true);
	}

	@Override
	public void onGroupCollapsed(int groupPosition) {
		expanded_position.remove(groupPosition);
	}

	/**
	 * changed receives the expanded-group state. onDataSelected receives either a range or -1, -1,
	 * together with the shared selection state.
	 */
	public interface OnChangeListener{
		public void changed(Dictionary<Integer, Boolean> expanded, int groupPosition);
		public void onDataSelected(int from, int to, Dictionary<Integer, Integer> selected, ArrayList<Object> objects, int groupPosition);		
	}	
}

/*
 * Fills list rows with category names, inflating a row only when no recycled one is given and
 * keeping its text view in a ViewHolder stored as the row's tag. Each call rewrites the text, so a
 * reused row never keeps the name it showed before.
 */
package com.rendavio.jancartui5.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.rendavio.jancartapi.Model.JCCategory;
import com.siusiustyle.doughnutofficial.R;

import java.util.ArrayList;

/**
 * The category browser's list: one row per category, showing its name.
 */
public class CategoryListAdapter extends ArrayAdapter<JCCategory> {

	public CategoryListAdapter(Context context, ArrayList<JCCategory> categories) {
		super(context, R.layout.adapter_view_category_list, categories);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.adapter_view_category_list, parent, false);
			viewHolder.name_text_view = (TextView) convertView.findViewById(R.id.name_text_view);
			// The tag is set only on new rows; recycled rows return their holder through getTag
			// below.
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.name_text_view.setText(getItem(position).name);
		return convertView;
	}

	private class ViewHolder {
		TextView name_text_view;
	}
}

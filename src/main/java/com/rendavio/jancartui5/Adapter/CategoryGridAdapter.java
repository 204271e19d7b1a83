/*
 * Fills grid cells from a list of JCCategory and reuses recycled cells through a ViewHolder kept
 * in each cell's tag, so a cell's two child views are looked up only once. A category with a
 * non-empty imageUrl has its image loaded by Glide; any other category shows the bundled no-image
 * drawable.
 */
package com.rendavio.jancartui5.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.rendavio.jancartapi.Model.JCCategory;
import com.siusiustyle.doughnutofficial.R;

import java.util.ArrayList;

/**
 * The category browser's grid: one cell per category, with its image and name.
 */
public class CategoryGridAdapter extends ArrayAdapter<JCCategory> {

	public CategoryGridAdapter(Context context, ArrayList<JCCategory> categories) {
		super(context, R.layout.adapter_view_category_grid, categories);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.adapter_view_category_grid, parent, false);
			viewHolder.category_image_view = (ImageView) convertView.findViewById(R.id.category_image_view);
			viewHolder.name_text_view = (TextView) convertView.findViewById(R.id.name_text_view);
			// The holder rides in the tag, so a recycled convertView returns its views without
			// another findViewById.
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		JCCategory category = getItem(position);
		// The placeholder is set explicitly so a recycled cell never keeps another image.
		if (category.imageUrl != null && category.imageUrl.length() > 0) {
			Glide.with(getContext()).load(category.imageUrl).into(viewHolder.category_image_view);
		} else {
			viewHolder.category_image_view.setImageResource(R.drawable.no_image_rectangle);
		}
		viewHolder.name_text_view.setText(category.name);
		return convertView;
	}

	private class ViewHolder {
		ImageView category_image_view;
		TextView name_text_view;
	}
}

/*
 * Turns each string entry into an icon by parsing it as a resource id and marks the entry whose
 * position equals selected. Since getView reads the public selected field only when it draws, a
 * caller that changes it must have the list redrawn, for example through notifyDataSetChanged, for
 * the highlight to move.
 */
package com.rendavio.jancartui5.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.siusiustyle.doughnutofficial.R;

import java.util.ArrayList;

/**
 * Payment method icons in a row. Each entry is a drawable resource id as a string. The entry at
 * selected is highlighted; -1 highlights none.
 */
public class PaymentMethodAdapter extends ArrayAdapter<String> {

	public int selected = -1;

	public PaymentMethodAdapter(Context context, ArrayList<String> objects) {
		super(context, R.layout.adapter_view_payment_method, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.adapter_view_payment_method, parent, false);
			viewHolder.img_payment_method = (ImageView) convertView.findViewById(R.id.img_payment_method);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Integer.parseInt throws NumberFormatException for an entry that is not a plain decimal
		// number.
		viewHolder.img_payment_method.setImageResource(Integer.parseInt(getItem(position)));

		if (position == selected) {
			// Both branches set the background, so a recycled view drops the highlight of the
			// position it showed before.
			convertView.setBackgroundColor(getContext().getResources().getColor(R.color.rendavio_button_brown));
		} else {
			convertView.setBackgroundColor(getContext().getResources().getColor(R.color.transparent));
		}
		// The selected state is set along with the colour, for drawables or styles that react to
		// it.
		convertView.setSelected(position == selected);

		return convertView;
	}

	public class ViewHolder {
		ImageView img_payment_method;
	}
}

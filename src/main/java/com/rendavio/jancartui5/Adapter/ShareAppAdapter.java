/*
 * Backs a grid of share-app icons from two parallel lists. appList sets the count and the item
 * values, and appDrawableList gives the drawable resource id at the same position, so it needs at
 * least as many entries as appList. getView inflates a cell only when no recycled view is given
 * and keeps its ImageView in a RecordHolder tag.
 */
package com.rendavio.jancartui5.Adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.siusiustyle.doughnutofficial.R;

import java.util.ArrayList;

public class ShareAppAdapter extends BaseAdapter {

	ArrayList<String> appList;
	ArrayList<Integer> appDrawableList;
	Context context;

	public ShareAppAdapter(Context context, ArrayList<String> appList,
			ArrayList<Integer> appDrawableList) {
		this.appList = appList;
		this.appDrawableList = appDrawableList;
		this.context = context;
	}

	@Override
	public int getCount() {
		return appList.size();
	}

	@Override
	public Object getItem(int position) {
		return appList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// All items share id 0, so ids cannot tell cells apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RecordHolder holder = null;

		if (convertView == null) {
			holder = new RecordHolder();
			convertView = View.inflate(context, R.layout.item_gridview_share,
					null);
			holder.shareAppIcon = (ImageView) convertView
					.findViewById(R.id.img_share);
			convertView.setTag(holder);
		} else {
			holder = (RecordHolder) convertView.getTag();
		}
		holder.shareAppIcon.setImageDrawable(context.getResources().getDrawable(
				appDrawableList.get(position)));

		return convertView;
	}

	public class RecordHolder {
		public ImageView shareAppIcon;
	}
}

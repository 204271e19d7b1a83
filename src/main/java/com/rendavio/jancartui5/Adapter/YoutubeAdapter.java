/*
 * Binds video entries to list rows that show a thumbnail, title, category and length. Each
 * inflated row is reused through a holder kept in the view's tag.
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
import com.rendavio.jancartui5.extendapi.YoutubeObject;
import com.siusiustyle.doughnutofficial.R;

import java.util.ArrayList;

public class YoutubeAdapter extends ArrayAdapter<YoutubeObject> {
	
	public YoutubeAdapter(Context context, ArrayList<YoutubeObject> objects) { 
		super(context, R.layout.adapter_youtube, objects);
	}
	
	private class ViewHolder {
		ImageView img_video;
		TextView tv_length_video;
		TextView tv_title_video;
		TextView tv_text_video;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		ViewHolder holder;
		// Views are looked up only when a row is first inflated; recycled rows reuse the holder's
		// references.
		if (v == null) {
			v = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.adapter_youtube, parent, false);
			holder = new ViewHolder();
			holder.img_video = (ImageView) v.findViewById(R.id.img_video);
			holder.tv_length_video = (TextView) v.findViewById(R.id.tv_length_video);
			holder.tv_title_video = (TextView) v.findViewById(R.id.tv_title_video);
			holder.tv_text_video = (TextView) v.findViewById(R.id.tv_text_video);
			v.setTag(holder);
			
		} else {
			holder = (ViewHolder) v.getTag();
		}
		setupView(holder, getItem(position), position);
		return v;
	}
	
	protected void setupView(ViewHolder holder, YoutubeObject item, int position) {
		
		// A null or empty URL shows the placeholder drawable, which also replaces a thumbnail that
		// a recycled row still holds from an earlier item.
		if (item.imageUrl != null && item.imageUrl.length() > 0) {
			Glide.with(getContext()).load(item.imageUrl).into(holder.img_video);
		}else{
			holder.img_video.setImageResource(R.drawable.no_image_rectangle);
		}
		
		// The category goes in the text line, and the length is shown as ready-made text with no
		// formatting here.
		holder.tv_title_video.setText(item.name);
		holder.tv_text_video.setText(item.category);
		holder.tv_length_video.setText(item.videoLength);
	}

}

/*
 * Lists news items as rows of image, title, date and category. getView inflates a row only when no
 * recycled view is given and caches its four views in a ViewHolder kept as the view's tag.
 * setupView then fills them from the item at that position.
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
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.rendavio.jancartapi.Helper.JCAPIHelper;
import com.rendavio.jancartui5.extendapi.NewsObject;
import com.siusiustyle.doughnutofficial.R;

import java.util.List;

public class NewsAdapter extends ArrayAdapter<NewsObject> {
    public NewsAdapter(Context context, List<NewsObject> news) {
        super(context, R.layout.adapter_view_news, news);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        // The findViewById lookups happen once per inflated row, and reused rows get their holder
        // back from the tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.adapter_view_news, parent, false);

            viewHolder.img_news = (ImageView) convertView.findViewById(R.id.img_news);
            viewHolder.tv_news_title = (TextView) convertView.findViewById(R.id.tv_news_title);
            viewHolder.tv_news_date = (TextView) convertView.findViewById(R.id.tv_news_date);
            viewHolder.tv_news_category = (TextView) convertView.findViewById(R.id.tv_news_category);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        setupView(viewHolder, position);

        return convertView;
    }

    private void setupView(ViewHolder viewHolder, int position) {
        // The image address is the configured API_DOMAIN value, then a slash, then the item's
        // relative imageUrl, so a domain "d" and imageUrl "img/a.jpg" give "d/img/a.jpg". Glide
        // caches both the fetched and the resized image on disk. Its into() call replaces any load
        // still pending for a recycled row's ImageView.
        Glide.with(getContext()).load(
                new StringBuilder(String.valueOf(JCAPIHelper.getInstance().getConfig("API_DOMAIN")))
                        .append("/")
                        .append(getItem(position).imageUrl)
                        .toString())
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(viewHolder.img_news);

        viewHolder.tv_news_title.setText(getItem(position).name);
        viewHolder.tv_news_date.setText(getItem(position).date);

        viewHolder.tv_news_category.setText(getItem(position).category);

    }

    private class ViewHolder {
        ImageView img_news;
        TextView tv_news_title;
        TextView tv_news_date;
        TextView tv_news_category;
    }
}

/*
 * Fills one news page from the intent's extras: title, date and category as plain text, the body
 * parsed from HTML, and the image in a pager. The image path is joined to the configured
 * API_DOMAIN. With no path, the pager gets the placeholder drawable's id as a string instead. The
 * pager always holds exactly one entry.
 */
package com.rendavio.jancartui5.Activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.widget.TextView;

import com.rendavio.jancartapi.Helper.JCAPIHelper;
import com.rendavio.jancartui5.Adapter.SlidePagerAdapter;
import com.rendavio.jancartui5.Fragment.NewsFragment;
import com.siusiustyle.doughnutofficial.R;

import java.util.ArrayList;

/**
 * One news entry, from the extras that NewsFragment.showDetailPage puts. A tap on the image opens
 * the fullscreen gallery (SlidePagerAdapter).
 */
public class NewsDetailActivity extends ActionBarRootActivity {

	ViewPager pager;
	TextView tv_news_title, tv_news_date, tv_news_category, tv_descr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news_detail);
		setupActionBar();
		setupView();
	}

	@Override
	protected void setupActionBar() {
		currentActivity = this;
		super.setupActionBar();
	}

	private void setupView() {
		pager = (ViewPager) findViewById(R.id.pager);
		tv_news_title = (TextView) findViewById(R.id.tv_news_title);
		tv_news_date = (TextView) findViewById(R.id.tv_news_date);
		tv_news_category = (TextView) findViewById(R.id.tv_news_category);
		tv_descr = (TextView) findViewById(R.id.tv_descr);

		// Read with NewsFragment's key constants, so both sides use the same keys.
		Bundle extras = getIntent().getExtras();
		tv_news_title.setText(extras.getString(NewsFragment.name));
		tv_news_date.setText(extras.getString(NewsFragment.date));
		tv_news_category.setText(extras.getString(NewsFragment.cat));
		// A null detail leaves the text empty instead of passing null to Html.fromHtml.
		String detail = extras.getString(NewsFragment.detail);
		// The news text comes as HTML.
		tv_descr.setText(detail != null ? Html.fromHtml(detail) : "");

		// The image path is relative to API_DOMAIN, as in NewsAdapter; without one the
		// placeholder's id stands in.
		ArrayList<String> images_url = new ArrayList<String>();
		String imageUrl = extras.getString(NewsFragment.imageurl);
		if (imageUrl != null && imageUrl.length() > 0) {
			// For example, a path news/a.jpg becomes the API_DOMAIN value, a slash, then
			// news/a.jpg.
			images_url.add(JCAPIHelper.getInstance().getConfig("API_DOMAIN") + "/" + imageUrl);
		} else {
			images_url.add(String.valueOf(R.drawable.no_image_rectangle));
		}
		pager.setAdapter(new SlidePagerAdapter(this, images_url));
	}
}

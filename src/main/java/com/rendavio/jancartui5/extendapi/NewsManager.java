package com.rendavio.jancartui5.extendapi;

import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.rendavio.jancartapi.Helper.JCAPIHelper;
import com.rendavio.jancartapi.Helper.JCAccountHelper;
import com.rendavio.jancartapi.Manager.JCJsonObjectRequest;
import com.rendavio.jancartapi.Manager.JCNetworkManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Loads the shop's news (API_NEWS) and videos (API_YOUTUBE) for the current store.
 */
public class NewsManager {
	private static final String TAG = "NewsManager";

	private static NewsManager instance;

	public synchronized static NewsManager getInstance() {
		if (instance == null) {
			instance = new NewsManager();
		}
		return instance;
	}

	public interface NewsListener {
		public void didGetNews(NewsData data, Error error);

		public void didGetNewsCount(int dataCount, Error error);

		public void didFailedToConnect(Error error);
	}

	public interface YoutubeListener {
		public void didGetYoutube(ArrayList<YoutubeObject> videos, int count, Error error);

		public void didFailedToConnect(Error error);
	}

	/**
	 * params: the caller's paging and sorting ("limit", "page", "order", "dir"); the store is added.
	 */
	public JCJsonObjectRequest getNews(HashMap<String, String> params, final NewsListener listener) {
		String servicePath = String.format("%s%s",
				JCAPIHelper.getInstance().getConfig("API_DOMAIN"),
				JCAPIHelper.getInstance().getConfig("API_NEWS"));

		HashMap<String, String> query = new HashMap<String, String>();
		if (params != null) {
			query.putAll(params);
		}
		query.put("store", JCAccountHelper.storeId);

		JCJsonObjectRequest getRequest = JCNetworkManager.getInstance().requestObjectByParam(Request.Method.GET,
				servicePath, query,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject jsonObject) {
						if (listener != null) {
							listener.didGetNews(parseNewsData(jsonObject), null);
						}
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (error != null && error.networkResponse != null) {
							Log.v(TAG, new String(error.networkResponse.data));
							if (listener != null) {
								listener.didGetNews(null, new Error(new String(error.networkResponse.data)));
							}
						} else {
							if (listener != null) {
								listener.didFailedToConnect(new Error());
							}
						}
					}
				});
		getRequest.addHeader("Accept", JCAPIHelper.getInstance().getConfig("ACCEPT_HEADER"));
		getRequest.addHeader("Content-Type", "application/json");

		JCNetworkManager.getInstance().startRequest(getRequest);
		return getRequest;
	}

	/**
	 * params: paging ("limit", "page"), may be null; the store is added.
	 */
	public JCJsonObjectRequest getYoutube(HashMap<String, String> params, final YoutubeListener listener) {
		String servicePath = String.format("%s%s",
				JCAPIHelper.getInstance().getConfig("API_DOMAIN"),
				JCAPIHelper.getInstance().getConfig("API_YOUTUBE"));

		HashMap<String, String> query = new HashMap<String, String>();
		if (params != null) {
			query.putAll(params);
		}
		query.put("store", JCAccountHelper.storeId);

		JCJsonObjectRequest getRequest = JCNetworkManager.getInstance().requestObjectByParam(Request.Method.GET,
				servicePath, query,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject jsonObject) {
						if (listener != null) {
							ArrayList<YoutubeObject> videos = new ArrayList<YoutubeObject>();
							int count = 0;
							try {
								if (jsonObject.has("videos")) {
									JSONArray arr = jsonObject.getJSONArray("videos");
									for (int i = 0; i < arr.length(); i++) {
										videos.add(parseYoutube(arr.getJSONObject(i)));
									}
								}
								count = jsonObject.optInt("count", videos.size());
							} catch (JSONException e) {
								e.printStackTrace();
							}
							listener.didGetYoutube(videos, count, null);
						}
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (error != null && error.networkResponse != null) {
							Log.v(TAG, new String(error.networkResponse.data));
							if (listener != null) {
								listener.didGetYoutube(null, 0, new Error(new String(error.networkResponse.data)));
							}
						} else {
							if (listener != null) {
								listener.didFailedToConnect(new Error());
							}
						}
					}
				});
		getRequest.addHeader("Accept", JCAPIHelper.getInstance().getConfig("ACCEPT_HEADER"));
		getRequest.addHeader("Content-Type", "application/json");

		JCNetworkManager.getInstance().startRequest(getRequest);
		return getRequest;
	}

	private NewsData parseNewsData(JSONObject response) {
		NewsData data = new NewsData();
		try {
			if (response.has("news")) {
				JSONArray arr = response.getJSONArray("news");
				for (int i = 0; i < arr.length(); i++) {
					data.objects.add(parseNews(arr.getJSONObject(i)));
				}
			}
			data.count = response.optInt("count", data.objects.size());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return data;
	}

	private NewsObject parseNews(JSONObject json) throws JSONException {
		NewsObject news = new NewsObject();
		news.id = json.getInt("news_id");
		news.name = optString(json, "title");
		news.date = optString(json, "date");
		news.newsDetail = optString(json, "content");
		news.imageUrl = optString(json, "image");
		news.category = optString(json, "category");
		return news;
	}

	private YoutubeObject parseYoutube(JSONObject json) throws JSONException {
		YoutubeObject video = new YoutubeObject();
		video.id = json.getString("video_id");
		video.name = optString(json, "title");
		video.category = optString(json, "category");
		video.imageUrl = optString(json, "thumbnail_url");
		video.videoUrl = optString(json, "video_url");
		video.videoLength = optString(json, "length");
		return video;
	}

	/**
	 * null for a missing key or a JSON null, otherwise the value as text.
	 */
	static String optString(JSONObject json, String key) {
		if (!json.has(key) || json.isNull(key)) {
			return null;
		}
		return json.optString(key);
	}
}

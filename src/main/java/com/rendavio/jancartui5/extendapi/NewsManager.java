/*
 * Sends GET requests for the news list and the video list, each with the current store id added.
 * Each parsed reply is turned into model objects and handed to the caller's listener. Both replies
 * follow the same rules. A missing list key gives an empty list. A total missing from the reply
 * falls back to the number of parsed entries. A failed request calls the same listener method with
 * a null list and the error, so listeners must check the error before the data. The manager holds
 * no state besides its lazily created single instance.
 */
package com.rendavio.jancartui5.extendapi;

import static com.rendavio.jancartapi.Manager.JCNetworkManager.optString;

import com.android.volley.Request;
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
	/**
	 * Created on the first getInstance call and kept for the life of the process.
	 */
	private static NewsManager instance;

	/**
	 * Synchronized so that two threads calling at the same time cannot each create an instance.
	 */
	public synchronized static NewsManager getInstance() {
		if (instance == null) {
			instance = new NewsManager();
		}
		return instance;
	}

	public interface NewsListener extends JCNetworkManager.JCConnectionListener {
		public void didGetNews(NewsData data, Error error);

		public void didGetNewsCount(int dataCount, Error error);

		public void didFailedToConnect(Error error);
	}

	public interface YoutubeListener extends JCNetworkManager.JCConnectionListener {
		public void didGetYoutube(ArrayList<YoutubeObject> videos, int count, Error error);

		public void didFailedToConnect(Error error);
	}

	/**
	 * GET to the path of pathKey with params (may be null) and the store.
	 */
	private static JCJsonObjectRequest get(String pathKey, HashMap<String, String> params, JCNetworkManager.JCReply reply) {
		// The store id is read at send time. A request therefore goes to whichever store
		// JCAccountHelper.storeId names at that moment, not at listener creation.
		return JCNetworkManager.getInstance().send(Request.Method.GET, JCNetworkManager.url(pathKey),
				JCNetworkManager.params(params, "store", JCAccountHelper.storeId), false, reply);
	}

	/**
	 * params: the caller's paging and sorting ("limit", "page", "order", "dir"); the store is added.
	 */
	public JCJsonObjectRequest getNews(HashMap<String, String> params, final NewsListener listener) {
		return get("API_NEWS", params, new JCNetworkManager.JCReply(listener) {
			@Override
			public void onReply(JSONObject reply) {
				// A bad entry ends the list and leaves the count 0.
				NewsData data = new NewsData();
				try {
					// An absent "news" key gives an empty list rather than an exception, so the
					// listener still receives an empty NewsData with count 0.
					JSONArray arr = reply.has("news") ? reply.getJSONArray("news") : new JSONArray();
					for (int i = 0; i < arr.length(); i++) {
						JSONObject json = arr.getJSONObject(i);
						NewsObject news = new NewsObject();
						// Unlike the optional text fields, a missing or non-numeric news_id throws
						// and goes to the catch below.
						news.id = json.getInt("news_id");
						news.name = optString(json, "title");
						news.date = optString(json, "date");
						news.newsDetail = optString(json, "content");
						news.imageUrl = optString(json, "image");
						news.category = optString(json, "category");
						data.objects.add(news);
					}
					// Example: three parsed entries and a reply of {"count": 40} give count 40,
					// the server total; without "count" the same reply gives 3.
					data.count = reply.optInt("count", data.objects.size());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The error is null even when parsing stopped early, so a partial or empty list
				// looks like a successful reply.
				listener.didGetNews(data, null);
			}

			@Override
			public void onErrorReply(Error error) {
				// data is null here, not an empty NewsData.
				listener.didGetNews(null, error);
			}
		});
	}

	/**
	 * params: paging ("limit", "page"), may be null; the store is added.
	 */
	public JCJsonObjectRequest getYoutube(HashMap<String, String> params, final YoutubeListener listener) {
		return get("API_YOUTUBE", params, new JCNetworkManager.JCReply(listener) {
			@Override
			public void onReply(JSONObject reply) {
				// A bad entry ends the list and leaves the count 0.
				ArrayList<YoutubeObject> videos = new ArrayList<YoutubeObject>();
				int count = 0;
				try {
					JSONArray arr = reply.has("videos") ? reply.getJSONArray("videos") : new JSONArray();
					for (int i = 0; i < arr.length(); i++) {
						JSONObject json = arr.getJSONObject(i);
						YoutubeObject video = new YoutubeObject();
						// video_id is read with getString, so a missing id throws and stops the
						// loop.
						video.id = json.getString("video_id");
						video.name = optString(json, "title");
						video.category = optString(json, "category");
						video.imageUrl = optString(json, "thumbnail_url");
						video.videoUrl = optString(json, "video_url");
						video.videoLength = optString(json, "length");
						videos.add(video);
					}
					// The same fallback as for news: with no "count" key, count equals
					// videos.size().
					count = reply.optInt("count", videos.size());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				listener.didGetYoutube(videos, count, null);
			}

			@Override
			public void onErrorReply(Error error) {
				// On failure videos is null and count is 0, so the error argument is what tells
				// this case apart from an empty result.
				listener.didGetYoutube(null, 0, error);
			}
		});
	}
}

/*
 * Shows a list of videos from NewsManager, using the copy cached in RendavioApplication when there
 * is one. The fragment is its own YoutubeListener: getData starts loading and asks for the videos,
 * and didGetYoutube caches the list with a parallel list of video ids before showing it. A row tap
 * opens the video's URL with an ACTION_VIEW intent.
 */
package com.rendavio.jancartui5.Fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.rendavio.jancartui5.Activity.ActionBarRootActivity;
import com.rendavio.jancartui5.Adapter.YoutubeAdapter;
import com.rendavio.jancartui5.RendavioApplication;
import com.rendavio.jancartui5.extendapi.NewsManager;
import com.rendavio.jancartui5.extendapi.YoutubeObject;
import com.siusiustyle.doughnutofficial.R;

import java.util.ArrayList;

/**
 * The shop's videos. The list is cached in RendavioApplication, and a tap opens the video's
 * address in whatever app handles it.
 */
public class YoutubeFragment extends RootFragment implements NewsManager.YoutubeListener {

	ListView lv_youtube;
	YoutubeAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_youtube, container, false);
		// Set so RootFragment's alert banner is looked up under this layout.
		containerView = (RelativeLayout) v.findViewById(R.id.container_view);
		lv_youtube = (ListView) v.findViewById(R.id.lv_youtube);
		lv_youtube.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				YoutubeObject video = adapter.getItem(position);
				// Any app that handles the URL opens it; the fragment itself plays nothing.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(video.videoUrl)));
			}
		});

		// A cached list is shown as it is; otherwise it is fetched.
		if (RendavioApplication.youtubeCacheData == null) {
			getData();
		} else {
			showVideos(RendavioApplication.youtubeCacheData);
		}
		return v;
	}

	private void getData() {
		startLoading();
		NewsManager.getInstance().getYoutube(null, this);
	}

	private void showVideos(ArrayList<YoutubeObject> videos) {
		// A new adapter per call, over the list given, which is the cached list itself.
		adapter = new YoutubeAdapter(getActivity(), videos);
		lv_youtube.setAdapter(adapter);
	}

	@Override
	public void didGetYoutube(ArrayList<YoutubeObject> videos, int count, Error error) {
		stopLoading();
		if (error == null) {
			// Cached before the check below, so a reply that comes after the fragment has left
			// is kept for the next one.
			RendavioApplication.youtubeCacheData = new ArrayList<YoutubeObject>(videos);
			// Rebuilt as a fresh list of ids in the same order as the cached videos.
			RendavioApplication.youtubeCacheDataId = new ArrayList<String>();
			for (YoutubeObject video : videos) {
				RendavioApplication.youtubeCacheDataId.add(video.id);
			}
			if (isAdded()) {
				showVideos(RendavioApplication.youtubeCacheData);
			}
		} else if (isAdded()) {
			((ActionBarRootActivity) getActivity()).showError(error);
		}
	}

	@Override
	public void didFailedToConnect(Error error) {
		// Stopped even after the fragment has left, since the indicator belongs to the activity.
		stopLoading();
		if (isAdded()) {
			((ActionBarRootActivity) getActivity()).showMsg(R.string.error_network);
		}
	}
}

/*
 * Shows a grid of three share-target apps. For the chosen app it opens ShareBoxDialog for editing,
 * then sends an ACTION_SEND intent aimed at that app. Setup runs in onCreateDialog. When imageURL
 * is set, downloadImage fetches it through the ImageLoader singleton, writes it as a PNG into a
 * Shop_share folder on external storage and keeps the path in imageURI for the later intents.
 * share_packageName, appList and appDrawableList share one index order, and both the grid position
 * and the switch in onItemClick rely on it. The context must be an ActionBarActivity, because the
 * intents are started through it.
 */
package com.rendavio.jancartui5.Fragment.Dialog;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.rendavio.jancartapi.Model.JCProduct;
import com.rendavio.jancartui5.Adapter.ShareAppAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.siusiustyle.doughnutofficial.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Grid of share targets. When an image URL is given, the image is first saved to external storage,
 * and the grid is enabled only after that, or without the image when it can't be loaded.
 */
public class SharePopUpDialog extends JCRootDialogFragment implements AdapterView.OnItemClickListener,
		PlatformActionListener {

	/**
	 * The index is the grid position; isTheAppExist and the match against the queried activities
	 * both read this array by that index.
	 */
	static String[] share_packageName = { "com.facebook.katana",
			"com.whatsapp", "com.instagram.android" };
	/**
	 * Filled by createListForShare; each entry lines up by index with appDrawableList.
	 */
	ArrayList<String> appList = new ArrayList<String>();
	ArrayList<Integer> appDrawableList = new ArrayList<Integer>();
	Context context;
	/*
	 * 0 = facebook 1 = whatsapp 2 = instagram
	 */
	int[] btn_share_id = { R.drawable.share_facebook, R.drawable.share_whatsapp,
			R.drawable.share_instagram };

	GridView gridView_share;
	/**
	 * Local path of the saved image. It is null until a download finishes, null again if the file
	 * can't be opened, and turned into "" by onItemClick when still null.
	 */
	String imageURI;
	String imageURL;
	ShareAppAdapter adapter;
	/**
	 * The ShareBoxDialog most recently shown.
	 */
	ShareBoxDialog dialog;
	String content;
	ProgressBar progressBar;
	/**
	 * Set only by the four-argument constructor; every share case reads its name and url_path.
	 */
	JCProduct product;
	
	public SharePopUpDialog(String _share_text,
			String _image_url, Context _cotext) {
		this.imageURL = _image_url;
		this.context = _cotext;
		this.content = _share_text;
	}
	
	public SharePopUpDialog(String _share_text,
			String _image_url,JCProduct _product, Context _cotext) {
		this.imageURL = _image_url;
		this.context = _cotext;
		this.content = _share_text;
		this.product = _product;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Builds a plain untitled Dialog and fills the screen with it; setupView runs after
		// setContentView, so the ids can be found.
		Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_share);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		dialog.setCancelable(true);
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		this.setupView(dialog);
		return dialog;
	}

	private void setupView(Dialog _dialog) {
		gridView_share = (GridView) _dialog.findViewById(R.id.gridView_share);
		progressBar = (ProgressBar) _dialog.findViewById(R.id.progressBar);
		
		createListForShare();
		adapter = new ShareAppAdapter(getActivity(),appList,appDrawableList);
		
		// With no image to fetch, the grid is enabled at once and imageURI stays null.
		if(this.imageURL == null || this.imageURL.equals("") || this.imageURL.equals("null")){
			gridView_share.setAdapter(adapter);
			gridView_share.setOnItemClickListener(SharePopUpDialog.this);
			progressBar.setVisibility(View.GONE);
		}else{
			downloadImage();
		}
	}

	/**
	 * Pairs package name i with drawable i; the two arrays must have the same length, and each
	 * call appends three more entries.
	 */
	private void createListForShare() {
		for (int i = 0; i < share_packageName.length; i++) {
			appList.add(share_packageName[i]);
			appDrawableList.add(btn_share_id[i]);
		}
	}
	
	private void downloadImage(){
		ImageLoader.getInstance().loadImage(imageURL, new SimpleImageLoadingListener() {

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				
				File path = new File(Environment.getExternalStorageDirectory(), "Shop_share");
				
				// Clears the folder before each save, so only the newest image is kept there.
				DeleteRecursive(path);
				
				if(!path.exists())
					 path.mkdirs();
				
				// Named with the current milliseconds, giving a new file name on each save.
				File imageFile = new File(path, System.currentTimeMillis() + ".png");
				
				imageURI = imageFile.getPath();
				
				FileOutputStream outputStream = null;

				try {
					outputStream = new FileOutputStream(imageFile);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					// Nothing was saved, so the share goes without the image.
					imageURI = null;
				}

				if (outputStream != null) {

					// PNG is lossless, so Android ignores the quality value of 80.
					loadedImage.compress(Bitmap.CompressFormat.PNG, 80, outputStream);

					// Flush and close sit in separate try blocks, so a failed flush still lets
					// close run.
					try {
						outputStream.flush();
					} catch (IOException e) {
						e.printStackTrace();
					}
					try {
						outputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

				super.onLoadingComplete(imageUri, view, loadedImage);
				
				// The grid becomes clickable after imageURI has been assigned (or on a failed load).
				gridView_share.setAdapter(adapter);
				gridView_share.setOnItemClickListener(SharePopUpDialog.this);
				progressBar.setVisibility(View.GONE);
			}

			// The grid is enabled without an image; imageURI stays null, and onItemClick turns it
			// into "".
			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				gridView_share.setAdapter(adapter);
				gridView_share.setOnItemClickListener(SharePopUpDialog.this);
				progressBar.setVisibility(View.GONE);
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				// A cancelled load is handled the same way as a failure.
				onLoadingFailed(imageUri, view, null);
			}
		});
	}

	// Show ShareBoxDialog
	private void showShareBoxDialog(final String _image_uri,final  ShareBoxDialog.ShareBoxListener _listener) {
		// Created in either case but shown only while this fragment is attached; it takes the full
		// page through STYLE_NO_FRAME and fullpagedialog.
		dialog = new ShareBoxDialog(this.content, context, _image_uri, _listener);
		if(getActivity()!=null){
			dialog.setStyle(STYLE_NO_FRAME, R.style.fullpagedialog);
			dialog.show(getActivity().getSupportFragmentManager(), "ShareBoxDialog");
		}
	}
	
	// Copy String to ClipboardManager
	public static void copyTextToClipboard(Context context,String text) {
		// Puts the text on the clipboard as plain text and confirms with the fb_msg toast.
		ClipboardManager clipboard = (ClipboardManager) context
				.getSystemService(Context.CLIPBOARD_SERVICE);
		ClipData clip = ClipData.newPlainText("" + "", text);
		clipboard.setPrimaryClip(clip);
		Toast.makeText(context, context.getString(R.string.fb_msg),
				Toast.LENGTH_LONG).show();
	}

	/**
	 * Checks that the chosen app is installed, then opens the edit box; the real share happens in
	 * the listener when the user presses share.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
		
		if(imageURI == null)
			imageURI = "";
		
		File imageFile = new File (imageURI);
		
		// Covers all three positions; if the app is missing, a message is shown, loading never
		// starts and no box opens.
		if (position == 0 || position == 2 || position == 1){
			if (!isTheAppExist(SharePopUpDialog.share_packageName[position])){
				showMsg(R.string.app_not_installed);
				return;
			}
		}
		
		// Loading stops when a matching app is launched, or through onClosePress once the box is
		// dismissed.
		startLoading();
		showShareBoxDialog(imageURI,new ShareBoxDialog.ShareBoxListener() {
			
			@Override
			public void onClickShareButton(String _share_text, ShareBoxDialog dialog) {
				switch (position) {
				case 0:
					String url = "";
					if (product.url_path != null){
						url = product.url_path;
					}
					
					Intent intentFB = new Intent();
					intentFB.setAction(Intent.ACTION_SEND);
					intentFB.setType("text/plain");
					intentFB.putExtra(Intent.EXTRA_TEXT, product.name + "\n\n" + _share_text + "\n" + "http://shop.example/" + url);

					PackageManager pmm = context.getPackageManager();
					List<ResolveInfo> activityListFB = pmm.queryIntentActivities(intentFB,0);
					for (ResolveInfo app : activityListFB) {
						// Lower-cased substring match against the package name; the first match
						// launches, and break leaves the loop. With no match, nothing is launched
						// and the box is still dismissed.
						if ((app.activityInfo.packageName.toLowerCase().contains(share_packageName[position]))) {
							ActivityInfo activityFB = app.activityInfo;
							intentFB.setPackage(activityFB.packageName);
							((ActionBarActivity) context).startActivityForResult(intentFB, 0);
							
							// Copies the product name plus the rendered original content, not the
							// edited text, to the clipboard.
							String product_info = product.name + "\n\n" + Html.fromHtml(content);
							copyTextToClipboard(context, product_info);
							
							stopLoading();
							// This break leaves only the for loop; the break after the loop leaves
							// the switch.
							break;
						}
					}

					break;
				case 1:
					String url_wa = "";
					if (product.url_path != null){
						url_wa = product.url_path;
					}
					
					Intent intentwa = new Intent();
					intentwa.setAction(Intent.ACTION_SEND);
					intentwa.setType("text/plain");
					intentwa.putExtra(Intent.EXTRA_TEXT, product.name + "\n\n" + _share_text + "\n" + "http://shop.example/" + url_wa);
					
					PackageManager pm = context.getPackageManager();
					List<ResolveInfo> activityListWa = pm.queryIntentActivities(intentwa,0);
					for (ResolveInfo app : activityListWa) {
						if ((app.activityInfo.packageName.toLowerCase().contains(share_packageName[position]))) {
							ActivityInfo activity = app.activityInfo;
							intentwa.setPackage(activity.packageName);
							((ActionBarActivity) context).startActivityForResult(intentwa, 0);
							stopLoading();
							break;
						}
					}
					break;
				case 2:
					String url_ig = "";
					if (product.url_path != null){
						url_ig = product.url_path;
					}
					Intent intentig = new Intent();
					intentig.setAction(Intent.ACTION_SEND);
					intentig.putExtra(Intent.EXTRA_STREAM, imageURL);
					intentig.setType("text/plain");
					intentig.putExtra(Intent.EXTRA_TEXT, product.name + "\n\n" + _share_text + "\n" + "http://shop.example/" + url_ig);
					// The same key is written again, so this file URI built from imageURI replaces
					// the earlier value; likewise the type ends as "image/".
					intentig.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + imageURI));
					intentig.setType("image/");

					PackageManager pmi = context.getPackageManager();
					List<ResolveInfo> activityListIg = pmi.queryIntentActivities(intentig,0);
					for (ResolveInfo app : activityListIg) {
						if ((app.activityInfo.packageName.toLowerCase().contains(share_packageName[position]))) {
							ActivityInfo activity = app.activityInfo;
							intentig.setPackage(activity.packageName);
							((ActionBarActivity) context).startActivityForResult(intentig, 0);
							stopLoading();
							break;
						}
					}
					break;
				}
				// Dismissing the box runs its onDestroy, which calls onClosePress and so
				// stopLoading, even when no app matched.
				dialog.dismissAllowingStateLoss();
			}
			
			@Override
			public void onClosePress() {
				stopLoading();
			}
		});
	}

	/**
	 * Deletes children depth-first. Each entry is renamed to its path plus the current
	 * milliseconds and the renamed path is deleted. The later delete of the original path covers
	 * the case where the rename failed.
	 */
	public void DeleteRecursive(File fileOrDirectory) {
	    if (fileOrDirectory.isDirectory()){
	        for (File child : fileOrDirectory.listFiles())
	            DeleteRecursive(child);
	    }
	    
	    File to =new File(fileOrDirectory.getAbsolutePath() + System.currentTimeMillis());
	    fileOrDirectory.renameTo(to);
	    to.delete();
	    fileOrDirectory.delete();
	}

	@Override
	public void onCancel(Platform arg0, int arg1) {

	}

	/**
	 * ShareSDK callback: a finished share ends the loading state.
	 */
	@Override
	public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
		stopLoading();
	}

	@Override
	public void onError(Platform arg0, int arg1, Throwable arg2) {
		System.out.println(arg2.getMessage());
		// This dialog is dismissed only when the user closes the alert.
		showMsg(R.string.fail_process, new MsgAlertDialog.MsgAlertListener() {
			@Override
			public void onCloseClick() {
				dismissAllowingStateLoss();
			}
		});
		stopLoading();
	}

	/**
	 * getPackageInfo throws NameNotFoundException for a package that isn't installed, and that
	 * case gives false.
	 */
	public boolean isTheAppExist(String app_package_name) {
		PackageManager pm = context.getPackageManager();
		try {
			pm.getPackageInfo(app_package_name,
					PackageManager.GET_ACTIVITIES);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}

	}
}

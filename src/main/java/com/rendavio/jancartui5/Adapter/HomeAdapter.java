/*
 * Shows home-screen slider entries as rows whose layout alternates by position. Each row's image
 * is loaded asynchronously through Universal Image Loader, and once it arrives the row height is
 * set so the image fills the screen width at its own aspect ratio. The constructor reads the
 * display width once and needs the context to be an ActionBarActivity.
 */
package com.rendavio.jancartui5.Adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.support.v7.app.ActionBarActivity;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rendavio.jancartapi.Model.JCHome;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.siusiustyle.doughnutofficial.R;

import java.util.List;

public class HomeAdapter extends ArrayAdapter<JCHome.JCSlider> {
    /**
     * Display width in pixels, read once in the constructor and used to size rows as their images
     * load.
     */
    int width;

    public HomeAdapter(Context context, List<JCHome.JCSlider> objects) {
        super(context, R.layout.adapter_view_home, objects);

        // The cast throws ClassCastException if the adapter is built with any other kind of
        // context.
        Display deviceDisplay = ((ActionBarActivity) getContext()).getWindowManager().getDefaultDisplay();
        Point size = new Point();
        deviceDisplay.getSize(size);
        width = size.x;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is ignored, so a height set for one
        // row's image is never carried to another row.
        View view = null;
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Positions 0, 2, 4… use the even layout and 1, 3, 5… use the other.
        if (position % 2 == 0) {
            view = inflater.inflate(R.layout.adapter_view_home_even, parent, false);
        } else if (position % 2 == 1) {
            view = inflater.inflate(R.layout.adapter_view_home, parent, false);
        }

        // The holder is only used within this bind and is not kept as the view's tag.
        final ViewHolder viewHolder = new ViewHolder();

        viewHolder.img_slide = (ImageView) view.findViewById(R.id.img_slide);
        viewHolder.tv_title = (TextView) view.findViewById(R.id.tv_title);
        viewHolder.tv_descr = (TextView) view.findViewById(R.id.tv_descr);

        setupView(viewHolder, position, view);

        // Return the completed view to render on screen
        return view;
    }

    private void setupView(ViewHolder viewHolder, int position, final View view) {
        // A null or empty URL shows the placeholder banner instead.
        if (getItem(position).imageUrl != null && !getItem(position).imageUrl.isEmpty()) {
            ImageLoader.getInstance().displayImage(getItem(position).imageUrl,
                    viewHolder.img_slide,
                    new ImageLoadingListener() {

                        @Override
                        public void onLoadingStarted(String imageUri, View view) {

                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view,
                                                    FailReason failReason) {

                        }

                        // Multiplying before dividing keeps integer precision. With a width of
                        // 1080 and an 800×400 image, the height is 1080*400/800 = 540.
                        @Override
                        public void onLoadingComplete(String imageUri, View imageView, Bitmap loadedImage) {
                            // Scale the row height to the image's aspect ratio at full screen width
                            view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, width * loadedImage.getHeight() / loadedImage.getWidth()));
                            view.invalidate();
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {
                        }
                    });
        } else {
            viewHolder.img_slide.setImageResource(R.drawable.banner_noimage);
        }

        // Title and description are set right away, before the image load completes.
        viewHolder.tv_title.setText(getItem(position).name);
        viewHolder.tv_descr.setText(getItem(position).descr);

    }

    private class ViewHolder {
        ImageView img_slide;
        TextView tv_title;
        TextView tv_descr;
    }

}

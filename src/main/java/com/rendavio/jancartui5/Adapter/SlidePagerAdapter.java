package com.rendavio.jancartui5.Adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.rendavio.jancartui5.Activity.FullscreenGalleryActivity;
import com.rendavio.jancartui5.Activity.NewsDetailActivity;
import com.rendavio.jancartui5.Activity.ProductDetailActivity;
import com.siusiustyle.doughnutofficial.R;

import java.util.ArrayList;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Image pager whose page layout depends on the hosting activity.
 */
public class SlidePagerAdapter extends PagerAdapter {

    PhotoViewAttacher mAttacher;
    Context context;
    ArrayList<String> images_url;


    /**
     * The list is kept by reference. After changing it, call notifyDataSetChanged.
     */
    public SlidePagerAdapter(Context context, ArrayList<String> imageArray) {
        this.context = context;
        images_url = imageArray;
    }

    @Override
    public int getCount() {
        return images_url.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page is keyed by its own root view.
        return view == ((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {

        View itemView = null;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The context must be one of the three activities checked below. Any other context leaves
        // itemView null.
        if (context instanceof ProductDetailActivity || context instanceof NewsDetailActivity) {
            itemView = inflater.inflate(R.layout.adapter_view_product_detail_gallery, null);

            // Locate the ImageView in the gallery page layout
            ImageView imageView = (ImageView) itemView.findViewById(R.id.image_view);

            // A resource id passed as text marks a missing image and is not loaded. A null or
            // empty URL skips loading, so the page keeps whatever the layout set.
            if (String.valueOf(R.drawable.no_image_rectangle).equals(images_url.get(position))) {
                imageView.setImageResource(R.drawable.no_image_rectangle);
            } else if (images_url.get(position) != null && !images_url.get(position).isEmpty()) {
                Glide.with(context)
                        .load(images_url.get(position))
                        .into(imageView);
            }

        } else if (context instanceof FullscreenGalleryActivity) {
            itemView = inflater.inflate(R.layout.adapter_view_fullscreen_gallery, null);

            // Locate the PhotoView in the fullscreen page layout
            PhotoView photoView = (PhotoView) itemView.findViewById(R.id.image_view);

            // The missing-image marker shows the placeholder here too; anything else is loaded.
            if (String.valueOf(R.drawable.no_image_rectangle).equals(images_url.get(position))) {
                photoView.setImageResource(R.drawable.no_image_rectangle);
            } else {
                Glide.with(context).load(images_url.get(position)).into(photoView);
            }

        }

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only the detail activities respond to taps. The extra keys must match what the
                // fullscreen gallery reads.
                if (context instanceof ProductDetailActivity || context instanceof NewsDetailActivity) {

                    // Launch Fullscreen photo gallery Activity
                    Intent intent = new Intent(context, FullscreenGalleryActivity.class);

                    // Pass current image index of ImageList
                    intent.putExtra("selected_index", position);

                    // Pass the image URL list
                    intent.putStringArrayListExtra("images_url", images_url);

                    // Start the FullscreenGalleryActivity
                    context.startActivity(intent);

                    ((Activity)context).overridePendingTransition(R.anim.animation_zoom_in, 0);
                } else if (context instanceof FullscreenGalleryActivity) {

                }
            }
        });

        // Add the page to the ViewPager
        ((ViewPager) container).addView(itemView);

        return itemView;
    }

    /**
     * Removes the view returned by instantiateItem.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Remove the page from the ViewPager
        container.removeView((View) object);

    }
}

/*
 * Shows the image URLs passed in the intent as a swipeable full-screen pager without a title bar,
 * starting at the requested index. A dot indicator is attached only when there is more than one
 * image, and the menu key is consumed.
 */
package com.rendavio.jancartui5.Activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;

import com.rendavio.jancartui5.Adapter.SlidePagerAdapter;
import com.rendavio.jancartui5.View.FixedBugViewPager;
import com.siusiustyle.doughnutofficial.R;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;

/**
 * This activity is used for displaying fullscreen images gallery. 
 */
public class FullscreenGalleryActivity extends ActionBarRootActivity {
	boolean certView;
    /**
     * The empty list is replaced in onCreate by the "images_url" extra.
     */
    ArrayList<String> images_url = new ArrayList<String>();
	
	/** The index of the image being displayed. */
	int index;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Window features must be requested before content is added, so this comes ahead of
        // setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setBackgroundDrawableResource(android.R.color.transparent);


        Bundle params = this.getIntent().getExtras();

        images_url = params.getStringArrayList("images_url");
        
        // Defaults to the first image when "selected_index" is absent.
        index = params.getInt("selected_index", 0);
        certView = params.getBoolean("certView", false);


        setContentView(R.layout.activity_fullscreen_viewpager);
        setupGalleryView ();
	}

	private void  setupGalleryView(){
        FixedBugViewPager pager = (FixedBugViewPager) findViewById(R.id.full_viewpager);
        SlidePagerAdapter adapter = new SlidePagerAdapter(this, images_url);
        pager.setAdapter(adapter);

        // With a single image the indicator is left unattached.
        if (images_url.size() > 1) {
            CirclePageIndicator circleIndicator =(CirclePageIndicator)findViewById(R.id.pager_indicator);
            circleIndicator.setViewPager(pager);
        }

        // The position is applied after the adapter is set, so it refers to the adapter's pages.
        pager.setCurrentItem(index);
    }
    
    @Override
    public void finish() {
        super.finish();
    }
    
    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_MENU) {
            // Returning true consumes the menu key, so the base handling never sees it.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}

/*
 * Shows a two-level category browser: a list of the root's child categories and, when one is
 * tapped, a banner image and a grid of its children. Tapping a grid cell reports that category's
 * id, name and product count to the listener. Categories are fetched from JCCategoryManager and
 * kept in RendavioApplication.categoryCache. Later views are rebuilt from that cache and reopen
 * the list row saved in rootClickIndex. setupView must run before loading starts, since the load
 * paths use the progress bar and list view it looks up.
 */
package com.rendavio.jancartui5.Fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.rendavio.jancartapi.Manager.JCCategoryManager;
import com.rendavio.jancartapi.Model.JCCategory;
import com.rendavio.jancartui5.Adapter.CategoryGridAdapter;
import com.rendavio.jancartui5.Adapter.CategoryListAdapter;
import com.rendavio.jancartui5.RendavioApplication;
import com.siusiustyle.doughnutofficial.R;

import java.util.ArrayList;

public class CategoryFragment extends RootFragment {
	
	private CategoryListAdapter listAdapter;
	private GridView categoryGridView;
	private CategoryGridAdapter gridAdapter;
	private ImageView categoryImage;
	private CategoryListViewListener listener;

	ProgressBar progressBar;
	
	private ListView categoryListView;
    
    private ImageView cat_img_grid;

	/**
	 * Receives the id, name and product count of the child category tapped in the grid.
	 */
	public interface CategoryListViewListener {
		void didSelectCategoryId(int categoryId, String name, int productCount);
	}

	public void setListener(CategoryListViewListener listener) {
		this.listener = listener;
	}

	private void setupView(View v) {
        
        containerView = (RelativeLayout) v.findViewById(R.id.container_view);

		categoryListView = (ListView) v.findViewById(R.id.category_listview);
		categoryGridView = (GridView) v.findViewById(R.id.category_gridview);
		
		categoryImage = (ImageView) v.findViewById(R.id.category_img);
        
        cat_img_grid = (ImageView) v.findViewById(R.id.cat_img_grid);
		progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
		
		// Tapping a list row builds the grid of that category's children, saves the row in
		// rootClickIndex for the next time the fragment is created, and shows the grid and its
		// banner.
		categoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				JCCategory category = listAdapter.getItem(position);
				showGridView(category, position);
                RendavioApplication.rootClickIndex = position;
				categoryGridView.setVisibility(View.VISIBLE);
                cat_img_grid.setVisibility(View.VISIBLE);
			}
		});
		
		categoryGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				JCCategory category = gridAdapter.getItem(position);
				// Without a listener the tap is ignored.
				if(listener != null) {
					listener.didSelectCategoryId(category.categoryId, category.name, category.productCount);
				}
			}

		});
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		
		View v = inflater.inflate(R.layout.fragment_category, container, false);
        
		setupView(v);
		
		active = true;
		
		// Once a list is cached, later views are built from it without a new request.
		if (RendavioApplication.categoryCache == null) {
			getData();
		}else{
			showDataLocally();
		}
		
		return v;
	}
	
    private void setupListView(ArrayList<JCCategory> list, Error error, int index)
    {
        // The list is cached before any check, so one that arrives with an error is still reused
        // next time unless it is null.
        RendavioApplication.categoryCache = list;
        
        // Returning here avoids calling getApplicationContext on a detached fragment; the cache is
        // already updated for the next view.
        if (getActivity() == null) {
            return;
        }
        // An error or an empty list shows no grid, so the spinner is stopped here as well.
        stopLoading();
        
        if (error != null) {
            System.out.println("have error");
            return;
        }else{
            System.out.println("have no error");
        }
        
        if (list != null) {
            if (list.size() > 0) {
                // The first entry is the top of the tree; the list shows its children, not the
                // entry itself.
                JCCategory category = list.get(0);
                ArrayList<JCCategory> categories = category.childrenCategories;
                listAdapter = new CategoryListAdapter(getActivity().getApplicationContext(), categories);
                // The performItemClick that follows runs the list click listener, so a grid opens
                // at once: row 0 after a network load, rootClickIndex when rebuilt from the cache.
                categoryListView.setAdapter(listAdapter);
                
                // Open the previously selected root category
                categoryListView.performItemClick(null, index, 0);
            }
        }
    }
    
    private void getData()
    {
        
        startLoading();
        
        // The callback passes index 0, so after a fresh load the first child opens.
        JCCategoryManager.getInstance().getCategories(0, null, new JCCategoryManager.JCCategoryManagerListener() {
            @Override
            public void didGetCategories(ArrayList<JCCategory> categories, Error error) {
                
                setupListView(categories, error, 0);
                
            }
            
            @Override
            public void didFailedToConnect(Error error) {
                // A connection failure only hides the progress bar; the list stays empty and the
                // cache stays unset, so the next onCreateView tries again.
                stopLoading();
            }
        });
    }
    
    private void showGridView(JCCategory category, int index)
    {
        // The click can come after the fragment has left its activity, when there is no context
        // for Glide or the adapter.
        if(getActivity() == null) {
            return;
        }
        if (category.imageUrl != null && category.imageUrl.length() > 0) {
            Glide.with(getActivity()).load(category.imageUrl).into(categoryImage);
        }else{
            categoryImage.setImageResource(R.drawable.category_banner_noimage);
        }
        ArrayList<JCCategory> categories = category.childrenCategories;
        // A new grid adapter is built on each tap, so the grid shows only the tapped category's
        // children.
        gridAdapter = new CategoryGridAdapter(getActivity().getApplicationContext(), categories);
        categoryGridView.setAdapter(gridAdapter);
        stopLoading();
    }
    
    
    private void showDataLocally() {
        setupListView(RendavioApplication.categoryCache, null, RendavioApplication.rootClickIndex);
    }
    
	@Override
	protected void startLoading() {
		// Uses the progressBar found in setupView, so setupView must run first.
		progressBar.setVisibility(View.VISIBLE);
	}
	
	@Override
	protected void stopLoading() {
		progressBar.setVisibility(View.GONE);
	}


	
}

/*
 * Shows the subcategories of one category as a list that expands in place. getData asks the
 * category manager for the whole tree, finds the node with catId by depth-first search and makes
 * its children the top-level rows, all collapsed. A tap either reports a leaf or clone row to the
 * listener, or inserts or removes a parent's clone and children right after it and refreshes the
 * adapter. catId must be set before the categories arrive, since the reply looks it up then.
 */
package com.rendavio.jancartui5.Fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.rendavio.jancartapi.Manager.JCCategoryManager;
import com.rendavio.jancartapi.Model.JCCategory;
import com.rendavio.jancartui5.Activity.ActionBarRootActivity;
import com.rendavio.jancartui5.Adapter.JCCategoryListAdapter;
import com.siusiustyle.doughnutofficial.R;

import java.util.ArrayList;

/**
 * The category tree under one category id, as an expandable list. A parent row opens (an "All
 * Items" clone row, then its children) and closes again; a leaf or a clone row goes to the
 * listener.
 */
public class JCCategoryListViewFragment extends RootFragment {

	public interface JCCategoryListViewListener {
		void didSelectCategoryId(int categoryId, String title, int productCount);
	}

	private int catId;
	private JCCategoryListViewListener listener;
	private ListView categoryListView;
	private JCCategoryListAdapter adapter;
	/**
	 * The rows on show; null until the categories have loaded.
	 */
	private ArrayList<JCCategory> rows;

	public void setCatId(int catId) {
		this.catId = catId;
	}

	public void setListener(JCCategoryListViewListener listener) {
		this.listener = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_category_listview, container, false);
		categoryListView = (ListView) v.findViewById(R.id.category_list_view);
		categoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				didSelectRow(position);
			}
		});

		// A new view of the same fragment shows the rows already loaded.
		if (rows == null) {
			getData();
		} else {
			showRows();
		}
		return v;
	}

	private void getData() {
		JCCategoryManager.getInstance().getCategories(0, null, new JCCategoryManager.JCCategoryManagerListener() {
			@Override
			public void didGetCategories(ArrayList<JCCategory> categories, Error error) {
				// Loading is stopped on every reply, even one that is ignored below.
				stopLoading();
				// A reply after the fragment has left its activity is dropped, so rows stays null
				// and the next view loads again.
				if (error != null || getActivity() == null) {
					return;
				}
				JCCategory root = findCategory(categories, catId);
				// A catId absent from the tree, or a leaf, gives an empty list rather than null,
				// so it is not fetched again.
				rows = new ArrayList<JCCategory>();
				if (root != null && root.childrenCategories != null) {
					for (JCCategory child : root.childrenCategories) {
						child.isExpand = false;
						rows.add(child);
					}
				}
				showRows();
			}

			@Override
			public void didFailedToConnect(Error error) {
				stopLoading();
				if (isAdded()) {
					((ActionBarRootActivity) getActivity()).showMsg(R.string.error_network);
				}
			}
		});
		startLoading();
	}

	private void showRows() {
		// Guards against a call that comes when there is no list or no activity.
		if (categoryListView == null || getActivity() == null) {
			return;
		}
		adapter = new JCCategoryListAdapter(getActivity(), rows);
		categoryListView.setAdapter(adapter);
	}

	/**
	 * Depth-first search of the tree for the category with the given id; null when absent.
	 */
	private JCCategory findCategory(ArrayList<JCCategory> categories, int categoryId) {
		if (categories == null) {
			return null;
		}
		for (JCCategory category : categories) {
			if (category.categoryId == categoryId) {
				return category;
			}
			JCCategory found = findCategory(category.childrenCategories, categoryId);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private void didSelectRow(int position) {
		if (rows == null || position < 0 || position >= rows.size()) {
			return;
		}
		JCCategory category = rows.get(position);
		// Clone rows and categories without children are reported; any other row toggles open or
		// closed.
		if (category.isClone || category.childrenCategories == null || category.childrenCategories.size() <= 0) {
			if (listener != null) {
				listener.didSelectCategoryId(category.categoryId, category.name, category.productCount);
			}
		} else if (category.isExpand) {
			collapse(position);
			adapter.notifyDataSetChanged();
		} else {
			expand(position);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Puts the clone row and the children right after the parent. The clone sits one level below
	 * the parent, like the children.
	 */
	private void expand(int position) {
		JCCategory category = rows.get(position);
		// A new clone is made on each expand and removed again by collapse.
		JCCategory clone = category.clone();
		clone.level = category.level + 1;

		ArrayList<JCCategory> opened = new ArrayList<JCCategory>();
		opened.add(clone);
		for (JCCategory child : category.childrenCategories) {
			child.isExpand = false;
			opened.add(child);
		}
		// Example: a parent at position 2 with three children makes rows 3 to 6 the clone and the
		// three children, and later rows shift down by four.
		rows.addAll(position + 1, opened);
		category.isExpand = true;
	}

	/**
	 * Closes the open children first, so the rows after the parent are then just its clone and
	 * its children.
	 */
	private void collapse(int position) {
		JCCategory category = rows.get(position);
		int childCount = category.childrenCategories.size();
		// The clone is at position + 1, the children follow it.
		for (int i = position + 2; i < position + 2 + childCount && i < rows.size(); i++) {
			// Open grandchildren are closed first so their rows are gone and the children sit
			// where expected; i can keep stepping because a nested collapse removes rows after i,
			// not before it.
			if (rows.get(i).isExpand) {
				collapse(i);
			}
		}
		// Removes childCount + 1 rows at position + 1, the clone and each child; e.g. three
		// children remove four rows, and the size check stops early if fewer remain.
		for (int i = 0; i < childCount + 1 && position + 1 < rows.size(); i++) {
			rows.remove(position + 1);
		}
		category.isExpand = false;
	}
}

/*
 * Stand-in for the HListView library's horizontal list (it.sephiroth.android.library.widget), which
 * no registry serves. A small working horizontal list: a HorizontalScrollView holding a row
 * (LinearLayout) with one child view per adapter item. The row is rebuilt whenever the adapter
 * reports a change, and tapping a child calls the OnItemClickListener with its position. No view
 * recycling: meant for short lists.
 */
package it.sephiroth.android.library.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

public class HListView extends AdapterView<ListAdapter> {

    private HorizontalScrollView scrollView;
    private LinearLayout row;
    private ListAdapter adapter;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            rebuild();
        }

        @Override
        public void onInvalidated() {
            rebuild();
        }
    };

    public HListView(Context context) {
        super(context);
        init(context);
    }

    public HListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        scrollView = new HorizontalScrollView(context);
        scrollView.setFillViewport(true);
        row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        scrollView.addView(row, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        addView(scrollView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter newAdapter) {
        if (adapter != null) {
            adapter.unregisterDataSetObserver(observer);
        }
        adapter = newAdapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        rebuild();
    }

    private void rebuild() {
        row.removeAllViews();
        if (adapter == null) {
            return;
        }
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            // convertView is always null here, whereas the library's list passes recycled views.
            View child = adapter.getView(i, null, row);
            final int position = i;
            // This replaces any click listener the adapter set on the view; the library's list
            // takes taps itself and leaves such listeners alone.
            child.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (adapter != null && position < adapter.getCount()
                            && adapter.isEnabled(position)) {
                        performItemClick(v, position, adapter.getItemId(position));
                    }
                }
            });
            row.addView(child);
        }
    }
}

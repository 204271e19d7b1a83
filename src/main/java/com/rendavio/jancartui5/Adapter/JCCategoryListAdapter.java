/*
 * Renders a category tree in three visual tiers chosen from category.level: levels 1 to 3 use the
 * first tier, level 4 the second, and every other level the third. getView reuses a row only when
 * its ViewHolder tag has the same tier; otherwise it inflates that tier's layout and colours it
 * once with setupStyle. setupView then fills the row on every bind: title with a count, image,
 * arrow visibility and arrow rotation from isExpand. The context is kept in a field because the
 * listviewanimations ArrayAdapter is built from the list alone.
 */
package com.rendavio.jancartui5.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.rendavio.jancartapi.Model.JCCategory;
import com.rendavio.jancartui5.Helper.JCUIHelper;
import com.rendavio.jancartui5.TextView.DINTextView;
import com.nhaarman.listviewanimations.ArrayAdapter;
import com.nineoldandroids.view.ViewHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.siusiustyle.doughnutofficial.R;

import java.util.ArrayList;

public class JCCategoryListAdapter extends ArrayAdapter<JCCategory> {

    public enum JCCategoryCellType {
        kCategoryCellType_FirstLevel,
        kCategoryCellType_SecondLevel,
        kCategoryCellType_ThirdLevel,
        kCategoryCellType_ViewAll;
        /**
         * 0–2 map to FirstLevel, 3 to SecondLevel, anything else (including negatives) to
         * ThirdLevel. Callers pass level - 1, so level 4 gives 3 → SecondLevel and level 0 gives
         * -1 → ThirdLevel. kCategoryCellType_ViewAll is never returned.
         */
        public static JCCategoryCellType getType(int level) {
            JCCategoryCellType type = null;
            switch (level) {
                case 0:
                case 1:
                case 2:
                    type = kCategoryCellType_FirstLevel;
                    break;
                case 3:
                    type = kCategoryCellType_SecondLevel;
                    break;
                default:
                    type = kCategoryCellType_ThirdLevel;
                    break;
            }
            return type;
        }
    }

    /**
     * Left indent in pixels per level for third-tier titles; level 5 gets 50.
     */
    private final int PADDING = 10;
    private Context context;

    public JCCategoryListAdapter(Context context, ArrayList<JCCategory> categoryArray) {
        super(categoryArray);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Get the data item for this position
        JCCategory category = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view

        ViewHolder viewHolder;
        View view = convertView;
        // The tiers use different layouts, so a recycled row of another tier is discarded. The tag
        // cast relies on every convertView having come from this adapter.
        if (view == null || (view != null && ((ViewHolder) view.getTag()).type != JCCategoryCellType.getType(category.level - 1))) {
            viewHolder = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Mirrors getType so the inflated layout matches the tier stored in the holder.
            switch (category.level - 1) {
                case 0:
                case 1:
                case 2:
                    view = inflater.inflate(R.layout.adapter_view_category_first_level, parent, false);
                    viewHolder.categoryImageView = (ImageView) view.findViewById(R.id.category_image_view);
                    break;

                case 3:
                    view = inflater.inflate(R.layout.adapter_view_category_second_level, parent, false);
                    viewHolder.categoryImageView = (ImageView) view.findViewById(R.id.category_image_view);
                    break;

                default:
                    view = inflater.inflate(R.layout.adapter_view_category_third_level, parent, false);
                    viewHolder.categoryImageView = (ImageView) view.findViewById(R.id.category_image_view);
                    break;
            }

            viewHolder.backgroundView = (LinearLayout) view.findViewById(R.id.background_view);
            viewHolder.titleView = (DINTextView) view.findViewById(R.id.title_text_view);
            viewHolder.arrowImageView = (ImageView) view.findViewById(R.id.arrow_image_view);

            viewHolder.type = JCCategoryCellType.getType(category.level - 1);

            view.setTag(viewHolder);
            // Colours depend only on the tier, and a reused row keeps its tier, so styling runs
            // only when a row is inflated.
            setupStyle(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        setupView(viewHolder, category);
        // Return the completed view to render on screen
        return view;
    }

    protected void setupView(ViewHolder viewHolder, JCCategory category) {

        switch (viewHolder.type) {
            case kCategoryCellType_FirstLevel:

                viewHolder.titleView.setText(category.name);

                if (category.imageUrl != null && category.imageUrl.length() > 0) {
                    ImageLoader.getInstance().displayImage(category.imageUrl, viewHolder.categoryImageView);
                } else {
                    viewHolder.categoryImageView.setImageResource(R.drawable.no_image_rectangle);
                }

                break;
            case kCategoryCellType_SecondLevel:
                // The second tier counts direct subcategories, e.g. "Shoes (4)", while the third
                // tier shows productCount.
                viewHolder.titleView.setText(String.format("%s (%d)", category.name, category.childrenCategories.size()));
                if (category.imageUrl != null && category.imageUrl.length() > 0) {
                    ImageLoader.getInstance().displayImage(category.imageUrl, viewHolder.categoryImageView);
                } else {
                    viewHolder.categoryImageView.setImageResource(R.drawable.no_image_rectangle);
                }

                break;
            default: // kCategoryCellType_ThirdLevel
                viewHolder.titleView.setText(String.format("%s (%d)", category.name, category.productCount));

                if (category.imageUrl != null && category.imageUrl.length() > 0) {
                    ImageLoader.getInstance().displayImage(category.imageUrl, viewHolder.categoryImageView);
                } else {
                    viewHolder.categoryImageView.setImageResource(R.drawable.no_image_rectangle);
                }

                // Reset on every bind, so a reused third-tier row gets the indent of its new
                // category.
                viewHolder.titleView.setPadding(category.level * PADDING, 0, 0, 0);

                break;

        }

        // Clones and categories with no children show no expand arrow.
        if (category.isClone || category.childrenCategories.size() <= 0) {
            viewHolder.arrowImageView.setVisibility(View.GONE);
        } else {
            viewHolder.arrowImageView.setVisibility(View.VISIBLE);
        }

        // Runs after the switch, so a clone's title replaces the one set there.
        if (category.isClone) {
            // This is Clone
            viewHolder.titleView.setText(String.format("All Items (%d)", category.productCount));
        }

        // 180° marks an expanded category and 0° a collapsed one; the rotation is set only when it
        // differs from the current value.
        if (category.isExpand && ViewHelper.getRotation(viewHolder.arrowImageView) != 180) {
            ViewHelper.setRotation(viewHolder.arrowImageView, 180);
        } else if (!category.isExpand && ViewHelper.getRotation(viewHolder.arrowImageView) != 0) {
            ViewHelper.setRotation(viewHolder.arrowImageView, 0);
        }
    }

    protected void setupStyle(ViewHolder viewHolder) {

        switch (viewHolder.type) {
            case kCategoryCellType_FirstLevel:
                viewHolder.backgroundView.setBackgroundColor(context.getResources().getColor(R.color.rendavio_button_brown));
                viewHolder.titleView.setTextColor(context.getResources().getColor(R.color.white));
                break;
            case kCategoryCellType_SecondLevel:
                viewHolder.backgroundView.setBackgroundColor(context.getResources().getColor(R.color.white));
                viewHolder.titleView.setTextColor(context.getResources().getColor(R.color.rendavio_button_brown));
                break;
            case kCategoryCellType_ThirdLevel:
                // Third-tier colours come from JCUIHelper by key, while the other two tiers use
                // colour resources.
                viewHolder.backgroundView.setBackgroundColor(JCUIHelper.getInstance().getColor("CATEGORY_LIST_VIEW_CELL_THIRD_LEVEL_TITLE_BACKGROUND_COLOR"));
                viewHolder.titleView.setTextColor(JCUIHelper.getInstance().getColor("CATEGORY_LIST_VIEW_CELL_THIRD_LEVEL_TITLE_COLOR"));
                break;
        }
    }

    private static class ViewHolder {
        public LinearLayout backgroundView;
        public ImageView categoryImageView;
        public DINTextView titleView;
        public ImageView arrowImageView;
        public JCCategoryCellType type;
    }

}

/*
 * Renders JCOption entries as rows, each showing the option's label and a tick-box image, with
 * only the row at selectedIndex shown ticked. getView inflates or reuses a row, then calls
 * setupView for label and tick state and setupStyle for per-row styling. setSelectedIndex only
 * stores the index, and rows show it the next time getView runs for them.
 */
package com.rendavio.jancartui5.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rendavio.jancartapi.Model.JCOption;
import com.siusiustyle.doughnutofficial.R;

import java.util.ArrayList;

public class ConfigurableAdapter extends ArrayAdapter<JCOption> {

    /**
     * Row positions start at 0, so -1 leaves every row unticked.
     */
    private int selectedIndex = -1;

    public ConfigurableAdapter(Context context, ArrayList<JCOption> optionArray) {
        super(context, R.layout.adapter_view_configurable_option, optionArray);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // View recycling
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.adapter_view_configurable_option, parent, false);
        }

        // Both tick images are set explicitly in setupView, so a recycled row that was ticked
        // before is reset when it now shows an unselected option.
        setupView(view, getItem(position), position == selectedIndex ? true : false);
        setupStyle(view, position);

        // Return the completed view to render on screen
        return view;
    }

    protected void setupView(View view, JCOption option, boolean isSelected) {
        TextView titleTextView = (TextView) view.findViewById(R.id.title_text_view);
        titleTextView.setText(option.label);

        ImageView tickBoxImageVIew = (ImageView) view.findViewById(R.id.box_image_view);
        if (isSelected) {
            tickBoxImageVIew.setImageResource(R.drawable.tickbox_on);
        } else {
            tickBoxImageVIew.setImageResource(R.drawable.tickbox);
        }
    }

    /**
     * Empty hook that subclasses can override to style a row by position; getView calls it after
     * setupView on every bind.
     */
    protected void setupStyle(View view, int position) {

    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
    }

}

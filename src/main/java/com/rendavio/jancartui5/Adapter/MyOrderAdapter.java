/*
 * Lists the user's orders, one row each with code, date and status text, and asks the order screen
 * for more as the list nears its end. getView inflates a row only when no recycled view is given
 * and keeps its text views in a ViewHolder stored as the view's tag. setupView fills them from the
 * order at that position, and binding the third-last row calls the activity's getOrderData with
 * the get-more refresh type.
 */
package com.rendavio.jancartui5.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.rendavio.jancartapi.Model.JCOrder;
import com.rendavio.jancartui5.Activity.ActionBarRootActivity;
import com.rendavio.jancartui5.Activity.MyOrderActivity;
import com.siusiustyle.doughnutofficial.R;

import java.util.List;

public class MyOrderAdapter extends ArrayAdapter<JCOrder> {

    /**
     * Receives the load-more request from getView, so it must be set before any row is bound.
     */
    MyOrderActivity activity;

    public MyOrderAdapter(Context context, List<JCOrder> orders, MyOrderActivity activity) {
        super(context, R.layout.adapter_my_order, orders);
        this.activity = activity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        if (convertView == null) {
            viewHolder = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.adapter_my_order, parent, false);

            viewHolder.tv_order_code = (TextView) convertView.findViewById(R.id.tv_order_code);
            viewHolder.tv_order_date = (TextView) convertView.findViewById(R.id.tv_order_date);
            viewHolder.tv_order_status = (TextView) convertView.findViewById(R.id.tv_order_status);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        setupView(position, viewHolder);
        // With 20 orders this fires when row 17 is bound, and again whenever that row is rebound.
        // With fewer than three orders the target position is negative, so it never fires.
        if(position == getCount()-3){
            activity.getOrderData(ActionBarRootActivity.JCRefreshType.kRefreshType_GetMore);
        }
        return convertView;
    }

    private void setupView(int position, ViewHolder viewHolder) {
        viewHolder.tv_order_code.setText(getItem(position).incrementId);
        viewHolder.tv_order_date.setText(getItem(position).time);
        viewHolder.tv_order_status.setText(getItem(position).status);
    }


    private class ViewHolder {
        TextView tv_order_code;
        TextView tv_order_date;
        TextView tv_order_status;

    }
}

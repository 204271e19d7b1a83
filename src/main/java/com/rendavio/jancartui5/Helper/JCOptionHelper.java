/*
 * Inflates one view_option_row per option and wraps it in a holder that keeps the row's title and
 * value views next to the model object. A caller creates a holder with a get...Holder method,
 * later changes the holder's selection fields, and then calls the matching setup...Value method to
 * redraw the value text. Group and configurable rows leave the tap entirely to the listener the
 * caller passes. Bundle rows also open their own picker: a tap runs the caller's listener, then
 * hands the holder's current choices and quantity to the hosting OptionRootActivity.
 */
package com.rendavio.jancartui5.Helper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rendavio.jancartapi.Model.JCAttribute;
import com.rendavio.jancartapi.Model.JCBundleOption;
import com.rendavio.jancartapi.Model.JCChoice;
import com.rendavio.jancartapi.Model.JCGroupOption;
import com.rendavio.jancartapi.Model.JCOption;
import com.rendavio.jancartui5.Activity.OptionRootActivity;
import com.siusiustyle.doughnutofficial.R;

import java.util.ArrayList;
import java.util.Set;

/**
 * Builds the option rows of the product detail screen (one row per grouped product member,
 * configurable attribute or bundle option) and shows what has been chosen in them.
 */
public class JCOptionHelper {

	/**
	 * A member of a grouped product; its amount is the member's own qty.
	 */
	public static class GroupOptionHolder {
		public View optionView;
		public TextView titleTextView;
		public TextView valueTextView;
		public JCGroupOption groupOption;
		public boolean enable = true;
	}

	/**
	 * An attribute of a configurable product. productIds are the products that the choices of the
	 * rows before this one leave (null: no narrowing); option is this row's choice.
	 */
	public static class ConfigurableOptionHolder {
		public View optionView;
		public TextView titleTextView;
		public TextView valueTextView;
		public JCAttribute attribute;
		public JCOption option;
		public Set<Integer> productIds;
		public boolean enable = true;
	}

	/**
	 * An option of a bundle product with its chosen choices and quantity (0 when none was set).
	 */
	public static class BundleOptionHolder {
		public View optionView;
		public TextView titleTextView;
		public TextView valueTextView;
		public JCBundleOption bundleOption;
		/**
		 * Starts empty rather than null, so a new row shows the option_select prompt until choices
		 * are added.
		 */
		public ArrayList<JCChoice> selectedChoices = new ArrayList<JCChoice>();
		public int selectedQuantity = 0;
	}

	/**
	 * attachToRoot is false, so parent only supplies layout params and callers must add optionView
	 * to the parent themselves.
	 */
	private static View inflateRow(LayoutInflater inflater, ViewGroup parent) {
		return inflater.inflate(R.layout.view_option_row, parent, false);
	}

	public static GroupOptionHolder getGroupOptionHolder(Context context, LayoutInflater inflater, JCGroupOption groupOption, ViewGroup parent, View.OnClickListener listener) {
		GroupOptionHolder holder = new GroupOptionHolder();
		holder.groupOption = groupOption;
		holder.optionView = inflateRow(inflater, parent);
		holder.titleTextView = (TextView) holder.optionView.findViewById(R.id.tv_option_name);
		holder.valueTextView = (TextView) holder.optionView.findViewById(R.id.tv_option_value);
		holder.titleTextView.setText(groupOption.name);
		// Runs only after both TextViews are looked up, because it writes valueTextView.
		setupGroupOptionValue(context, holder);
		holder.optionView.setOnClickListener(listener);
		return holder;
	}

	public static void setupGroupOptionValue(Context context, GroupOptionHolder holder) {
		// Plain concatenation of the quantity resource and qty with no separator, so any spacing
		// must be part of the string resource.
		holder.valueTextView.setText(context.getString(R.string.quantity) + holder.groupOption.qty);
	}

	public static ConfigurableOptionHolder getConfigurableOptionHolder(Context context, LayoutInflater inflater, JCAttribute attribute, ViewGroup parent, View.OnClickListener listener) {
		ConfigurableOptionHolder holder = new ConfigurableOptionHolder();
		holder.attribute = attribute;
		holder.optionView = inflateRow(inflater, parent);
		holder.titleTextView = (TextView) holder.optionView.findViewById(R.id.tv_option_name);
		holder.valueTextView = (TextView) holder.optionView.findViewById(R.id.tv_option_value);
		holder.titleTextView.setText(attribute.label);
		setupConfigurableOptionValue(context, holder);
		holder.optionView.setOnClickListener(listener);
		return holder;
	}

	public static void setupConfigurableOptionValue(Context context, ConfigurableOptionHolder holder) {
		// A fresh holder has no option, so the row first shows the prompt; set holder.option and
		// call this again once a value is picked.
		if (holder.option != null) {
			holder.valueTextView.setText(holder.option.label);
		} else {
			holder.valueTextView.setText(R.string.option_select);
		}
	}

	/**
	 * A tap on the row runs the given listener and then opens the option's picker through the
	 * hosting OptionRootActivity's didSelectBundleOption.
	 */
	public static BundleOptionHolder getBundleOptionHolder(final Context context, LayoutInflater inflater, JCBundleOption bundleOption, ViewGroup parent, final View.OnClickListener listener) {
		// final because the click listener reads it, and it reads the fields at tap time, so later
		// changes to selectedChoices or selectedQuantity reach the picker.
		final BundleOptionHolder holder = new BundleOptionHolder();
		holder.bundleOption = bundleOption;
		holder.optionView = inflateRow(inflater, parent);
		holder.titleTextView = (TextView) holder.optionView.findViewById(R.id.tv_option_name);
		holder.valueTextView = (TextView) holder.optionView.findViewById(R.id.tv_option_value);
		holder.titleTextView.setText(bundleOption.title);
		setupBundleOptionValue(context, holder);
		holder.optionView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Here the caller's listener may be null, whereas the other two builders pass
				// theirs straight to setOnClickListener.
				if (listener != null) {
					listener.onClick(v);
				}
				// When the row sits in any other kind of Context, the tap opens nothing.
				if (context instanceof OptionRootActivity) {
					((OptionRootActivity) context).didSelectBundleOption(holder.bundleOption, holder.selectedChoices, holder.selectedQuantity);
				}
			}
		});
		return holder;
	}

	/**
	 * The chosen choices' names joined by ", ", then " x " and the quantity when one was set.
	 */
	public static void setupBundleOptionValue(Context context, BundleOptionHolder holder) {
		// The null check also covers a caller that replaced the list with null.
		if (holder.selectedChoices == null || holder.selectedChoices.size() == 0) {
			holder.valueTextView.setText(R.string.option_select);
			return;
		}
		StringBuilder builder = new StringBuilder();
		for (JCChoice choice : holder.selectedChoices) {
			// Separator only between names. Example: choices A and B with quantity 2 give "A, B x
			// 2", and quantity 0 gives "A, B".
			if (builder.length() > 0) {
				builder.append(", ");
			}
			builder.append(choice.name);
		}
		if (holder.selectedQuantity > 0) {
			builder.append(" x ").append(holder.selectedQuantity);
		}
		holder.valueTextView.setText(builder.toString());
	}
}

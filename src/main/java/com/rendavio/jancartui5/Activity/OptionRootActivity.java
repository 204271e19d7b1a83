/*
 * Keeps the option rows of the product screen and the full-page dialogs that fill them. Rows for
 * grouped, configurable and bundle products live in three holder lists that a subclass supplies,
 * and a null list turns the matching setter into a no-op. Configurable rows form a chain: picking
 * a value in one row narrows the next row to products that still match and clears every row after
 * it. The two dialog fragments take their data and listener through constructors and hand the pick
 * back to the setters here, which redraw the row through JCOptionHelper.
 */
package com.rendavio.jancartui5.Activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.rendavio.jancartapi.Model.JCAttribute;
import com.rendavio.jancartapi.Model.JCBundleOption;
import com.rendavio.jancartapi.Model.JCChoice;
import com.rendavio.jancartapi.Model.JCGroupOption;
import com.rendavio.jancartapi.Model.JCOption;
import com.rendavio.jancartui5.Adapter.ConfigurableAdapter;
import com.rendavio.jancartui5.Fragment.Dialog.JCRootDialogFragment;
import com.rendavio.jancartui5.Helper.JCOptionHelper;
import com.rendavio.jancartui5.Helper.JCOptionHelper.BundleOptionHolder;
import com.rendavio.jancartui5.Helper.JCOptionHelper.ConfigurableOptionHolder;
import com.rendavio.jancartui5.Helper.JCOptionHelper.GroupOptionHolder;
import com.siusiustyle.doughnutofficial.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Base of the product screen: keeps the option rows of grouped, configurable and bundle products
 * and the pickers that fill them.
 */
public class OptionRootActivity extends ActionBarRootActivity {

	/**
	 * Rows are matched by identity: the same JCGroupOption, JCAttribute or JCBundleOption object
	 * that built the holder must be passed back.
	 */
	protected ArrayList<GroupOptionHolder> groupOptionHolderArray;
	protected ArrayList<ConfigurableOptionHolder> configurableOptionHolderArray;
	protected ArrayList<BundleOptionHolder> bundleOptionHolderArray;

	/**
	 * Shows the amount on the member's row and opens the next row.
	 */
	public void setSelectGroupOption(JCGroupOption option, int qty) {
		if (groupOptionHolderArray == null) return;
		// The amount is stored on the option object itself, not on the holder.
		option.qty = qty;
		for (int i = 0; i < groupOptionHolderArray.size(); i++) {
			GroupOptionHolder holder = groupOptionHolderArray.get(i);
			if (holder.groupOption == option) {
				JCOptionHelper.setupGroupOptionValue(this, holder);
				// Only the next row's enable flag changes here; the last row has no next.
				if (i + 1 < groupOptionHolderArray.size()) {
					groupOptionHolderArray.get(i + 1).enable = true;
				}
				break;
			}
		}
	}

	/**
	 * Lists the attribute's values that share a product with productIds (all values when
	 * productIds is null), with option ticked.
	 */
	public void showConfigurableDialogFragment(final JCAttribute attribute, JCOption option, Set<Integer> productIds) {
		ArrayList<JCOption> options = new ArrayList<JCOption>();
		// A position within the filtered list, not attribute.options; it stays -1 when option is
		// null or filtered out, so nothing is ticked.
		int selectedIndex = -1;
		if (attribute.options != null) {
			for (JCOption candidate : attribute.options) {
				// A value is kept when there is no filter or it lists no products; otherwise it
				// needs at least one product id in common. Example: with filter {4,7}, a value
				// with products [7,9] stays and one with [5] is dropped.
				if (productIds == null || candidate.productIds == null || sharesProduct(candidate.productIds, productIds)) {
					if (candidate == option) {
						selectedIndex = options.size();
					}
					options.add(candidate);
				}
			}
		}
		ConfigurableDialogFragment dialog = new ConfigurableDialogFragment(attribute.label, options, selectedIndex, new ConfigurableDialogFragment.ConfigurableDialogListener() {
			@Override
			public void didSelectOption(JCOption selected) {
				setSelectConfigurableOption(attribute, selected);
			}
		});
		// Both dialogs use the full-page style without a frame.
		dialog.setStyle(DialogFragment.STYLE_NO_FRAME, R.style.fullpagedialog);
		dialog.show(getSupportFragmentManager(), "configurableDialog");
	}

	/**
	 * Returns at the first shared id; an empty optionProductIds gives false.
	 */
	private static boolean sharesProduct(ArrayList<Integer> optionProductIds, Set<Integer> productIds) {
		for (Integer productId : optionProductIds) {
			if (productIds.contains(productId)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Sets the attribute's row to option. The next row opens, narrowed to the products left by
	 * this choice; the rows after it are cleared and closed.
	 */
	public void setSelectConfigurableOption(JCAttribute attribute, JCOption option) {
		if (configurableOptionHolderArray == null) return;
		int index = -1;
		for (int i = 0; i < configurableOptionHolderArray.size(); i++) {
			if (configurableOptionHolderArray.get(i).attribute == attribute) {
				index = i;
				break;
			}
		}
		// An attribute that is not among the rows changes nothing.
		if (index < 0) return;

		ConfigurableOptionHolder holder = configurableOptionHolderArray.get(index);
		holder.option = option;
		JCOptionHelper.setupConfigurableOptionValue(this, holder);

		// The intersection of the picked value's products with the row's own filter, where a null
		// filter means unrestricted. Example: row filter {1,2,3} and value [2,3,5] give {2,3}. A
		// value without product ids passes the row's filter on unchanged.
		Set<Integer> remaining = holder.productIds;
		if (option.productIds != null) {
			remaining = new HashSet<Integer>();
			for (Integer productId : option.productIds) {
				if (holder.productIds == null || holder.productIds.contains(productId)) {
					remaining.add(productId);
				}
			}
		}

		// Every later row loses its pick; only the row right after index opens, filtered by
		// remaining, and the ones after it close with no filter until their turn.
		for (int i = index + 1; i < configurableOptionHolderArray.size(); i++) {
			ConfigurableOptionHolder next = configurableOptionHolderArray.get(i);
			next.option = null;
			next.enable = (i == index + 1);
			next.productIds = (i == index + 1) ? remaining : null;
			JCOptionHelper.setupConfigurableOptionValue(this, next);
		}
	}

	/**
	 * Bundle rows call this when tapped.
	 */
	public void didSelectBundleOption(JCBundleOption bundleOption, ArrayList<JCChoice> choices, int choiceQuantity) {
		showBundleDialogFragment(bundleOption, choices, choiceQuantity);
	}

	/**
	 * Lets the customer pick the option's choices (several for "checkbox" and "multi" options, at
	 * most one with a quantity otherwise), starting from choices and choiceQuantity.
	 */
	public void showBundleDialogFragment(final JCBundleOption bundleOption, ArrayList<JCChoice> choices, int choiceQuantity) {
		// The dialog works on its own copy of choices; the holder changes only when OK is pressed.
		BundleDialogFragment dialog = new BundleDialogFragment(bundleOption, choices, choiceQuantity, new BundleDialogFragment.BundleDialogListener() {
			@Override
			public void didSelectChoices(ArrayList<JCChoice> selected, int quantity) {
				setSelectBundleOption(bundleOption, selected, quantity);
			}
		});
		dialog.setStyle(DialogFragment.STYLE_NO_FRAME, R.style.fullpagedialog);
		dialog.show(getSupportFragmentManager(), "bundleDialog");
	}

	public void setSelectBundleOption(JCBundleOption bundleOption, ArrayList<JCChoice> choices, int quantity) {
		if (bundleOptionHolderArray == null) return;
		for (BundleOptionHolder holder : bundleOptionHolderArray) {
			if (holder.bundleOption == bundleOption) {
				// The list from the dialog replaces the holder's; from BundleDialogFragment the
				// quantity is 0 for multi-select options or an empty pick.
				holder.selectedChoices = choices;
				holder.selectedQuantity = quantity;
				JCOptionHelper.setupBundleOptionValue(this, holder);
				break;
			}
		}
	}

	/**
	 * True for bundle options that take several choices.
	 */
	public static boolean isMultiSelect(JCBundleOption bundleOption) {
		// Any other type, including null, is single-choice.
		return "checkbox".equals(bundleOption.type) || "multi".equals(bundleOption.type);
	}

	/**
	 * A list of an attribute's values; a tap picks one and closes the list.
	 */
	public static class ConfigurableDialogFragment extends JCRootDialogFragment {

		public interface ConfigurableDialogListener {
			public void didSelectOption(JCOption option);
		}

		String title;
		ArrayList<JCOption> options;
		int selectedIndex;
		ConfigurableDialogListener listener;

		/**
		 * The title, filtered values and ticked index come in through the constructor rather than
		 * arguments.
		 */
		public ConfigurableDialogFragment(String _title, ArrayList<JCOption> _options, int _selectedIndex, ConfigurableDialogListener _listener) {
			this.title = _title;
			this.options = _options;
			this.selectedIndex = _selectedIndex;
			this.listener = _listener;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View v = inflater.inflate(R.layout.dialog_option, container, false);

			((TextView) v.findViewById(R.id.tv_option_title)).setText(title);
			// A configurable pick needs no quantity or confirm button, because tapping a row is
			// the choice.
			v.findViewById(R.id.lo_option_qty).setVisibility(View.GONE);
			v.findViewById(R.id.btn_option_ok).setVisibility(View.GONE);
			v.findViewById(R.id.btn_option_close).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dismissAllowingStateLoss();
				}
			});

			final ConfigurableAdapter adapter = new ConfigurableAdapter(getActivity(), options);
			adapter.setSelectedIndex(selectedIndex);
			ListView listView = (ListView) v.findViewById(R.id.lv_option);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Dismissed first, then the tapped value from the filtered list is handed on.
					dismissAllowingStateLoss();
					if (listener != null) {
						listener.didSelectOption(options.get(position));
					}
				}
			});
			return v;
		}
	}

	/**
	 * A bundle option's choices with tick boxes, a quantity for single-choice options, and a
	 * button that hands the picks to the listener.
	 */
	public static class BundleDialogFragment extends JCRootDialogFragment {

		public interface BundleDialogListener {
			public void didSelectChoices(ArrayList<JCChoice> choices, int quantity);
		}

		JCBundleOption bundleOption;
		/**
		 * The working set of ticked choices, filled from the caller's list so ticking here leaves
		 * that list alone until OK.
		 */
		ArrayList<JCChoice> selected = new ArrayList<JCChoice>();
		int quantity;
		BundleDialogListener listener;

		public BundleDialogFragment(JCBundleOption _bundleOption, ArrayList<JCChoice> _choices, int _quantity, BundleDialogListener _listener) {
			this.bundleOption = _bundleOption;
			if (_choices != null) {
				this.selected.addAll(_choices);
			}
			this.quantity = _quantity;
			this.listener = _listener;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View v = inflater.inflate(R.layout.dialog_option, container, false);
			final boolean multi = isMultiSelect(bundleOption);

			((TextView) v.findViewById(R.id.tv_option_title)).setText(bundleOption.title);

			final EditText ed_qty = (EditText) v.findViewById(R.id.ed_option_qty);
			ed_qty.setInputType(InputType.TYPE_CLASS_NUMBER);
			if (multi) {
				v.findViewById(R.id.lo_option_qty).setVisibility(View.GONE);
			} else {
				// A quantity of 0 or less shows as 1.
				ed_qty.setText(String.valueOf(quantity > 0 ? quantity : 1));
			}

			// A null choice list is treated as empty.
			final ArrayList<JCChoice> choices = bundleOption.choices != null ? bundleOption.choices : new ArrayList<JCChoice>();
			// The adapter holds the same selected list, so notifyDataSetChanged after each tap
			// redraws the ticks.
			final ChoiceAdapter adapter = new ChoiceAdapter(getActivity(), choices, selected);
			ListView listView = (ListView) v.findViewById(R.id.lv_option);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// A tap on a ticked choice unticks it; in a single-choice option another tap
					// replaces the pick.
					JCChoice choice = choices.get(position);
					if (selected.contains(choice)) {
						selected.remove(choice);
					} else {
						if (!multi) {
							selected.clear();
						}
						selected.add(choice);
					}
					adapter.notifyDataSetChanged();
				}
			});

			v.findViewById(R.id.btn_option_ok).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The quantity stays 0 for multi-select options or an empty pick, and a blank
					// field also gives 0. Example: a single choice with 3 typed gives 3.
					int qty = 0;
					if (!multi && selected.size() > 0) {
						String text = ed_qty.getText().toString();
						if (text.length() > 0) {
							qty = Integer.parseInt(text);
						}
					}
					// Picks are handed over in the option's own order.
					ArrayList<JCChoice> picks = new ArrayList<JCChoice>();
					for (JCChoice choice : choices) {
						if (selected.contains(choice)) {
							picks.add(choice);
						}
					}
					dismissAllowingStateLoss();
					if (listener != null) {
						listener.didSelectChoices(picks, qty);
					}
				}
			});
			v.findViewById(R.id.btn_option_close).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Close drops the ticks made in the dialog, so the row keeps its earlier pick.
					dismissAllowingStateLoss();
				}
			});
			return v;
		}
	}

	/**
	 * Choice rows in the configurable option row layout, ticked when picked.
	 */
	private static class ChoiceAdapter extends ArrayAdapter<JCChoice> {

		/**
		 * Shared with BundleDialogFragment, which changes it; the adapter only reads it.
		 */
		private final ArrayList<JCChoice> selected;

		public ChoiceAdapter(Context context, ArrayList<JCChoice> choices, ArrayList<JCChoice> selected) {
			super(context, R.layout.adapter_view_configurable_option, choices);
			this.selected = selected;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			// Recycled rows are reused, so the text and tick are set again on every call.
			if (view == null) {
				view = LayoutInflater.from(getContext()).inflate(R.layout.adapter_view_configurable_option, parent, false);
			}
			JCChoice choice = getItem(position);
			((TextView) view.findViewById(R.id.title_text_view)).setText(choice.name);
			((ImageView) view.findViewById(R.id.box_image_view)).setImageResource(selected.contains(choice) ? R.drawable.tickbox_on : R.drawable.tickbox);
			return view;
		}
	}
}

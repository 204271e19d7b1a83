/*
 * Collects a billing or shipping address for checkout, with the boolean extra "address_type" (true
 * for shipping) choosing which one. On start, countries are fetched; didGetCountries then loads a
 * logged-in customer's address book through getAddresses, and setupValue fills the form from it.
 * Choosing a country or a stored address calls getRegions, and didGetRegions resets the city and
 * district fields and switches the form between the HK layout (district picker, fixed city, hidden
 * postal code) and the one for other countries. Next step builds a JCAddress in setupAddressData,
 * may offer to save it to the customer's book, and then processToNextStep writes it to
 * RendavioApplication.checkoutData. From there it either opens a shipping instance of this
 * activity or sends both addresses to the cart, whose didSetAddress callback opens
 * ConfirmPaymentActivity.
 */
package com.rendavio.jancartui5.Activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.rendavio.jancartapi.Manager.JCCartManager;
import com.rendavio.jancartapi.Manager.JCCustomerManager;
import com.rendavio.jancartapi.Manager.JCDataManager;
import com.rendavio.jancartapi.Model.JCAddress;
import com.rendavio.jancartapi.Model.JCCountry;
import com.rendavio.jancartapi.Model.JCCurrency;
import com.rendavio.jancartapi.Model.JCCustomer;
import com.rendavio.jancartapi.Model.JCPage;
import com.rendavio.jancartapi.Model.JCRegion;
import com.rendavio.jancartui5.Fragment.Dialog.AddressDialog;
import com.rendavio.jancartui5.Fragment.Dialog.SelectPopUpDialog;
import com.rendavio.jancartui5.Fragment.Dialog.UseDialog;
import com.rendavio.jancartui5.RendavioApplication;
import com.siusiustyle.doughnutofficial.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * Receives country and region results from JCDataManager, and focus changes on the city and
 * district fields, which act as pickers instead of plain text inputs.
 */
public class ShippingInfoActivity extends CheckoutActivity implements JCDataManager.JCDataManagerListener, View.OnFocusChangeListener {

    private ArrayList<JCCountry> countries;
    /**
     * Stays null until the first region result. setupAddressData reads an empty list stored here
     * as a country without regions.
     */
    private HashMap<String, ArrayList<JCRegion>> regionsInCountries;
    private ArrayList<JCRegion> cities;
    private JCRegion mRegion;

    private SelectPopUpDialog countryDialog, cityDialog, districtDialog;
    private ArrayList<String> citySelections, districtSelections;
    private AddressDialog addressDialog;
    private ArrayList<JCAddress> addresses;
    private UseDialog saveAddressDialog;

    private ViewHolder viewHolder;
    /**
     * Starts false, but setupViewForOnce toggles it once, so each new screen begins with the link
     * switched on.
     */
    private boolean isAddressSame = false;
    private String actionBarTitle = null;
    /**
     * region starts as "" and only setupValue(address) replaces it, with a non-null stored region.
     * didGetRegions matches it against each region's defaultName, so it never reaches equals as
     * null.
     */
    String country, countryId, city, region = "", regionId, regionName, regionDefaultName, regionCode;
    private boolean isCountrySelected = false, isCitySelected = false;
    /**
     * isAddressReady turns true once the address book callback succeeds; addressButtonAction
     * builds its dialog only after that. isUsingAddressBook is recomputed on each submit.
     */
    private boolean isAddressReady = false, isUsingAddressBook = false;
    public class ViewHolder {

        ImageView img_city_arrow, img_district_arrow;
        EditText ed_firstname, ed_lastname, ed_contact, ed_address, ed_postal_code, ed_city, ed_district;
        TextView tv_country, tv_city, tv_district, toggle_address;
        ViewGroup lo_toggle_address, lo_country, lo_city, lo_district, lo_postal_code;

    }

    /**
     * When on, processToNextStep uses this billing address as the shipping address too. The on
     * state draws the filled background with white text, and the off state draws brown text.
     */
    @SuppressLint("NewApi") private void btnToggleAddressAction()
    {
        if (isAddressSame)
        {
            isAddressSame = false;
            viewHolder.lo_toggle_address.setBackground(getResources().getDrawable(R.drawable.shape_toggle_off));
            viewHolder.toggle_address.setTextColor(getResources().getColor(R.color.rendavio_button_brown));
            viewHolder.toggle_address.setText(getStringFromRes(R.string.checkout_link_with_shipping_address));
        }
        else
        {
            isAddressSame = true;
            viewHolder.lo_toggle_address.setBackground(getResources().getDrawable(R.drawable.shape_toggle_on));
            viewHolder.toggle_address.setTextColor(getResources().getColor(R.color.white));
            viewHolder.toggle_address.setText(getStringFromRes(R.string.checkout_link_with_shipping_address));
        }
    }

    @Override
    protected void setupActionBar()
    {
        currentActivity = this;

        super.setupActionBar();

        // Relies on onCreate choosing actionBarTitle before it calls this method.
        mTitleTextView.setText(actionBarTitle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shipping_info);

        // Views must be bound first, because the shipping branch below hides the toggle through
        // viewHolder.
        setupViewForOnce();

        if (getIntent().getBooleanExtra("address_type", false)) // true == shipping
        {
            actionBarTitle = getStringFromRes(R.string.shipping_addr);
            // Linking is offered only on the billing screen. Here the hidden toggle stays in the
            // on state that setupViewForOnce left.
            viewHolder.lo_toggle_address.setVisibility(View.GONE);
        }
        else // false == bill
        {
            actionBarTitle = getStringFromRes(R.string.billing_addr);
        }

        // Runs after the title is chosen, so the bar shows the billing or shipping label.
        setupActionBar();
    }

    @Override
    protected void addressButtonAction()
    {
        super.addressButtonAction();

        // The dialog is built only once the book has arrived and none exists yet. After a pick it
        // is set to null, so the next press rebuilds it from the current list, which includes any
        // address saved since.
        if (isAddressReady && (addressDialog == null) && (addresses != null))
        {
            addressDialog = new AddressDialog(this, addresses, new AddressDialog.AddressListener()
            {
                @Override
                public void onAddressClickListener(JCAddress address)
                {
                    // Dropping the cache makes setupValue's getRegions fetch again, so
                    // didGetRegions runs with a fresh list and restores the district from the
                    // chosen address.
                    regionsInCountries = null;
                    clearValue();
                    setupValue(address);
                    addressDialog.dismissAllowingStateLoss();
                    addressDialog = null;
                }
            });
        }
        // the address book may not be loaded yet
        if (addressDialog != null)
        {
            addressDialog.setStyle(AddressDialog.STYLE_NO_FRAME, R.style.fullpagedialog);
            addressDialog.show(getSupportFragmentManager(), "addressDialog");
        }
    }

    private void setupViewForOnce()
    {
        viewHolder = new ViewHolder();

        viewHolder.img_city_arrow = (ImageView) findViewById(R.id.img_city_arrow);
        viewHolder.img_district_arrow = (ImageView) findViewById(R.id.img_district_arrow);
        viewHolder.lo_toggle_address = (ViewGroup) findViewById(R.id.lo_toggle_address);
        viewHolder.toggle_address = (TextView) findViewById(R.id.toggle_address);
        viewHolder.lo_country = (ViewGroup) findViewById(R.id.lo_country);
        viewHolder.tv_country = (TextView) findViewById(R.id.tv_country);
        viewHolder.lo_city = (ViewGroup) findViewById(R.id.lo_city);
        viewHolder.lo_postal_code = (ViewGroup) findViewById(R.id.lo_postal_code);
        viewHolder.tv_city = (TextView) findViewById(R.id.tv_city);
        viewHolder.ed_city = (EditText) findViewById(R.id.ed_city);
        viewHolder.lo_district = (ViewGroup) findViewById(R.id.lo_district);
        viewHolder.tv_district = (TextView) findViewById(R.id.tv_district);
        viewHolder.ed_district = (EditText) findViewById(R.id.ed_district);
        viewHolder.ed_lastname = (EditText) findViewById(R.id.ed_lastname);
        viewHolder.ed_firstname = (EditText) findViewById(R.id.ed_firstname);
        viewHolder.ed_address = (EditText) findViewById(R.id.ed_address);
        viewHolder.ed_contact = (EditText) findViewById(R.id.ed_contact);
        viewHolder.ed_postal_code = (EditText) findViewById(R.id.ed_postal_code);
        Button btn_next_step = (Button) findViewById(R.id.btn_next_step);

        // Gaining focus on either field opens the region picker through onFocusChange.
        viewHolder.ed_city.setOnFocusChangeListener(this);
        viewHolder.ed_district.setOnFocusChangeListener(this);

        viewHolder.lo_city.setOnClickListener(this);
        viewHolder.lo_district.setOnClickListener(this);
        viewHolder.lo_country.setOnClickListener(this);
        btn_next_step.setOnClickListener(this);
        viewHolder.lo_toggle_address.setOnClickListener(this);

        // string setting
        btn_next_step.setText(getStringFromRes(R.string.next_step));

        // This single call moves isAddressSame from false to true and draws the on style.
        btnToggleAddressAction();
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        if (id == R.id.lo_country)
        {
            showCountryPopUp();
        }
        else if (id == R.id.lo_city || id == R.id.lo_district)
        {

        }
        else if (id == R.id.lo_toggle_address)
        {
            btnToggleAddressAction();
        }
        else if (id == R.id.btn_next_step)
        {
            // False means JCAddress.isValid rejected the form. True also covers the case where the
            // save prompt is still open.
            if (!setupAddressData())
            {
                showMsg(getString(R.string.input_all_info));
            }
        }

        // The base handler runs for every click, after the branches above.
        super.onClick(v);
    }

    private void showCountryPopUp()
    {
        // Built from the cached country list, which didGetCountries fills.
        countryDialog = SelectPopUpDialog.createSelectPopUpDialogCountry(countries, new SelectPopUpDialog.SelectPopUpDialogItemClickListener() {
            @Override
            public void onItemClickListener(AdapterView<?> parent, View view, int position, long id) {

                country = countries.get(position).name;
                countryId = countries.get(position).countryId;
                viewHolder.tv_country.setText(country);
                // Loading regions for the new country makes didGetRegions clear the city and
                // re-check the district.
                getRegions(countryId);
                isCountrySelected = true;
                countryDialog.dismissAllowingStateLoss();
            }
        });
        countryDialog.setStyle(SelectPopUpDialog.STYLE_NO_FRAME, R.style.fullpagedialog);
        countryDialog.show(getSupportFragmentManager(), "SelectPopUpDialog");
    }

    private void showCityPopUp(final ArrayList<JCRegion> regions)
    {
        cityDialog = SelectPopUpDialog.createSelectPopUpDialogRegion(regions, new SelectPopUpDialog.SelectPopUpDialogItemClickListener() {
            @Override
            public void onItemClickListener(AdapterView<?> parent, View view, int position, long id) {
                // regionCode is kept for either kind of country and is later passed to
                // ConfirmPaymentActivity.
                regionCode = regions.get(position).code;
                // For HK the region list holds districts, so a pick fills the district and its
                // regionId. Elsewhere the pick becomes the city. countryId is set here, because
                // regions are only fetched for a chosen country.
                if (!countryId.equals("HK")) {
                    city = regions.get(position).name;
                    viewHolder.ed_city.setText(city);
                    // Clearing focus lets a later tap on the field raise a new focus change and
                    // reopen the picker.
                    viewHolder.ed_city.clearFocus();
                    isCitySelected = true;
                } else {
                    regionName = regions.get(position).name;
                    regionDefaultName = regions.get(position).defaultName;
                    regionId = regions.get(position).regionId;
                    regionCode = regions.get(position).code;
                    viewHolder.ed_district.setText(regionName);
                    viewHolder.ed_district.clearFocus();
                }
                cityDialog.dismissAllowingStateLoss();
            }
        });
        cityDialog.setStyle(SelectPopUpDialog.STYLE_NO_FRAME, R.style.fullpagedialog);
        cityDialog.show(getSupportFragmentManager(), "SelectPopUpDialog");
    }

    private void processToNextStep(JCAddress address)
    {
        // Billing screen. The extra defaults to false, so an intent without it is treated as
        // billing.
        if (!getIntent().getBooleanExtra("address_type", false)) //false == bill
        {
            if (isAddressSame)
            {
                // Linked case: the same object becomes both addresses and is sent to the cart at
                // once. didSetAddress continues from there.
                RendavioApplication.checkoutData.linkedAddress = true;
                RendavioApplication.checkoutData.billingAddress = address;
                RendavioApplication.checkoutData.shippingAddress = address;
                JCCartManager.getInstance().setAddress(RendavioApplication.checkoutData.cartId, RendavioApplication.checkoutData.billingAddress, RendavioApplication.checkoutData.shippingAddress, RendavioApplication.checkoutData.email, RendavioApplication.checkoutData.password, this);
                startLoading();
            }
            else
            {
                // Unlinked case: only billing is stored, and a shipping instance of this screen
                // collects the second address.
                RendavioApplication.checkoutData.linkedAddress = false;
                RendavioApplication.checkoutData.billingAddress = address;
                Intent getShippingAddressIntent = new Intent(this, ShippingInfoActivity.class);
                getShippingAddressIntent.putExtra("address_type", true);
                startActivity(getShippingAddressIntent);
            }
        }
        else
        {
            // Shipping screen. The billing address was stored in checkoutData by the earlier
            // billing screen.
            RendavioApplication.checkoutData.shippingAddress = address;
            JCCartManager.getInstance().setAddress(RendavioApplication.checkoutData.cartId, RendavioApplication.checkoutData.billingAddress, RendavioApplication.checkoutData.shippingAddress, RendavioApplication.checkoutData.email, RendavioApplication.checkoutData.password, this);
            startLoading();
        }
    }

    private boolean setupAddressData()
    {
        boolean success = false;
        JCAddress address = new JCAddress();

        address.firstName = viewHolder.ed_firstname.getText().toString();
        address.lastName = viewHolder.ed_lastname.getText().toString();

        address.countryId = countryId;

        // regionId is set only for HK, where it comes from the district picker.
        if (countryId != null && countryId.equals("HK") )
        {
            address.regionId = regionId;
        }
        // For HK this field holds the country name that didGetRegions put there.
        address.city = viewHolder.ed_city.getText().toString();

        // a country without regions uses its own name as the region
        if (regionsInCountries != null && regionsInCountries.get(countryId) != null && regionsInCountries.get(countryId).size() == 0)
        {
            address.region = country;
        }
        else
        {
            // city is the field value set by the picker or by the HK branch of didGetRegions, not
            // text typed into ed_city.
            address.region = city;
        }
        address.telephone = viewHolder.ed_contact.getText().toString();
        address.postcode = viewHolder.ed_postal_code.getText().toString();

        // Splits on commas together with their surrounding spaces. For example, "12 Main St , Flat
        // 3" gives ["12 Main St", "Flat 3"], and an empty field gives a single empty street.
        address.streets = new ArrayList<>(Arrays.asList(viewHolder.ed_address.getText().toString().split("\\s*,\\s*")));

        if (address.isValid())
        {
            address.addressId = 0;
            isUsingAddressBook = false;

            if (addresses != null)
            {
                // When the address matches a stored one, it is already in the book, so no save
                // prompt is shown.
                for (int i = 0; i < addresses.size(); i++)
                {
                    if (address.isIdentical(addresses.get(i)))
                    {
                        isUsingAddressBook = true;
                        break;
                    }
                }
            }

            if (isUsingAddressBook)
            {
                processToNextStep(address);
            }
            else if (RendavioApplication.checkoutData.customerId <= 0)
            {
                processToNextStep(address);
            }
            else//  RendavioApplication.checkoutData.customerId > 0
            {
                showSaveAddressDialog(address);
            }

            // Success only means the form was valid. The next step may still wait on the save
            // dialog.
            success = true;
        }

        return success;
    }

    @Override
    protected void setupViewOnStart()
    {
        super.setupViewOnStart();

        // getCountries does nothing once countries are cached, so later starts skip the fetch.
        getCountries();
    }

    private void showSaveAddressDialog(final JCAddress address)
    {
        // A new dialog for each address; one still showing is kept.
        if (saveAddressDialog == null || !saveAddressDialog.isAdded())
        {
            saveAddressDialog = new UseDialog(new UseDialog.UseDialogListener()
            {
                @Override
                public void useOnClick(String str)
                {
                    // "Yes" saves the address to the customer's book before going on.
                    startLoading();
                    JCCustomerManager.getInstance().setAddress(RendavioApplication.checkoutData.customerId, address, new JCCustomerManager.JCCustomerManagerListener() {
                        @Override
                        public void didGetCustomer(JCCustomer customer, Error error)
                        {

                        }

                        @Override
                        public void didUpdateCustomer(Error error)
                        {

                        }

                        @Override
                        public void didGetAddresses(ArrayList<JCAddress> addresses, Error error)
                        {

                        }

                        @Override
                        public void didFailedToConnect(Error error)
                        {
                            stopLoading();
                        }

                        @Override
                        public void didSetAddress(Error error)
                        {
                            stopLoading();

                            if (error == null)
                            {
                                // Adding it locally lets a later submit of the same address match
                                // the book and skip the prompt.
                                if (ShippingInfoActivity.this.addresses != null) ShippingInfoActivity.this.addresses.add(address);
                                processToNextStep(address);
                            }
                            else
                            {
                                // On a save error the user stays on this screen, and nothing is
                                // written to checkoutData.
                                showMsg(R.string.error_invalid_input);
                            }
                        }
                    });
                }

                @Override
                public void closeOnClick()
                {
                    // "No" goes on without saving.
                    processToNextStep(address);
                }
            }, getStringFromRes(R.string.save_address), getStringFromRes(R.string.yes), getStringFromRes(R.string.no));
        }

        saveAddressDialog.setStyle(UseDialog.STYLE_NO_FRAME, R.style.fullpagedialog);

        // Shows the dialog only when it is not already added, so the same fragment is never shown
        // twice.
        if (!saveAddressDialog.isAdded())
        {
            saveAddressDialog.show(getSupportFragmentManager(), "saveAddressDialog");
        }
    }

    /**
     * Returns true only when a request started: the customer is logged in and no book is cached
     * yet. The callback then leads to setupValue.
     */
    private boolean getAddresses()
    {
        boolean requested = false;
        if ((addresses == null) && (RendavioApplication.checkoutData != null) && (RendavioApplication.checkoutData.customerId > 0))
        {
            JCCustomerManager.getInstance().getAddresses(RendavioApplication.checkoutData.customerId, new JCCustomerManager.JCCustomerManagerListener() {
                @Override
                public void didGetCustomer(JCCustomer customer, Error error) {

                }

                @Override
                public void didGetAddresses(ArrayList<JCAddress> addresses, Error error) {
                    if (error == null)
                    {
                        // A copy is kept, so later additions change only this activity's list.
                        ShippingInfoActivity.this.addresses = addresses == null ? null : new ArrayList<>(addresses);

                        // A null book hides the address book button. An empty book keeps it, and
                        // setupValue then fills in only the customer's name.
                        if(addresses == null) {

                            btn_address_book.setVisibility(View.GONE);
                        }

                        isAddressReady = true;

                        setupValue();
                    }
                    else
                    {
                        // On an error the book stays null and isAddressReady stays false, so the
                        // book dialog never opens.
                        stopLoading();
                        showError(error);
                    }
                }

                @Override
                public void didFailedToConnect(Error error) {
                    stopLoading();
                }

                @Override
                public void didUpdateCustomer(Error error) {

                }

                @Override
                public void didSetAddress(Error error) {

                }
            });
            startLoading();
            requested = true;
        }
        else
        {
            // No request is needed here, so the loading started by getCountries ends now.
            stopLoading();
        }

        return requested;
    }

    /**
     * Fills the form from a stored address, then calls getRegions. didGetRegions then runs and
     * clears the city, sets or clears the district from region, and changes the postal-code field.
     */
    private void setupValue(JCAddress address)
    {

        // Needs countries to be loaded for the id to map to a display name.
        country = JCCountry.countryIdToName(address.countryId, countries);
        countryId = address.countryId;
        viewHolder.ed_firstname.setText(address.firstName);
        viewHolder.ed_lastname.setText(address.lastName);
        viewHolder.ed_contact.setText(address.telephone);
        viewHolder.ed_address.setText(address.getStreetInString());

        viewHolder.tv_district.setText(address.region);

        //Get Postcode

        if(address.postcode != null && !address.postcode.equals("null")) {

            viewHolder.ed_postal_code.setText(address.postcode);
        }

        if (address.countryId.equals("HK") ) {

            viewHolder.lo_postal_code.setVisibility(View.GONE);

        }

        viewHolder.tv_country.setText(country);
        if (address.region != null)
        {
            // A null region keeps the previous value, which is "" unless an earlier address set
            // it.
            region = address.region;
        }
        getRegions(address.countryId);
    }

    /**
     * Clears only the visible fields. Stored values such as countryId, regionId and regionCode
     * stay until setupValue or didGetRegions replaces them.
     */
    private void clearValue() {
        if (viewHolder != null) {
            viewHolder.ed_firstname.setText("");
            viewHolder.ed_lastname.setText("");
            viewHolder.ed_contact.setText("");
            viewHolder.ed_address.setText("");
            viewHolder.tv_city.setText("");
            viewHolder.tv_district.setText("");
            viewHolder.ed_postal_code.setText("");
            viewHolder.tv_country.setText("");
        }
    }

    /**
     * Passes this activity as the listener, so the result arrives in didGetCountries.
     */
    private boolean getCountries()
    {
        boolean requested = false;
        if (countries == null)
        {
            JCDataManager.getInstance().getCountries(false, this);
            startLoading();
            requested = true;
        }

        return requested;
    }

    /**
     * The cache holds only the last fetched country, because didGetRegions replaces the whole map.
     * A cache hit runs didGetRegions with the cached list, as a fetch would.
     */
    private boolean getRegions(String countryId)
    {
        boolean requested = false;
        if ((regionsInCountries == null) || (regionsInCountries.get(countryId) == null))
        {
            JCDataManager.getInstance().getRegions(countryId, this);
            startLoading();
            requested = true;
        }
        else
        {
            didGetRegions(countryId, regionsInCountries.get(countryId), null);
        }

        return requested;
    }

    /**
     * Selects HK only when the list contains it. With no country list, or without HK, nothing
     * changes.
     */
    private void setupCountryDataToHongKong() {
        if (viewHolder != null && viewHolder.tv_country != null
                && countries != null) {

            for (int i = 0; i < countries.size(); i++) {
                if (countries.get(i).countryId.equals("HK")) {
                    country = countries.get(i).name;
                    countryId = countries.get(i).countryId;
                    viewHolder.tv_country.setText(country);
                    getRegions(countryId);
                    isCountrySelected = true;
                    return;
                }

            }
        }
    }

    /**
     * Chooses which stored address to prefill. On the shipping screen the first isDefaultShipping
     * entry wins, on the billing screen the first isDefaultBilling entry wins, and otherwise the
     * first entry is used. With [A, B(default shipping)] the shipping screen shows B and the
     * billing screen shows A.
     */
    private void setupValue() {
        if ((addresses != null) && (addresses.size() > 0)) {
            JCAddress defaultAddress = null;

            if (getIntent().getBooleanExtra("address_type", false)) // true == shipping
            {
                for (JCAddress address : addresses)
                {
                    if (address.isDefaultShipping)
                    {
                        defaultAddress = address;
                        break;
                    }
                }

            }
            else // false == bill
            {
                for (JCAddress address : addresses)
                {
                    if (address.isDefaultBilling)
                    {
                        defaultAddress = address;
                        break;
                    }
                }
            }

            if (defaultAddress == null) {
                defaultAddress = addresses.get(0);
            }

            setupValue(defaultAddress);
        } else {

            // Reached only from getAddresses, which requires customerId > 0. An empty book still
            // prefills the customer's first and last name.
            JCCustomerManager.getInstance().getCustomer(RendavioApplication.checkoutData.customerId, new JCCustomerManager.JCCustomerManagerListener()
            {
                @Override
                public void didGetCustomer(JCCustomer customer, Error error)
                {
                    stopLoading();

                    if (error == null)
                    {
                        if(customer != null) {
                            viewHolder.ed_firstname.setText(customer.firstName);
                            viewHolder.ed_lastname.setText(customer.lastName);
                        }

                    }
                }

                @Override
                public void didGetAddresses(ArrayList<JCAddress> addresses, Error error)
                {

                }

                @Override
                public void didFailedToConnect(Error error)
                {
                    stopLoading();
                }

                @Override
                public void didUpdateCustomer(Error error)
                {

                }

                @Override
                public void didSetAddress(Error error)
                {

                }
            });
        }

    }

    /**
     * Matches on defaultName, not on name. Returns the first match, or null when none matches or
     * there is no list.
     */
    private String getRegionId(ArrayList<JCRegion> regions, String region) {

        String regionId = null;

        for (int i = 0; regions != null && i < regions.size(); i++) {
            if (region.equals(regions.get(i).defaultName)) {
                regionId = regions.get(i).regionId;
                break;
            }
        }

        return regionId;
    }

    /**
     * Uses the same defaultName match as getRegionId but returns the whole region, so
     * didGetRegions can read its code and defaultName.
     */
    private JCRegion getRegion(ArrayList<JCRegion> regions, String region) {

        JCRegion mRegion = null;

        for (int i = 0; regions != null && i < regions.size(); i++) {
            if (region.equals(regions.get(i).defaultName)) {
                mRegion = regions.get(i);
                break;
            }
        }

        return mRegion;
    }

    @Override
    public void didGetCurrencies(ArrayList<JCCurrency> currencies, Error error)
    {

    }

    @Override
    public void didGetCurrency(JCCurrency currency, Error error)
    {

    }

    /**
     * Sorting happens on a copy, so the manager's list keeps its order. A false result from
     * getAddresses (a guest, or a book already loaded) hides the book button.
     */
    @Override
    public void didGetCountries(ArrayList<JCCountry> countries, Error error)
    {


        this.countries = new ArrayList<>(countries);
        JCCountry.sortCountry(this.countries);

        if (!getAddresses())
        {

            btn_address_book.setVisibility(View.GONE);
        }

    }

    /**
     * Runs both after a fetch and on a cache hit from getRegions. The city is always cleared, and
     * the district is kept only if region matches a defaultName in this list.
     */
    @Override
    public void didGetRegions(String countryId, ArrayList<JCRegion> regions, Error error) {

        cities = regions;

        viewHolder.ed_city.clearFocus();
        viewHolder.ed_city.setText("");
        viewHolder.tv_city.setText("");

        viewHolder.ed_district.setText(region);
        viewHolder.tv_district.setText(region);
        // Example: region "Kowloon" with a list entry whose defaultName is "Kowloon" keeps the
        // district and sets regionId, regionCode and regionDefaultName. With no match, all four
        // are cleared.
        regionId = getRegionId(regions, region);
        JCRegion mRegion = getRegion(regions, region);

        if (mRegion != null) {
            regionCode = mRegion.code;
            regionDefaultName = mRegion.defaultName;
        } else {
            viewHolder.ed_district.setText("");
            viewHolder.tv_district.setText("");
            regionCode = null;
            regionDefaultName = null;
            regionName = null;
            regionId = null;
        }

        // The cache is replaced only when the result carries no error and has a list. A cache hit
        // stores the same list again.
        if (error == null && countryId != null && regions != null) {

            regionsInCountries = new HashMap<>();
            regionsInCountries.put(countryId, regions);

            // With no regions the city is typed freely and the arrow is hidden. Otherwise typing
            // is turned off and the city comes from the picker.
            if (regions.size() <= 0) {
                viewHolder.ed_city.setInputType(InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE);
                viewHolder.img_city_arrow.setVisibility(View.GONE);
            }
            else {
                viewHolder.ed_city.setInputType(InputType.TYPE_NULL);
                viewHolder.img_city_arrow.setVisibility(View.VISIBLE);
            }

        }

        // Needs a non-null countryId. For HK the city is fixed to the country name and can't be
        // edited, and the district picker takes over. The postal code is hidden and given a fixed
        // value so the address still carries one.
        if (countryId.equals("HK")) {
            city = country;
            viewHolder.ed_city.setText(city);
            viewHolder.ed_city.setEnabled(false);
            viewHolder.ed_city.setOnFocusChangeListener(null);
            viewHolder.ed_city.setInputType(InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE);
            viewHolder.img_city_arrow.setVisibility(View.GONE);
            viewHolder.img_district_arrow.setVisibility(View.VISIBLE);

            viewHolder.lo_postal_code.setVisibility(View.GONE);
            viewHolder.ed_postal_code.setText("000000");

        }
        else {

            // Undoes the HK layout. The postal code is emptied, including one that setupValue just
            // loaded.
            viewHolder.ed_city.setEnabled(true);
            viewHolder.ed_city.setOnFocusChangeListener(this);
            viewHolder.img_district_arrow.setVisibility(View.GONE);

            viewHolder.lo_postal_code.setVisibility(View.VISIBLE);
            viewHolder.ed_postal_code.setText("");
        }

        // Ends the loading that getRegions or an earlier step started.
        stopLoading();
    }

    @Override
    public void didGetPage(JCPage page, Error error) {

    }

    @Override
    public void didFailedToConnect(Error error)
    {
        stopLoading();
        showMsg(error.getMessage());
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus)
    {
        // Opens the picker when the city field gains focus, or the district field gains focus for
        // HK, and only after a country shows in tv_country.
        if (((v.equals(viewHolder.ed_city) && hasFocus ) || ( countryId !=null && countryId.equals("HK") && ( v.equals(viewHolder.ed_district) && hasFocus )) )
                && viewHolder.tv_country.getText()!= null
                && viewHolder.tv_country.getText().length()>0 ) {
            if (regionsInCountries != null && countryId != null) {
                ArrayList<JCRegion> cities = regionsInCountries.get(countryId);
                // An empty or missing region list opens no picker, so the city stays a typed
                // field.
                if (cities != null && cities.size() > 0) {
                    showCityPopUp(cities);
                }
            }
        }
    }

    @Override
    public void didSetAddress(Error error)
    {
        // The base handler runs first, and then this screen decides where to go next.
        super.didSetAddress(error);

        if (error == null)
        {
            // On the shipping screen the first condition already holds, since the toggle there
            // stays on. The title check also matches that screen.
            if (isAddressSame || actionBarTitle.equals(getStringFromRes(R.string.shipping_addr)))
            {
                Intent confirmPayment = new Intent(this, ConfirmPaymentActivity.class);
                // Passes on the regionCode from the last pick, or from the district that matched
                // in didGetRegions.
                confirmPayment.putExtra("regionCode", regionCode);
                startActivity(confirmPayment);
            }
            else
            {
                Intent getShippingAddressIntent = new Intent(this, ShippingInfoActivity.class);
                getShippingAddressIntent.putExtra("address_type", true);
                startActivity(getShippingAddressIntent);
            }
        }

        // Loading stops whether or not the cart accepted the address.
        stopLoading();
    }

}

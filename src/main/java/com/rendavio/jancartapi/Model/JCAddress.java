/*
 * Holds one postal address and compares addresses by content. isValid checks the fields an address
 * needs, and isIdentical matches two addresses field by field. Both go through the trimming
 * helpers isEmpty and same and through the joined street text from getStreetInString.
 */
package com.rendavio.jancartapi.Model;

import java.util.ArrayList;

/**
 * A postal address, used for the customer's address book and for the cart's billing and
 * shipping addresses.
 */
public class JCAddress {

    /**
     * Id of a saved address. isIdentical ignores it, so a newly entered address can match a saved
     * one.
     */
    public int addressId;

    public String firstName;
    public String lastName;
    public String telephone;

    /**
     * Each entry is one street line. The checkout form splits its single box on commas.
     */
    public ArrayList<String> streets;
    public String city;
    public String region;
    /**
     * Kept alongside region; isValid accepts either one being filled.
     */
    public String regionId;
    public String postcode;
    public String countryId;

    public boolean isDefaultBilling;
    public boolean isDefaultShipping;

    public JCAddress() {
    }

    /**
     * An address is complete when the names, telephone, country, city, postcode and at least one
     * street line are filled, and it has a region name or a region id. Blank text counts as
     * missing.
     */
    public boolean isValid()
    {
        if (isEmpty(firstName) || isEmpty(lastName) || isEmpty(telephone)) {
            return false;
        }
        if (isEmpty(countryId) || isEmpty(city) || isEmpty(postcode)) {
            return false;
        }
        if (isEmpty(region) && isEmpty(regionId)) {
            return false;
        }
        // Street lines that are all blank join to "", so streets ["", "  "] fail here.
        return !isEmpty(getStreetInString());
    }

    /**
     * True when both addresses describe the same place for the same person. The address id and
     * the default flags are not compared. The region is compared by id when both have one,
     * otherwise by name. A missing text equals an empty one.
     */
    public boolean isIdentical(JCAddress address)
    {
        if (address == null) {
            return false;
        }

        boolean regionSame;
        // For example, ids "5" and "5" match even if the names differ. If either side lacks an id
        // the names are compared, so "Kowloon" against null fails.
        if (!isEmpty(regionId) && !isEmpty(address.regionId)) {
            regionSame = same(regionId, address.regionId);
        } else {
            regionSame = same(region, address.region);
        }

        return regionSame
                && same(firstName, address.firstName)
                && same(lastName, address.lastName)
                && same(telephone, address.telephone)
                && same(getStreetInString(), address.getStreetInString())
                && same(city, address.city)
                && same(postcode, address.postcode)
                && same(countryId, address.countryId);
    }

    /**
     * The street lines joined with ", ", e.g. ["12 Main St", "Flat 3"] gives "12 Main St, Flat 3".
     * Empty lines are skipped; no lines give "".
     */
    public String getStreetInString()
    {
        StringBuilder builder = new StringBuilder();
        if (streets != null) {
            for (String street : streets) {
                if (isEmpty(street)) {
                    continue;
                }
                if (builder.length() > 0) {
                    builder.append(", ");
                }
                // Each line is trimmed, so [" 12 Main St "] gives "12 Main St"; isIdentical relies
                // on this to ignore stray spaces.
                builder.append(street.trim());
            }
        }
        return builder.toString();
    }

    private static boolean isEmpty(String value)
    {
        return value == null || value.trim().length() == 0;
    }

    private static boolean same(String lhs, String rhs)
    {
        // Null and blank both become "", so same(null, "  ") is true.
        String left = lhs == null ? "" : lhs.trim();
        String right = rhs == null ? "" : rhs.trim();
        return left.equals(right);
    }
}

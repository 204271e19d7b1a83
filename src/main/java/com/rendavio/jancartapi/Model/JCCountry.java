/*
 * A country, with lookup and sorting helpers for country lists.
 */
package com.rendavio.jancartapi.Model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class JCCountry {

    /**
     * ISO code, e.g. "HK".
     */
    public String countryId;
    public String name;

    public JCCountry() {
    }

    /**
     * The name of the country with this id in the list, or null when the list has none.
     */
    public static String countryIdToName(String countryId, ArrayList<JCCountry> countries)
    {
        // A null id or list gives null, just like an id that is not found, so callers need only
        // one check.
        if (countryId == null || countries == null) {
            return null;
        }
        for (JCCountry country : countries) {
            // Null entries in the list are skipped.
            if (country != null && countryId.equals(country.countryId)) {
                return country.name;
            }
        }
        return null;
    }

    /**
     * Sorts the list in place by name, ignoring case.
     */
    public static void sortCountry(ArrayList<JCCountry> countries)
    {
        if (countries == null) {
            return;
        }
        // Collections.sort is stable, so countries whose names are equal ignoring case keep their
        // order.
        Collections.sort(countries, new Comparator<JCCountry>() {
            @Override
            public int compare(JCCountry lhs, JCCountry rhs) {
                // A null name sorts as "", which puts it before every named country.
                String left = lhs.name == null ? "" : lhs.name;
                String right = rhs.name == null ? "" : rhs.name;
                return left.compareToIgnoreCase(right);
            }
        });
    }
}

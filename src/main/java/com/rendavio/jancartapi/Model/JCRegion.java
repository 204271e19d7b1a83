/*
 * Plain data for one region of a country, with its name in two languages.
 */
package com.rendavio.jancartapi.Model;

/**
 * A region of a country (a district for HK, otherwise a city or state).
 */
public class JCRegion {

    /**
     * Compared with JCAddress.regionId.
     */
    public String regionId;
    public String code;
    /**
     * Name in the store's language.
     */
    public String name;
    /**
     * Name in the default language; saved addresses are matched on it.
     */
    public String defaultName;

    public JCRegion() {
    }
}

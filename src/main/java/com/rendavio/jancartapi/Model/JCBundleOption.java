/*
 * Plain data for one bundle option and the choices offered under it.
 */
package com.rendavio.jancartapi.Model;

import java.util.ArrayList;

/**
 * One option of a bundle product; the customer picks choices for it.
 */
public class JCBundleOption {

    public String title;
    /**
     * "radio", "select", "checkbox" or "multi".
     */
    public String type;
    /**
     * The choices to pick from; type decides how they are offered.
     */
    public ArrayList<JCChoice> choices;

    public int optionId;
    /**
     * True when a choice must be made for this option.
     */
    public boolean isRequired;
    /**
     * Display order; JCProduct.sortBundleOptions sorts ascending by it.
     */
    public int position;

    public JCBundleOption() {
    }
}

/*
 * Plain data for one filter group of a product list.
 */
package com.rendavio.jancartapi.Model;

import java.util.ArrayList;

/**
 * One filter group of a product list. A "price" filter_type is a range whose bounds are in its
 * first option; other groups list selectable options.
 */
public class JCFilter {

    /**
     * Attribute code sent as filter[n][attribute].
     */
    public String option_set_id;
    public String attribute_label;
    public String filter_type;
    /**
     * Starts empty, so a group without options reads as an empty list rather than null.
     */
    public ArrayList<JCFilterOption> filter_options = new ArrayList<JCFilterOption>();

    public JCFilter() {
    }
}

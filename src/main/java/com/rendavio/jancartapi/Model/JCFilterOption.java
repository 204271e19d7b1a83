/*
 * One selectable value of a filter group, or the bounds of a price range.
 */
package com.rendavio.jancartapi.Model;

public class JCFilterOption {

    /**
     * Value sent as filter[n][in].
     */
    public String option_id;
    /**
     * Text shown for the option.
     */
    public String option_title;
    /**
     * Range bounds, used by "price" filters.
     */
    public int from;
    public int to;

    public JCFilterOption() {
    }
}

/*
 * Plain data for one choice of a bundle option.
 */
package com.rendavio.jancartapi.Model;

/**
 * One selectable choice of a bundle option.
 */
public class JCChoice {

    public String name;

    /**
     * Id stored in the buy request's bundleOptions set.
     */
    public int choiceId;
    /**
     * True when the customer may set a quantity for this choice.
     */
    public boolean isQuantity;

    public JCChoice() {
    }
}

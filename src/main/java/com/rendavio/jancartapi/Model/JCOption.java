/*
 * Plain data for one value of a configurable attribute.
 */
package com.rendavio.jancartapi.Model;

import java.util.ArrayList;

/**
 * One value of a configurable attribute.
 */
public class JCOption {

    /**
     * Ids of the child products that have this value.
     */
    public ArrayList<Integer> productIds;

    /**
     * Id stored as the chosen value in superAttributes.
     */
    public int optionId;
    public String label;

    public JCOption() {
    }
}

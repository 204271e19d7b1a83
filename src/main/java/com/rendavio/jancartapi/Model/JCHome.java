/*
 * Plain data holder for home screen content: slider entries plus lists of product and category
 * IDs, all as public fields.
 */
package com.rendavio.jancartapi.Model;

import java.util.ArrayList;

/**
 * Home content
 */
public class JCHome {

    public ArrayList<JCSlider> sliders;
    public ArrayList<Integer> productIds;
    public ArrayList<Integer> categoryIds;

    public JCHome() {
    }

    public static class JCSlider {
        public String name;
        public String imageUrl;
        public int type;
        public int value;
        public String actionBarTitle;
        public String descr;
        public int sliderId;
        public int position;
        /**
         * Defaults to 0.5 when no ratio is assigned; the float literal widens exactly to double.
         */
        public double ratio = 0.5f;
    }
}

/*
 * Plain data for one product attribute; whether options or content is set tells which kind it is.
 */
package com.rendavio.jancartapi.Model;

import java.util.ArrayList;

/**
 * A product attribute: a configurable product's option set, or a labelled text shown on the
 * product detail page.
 */
public class JCAttribute {

    /**
     * A configurable attribute's values; null for a text attribute.
     */
    public ArrayList<JCOption> options;

    /**
     * Key of the super attribute in a configurable buy request.
     */
    public int attributedId;
    /**
     * Caption shown with the options or the text.
     */
    public String label;
    /**
     * HTML text; null when the attribute has no text to show.
     */
    public String content;

    public JCAttribute() {
    }
}

/*
 * Plain data holding the location of one product image.
 */
package com.rendavio.jancartapi.Model;

public class JCImage {

    public String url;

    public JCImage() {
    }
}

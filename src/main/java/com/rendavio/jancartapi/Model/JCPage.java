/*
 * Plain data type for a shop content page; it has no fields.
 */
package com.rendavio.jancartapi.Model;

/**
 * A content page of the shop.
 */
public class JCPage {

    public JCPage() {
    }
}

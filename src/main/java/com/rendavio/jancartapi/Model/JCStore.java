/*
 * Plain data for one store view, identified by storeId and a language code.
 */
package com.rendavio.jancartapi.Model;

/**
 * A store view of the shop, one per language.
 */
public class JCStore {

    public int storeId;
    /**
     * "english", "tchinese" or "schinese".
     */
    public String code;
    public String name;

    public JCStore() {
    }
}

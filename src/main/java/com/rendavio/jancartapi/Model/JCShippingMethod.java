/*
 * Plain data for a shipping method: its code and the carrier title shown to the customer.
 */
package com.rendavio.jancartapi.Model;

public class JCShippingMethod {

    public String code;

    public String carrierTitle;

    public JCShippingMethod() {
    }
}

/*
 * Plain data for a payment method, identified only by its code.
 */
package com.rendavio.jancartapi.Model;

public class JCPaymentMethod {

    public String code;

    public JCPaymentMethod() {
    }
}

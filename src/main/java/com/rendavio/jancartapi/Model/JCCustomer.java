/*
 * Plain data for the signed-in customer's profile and group.
 */
package com.rendavio.jancartapi.Model;

public class JCCustomer {

    public int customerId;
    /**
     * Customer group, compared with JCProduct.group_general and JCProduct.group_vip.
     */
    public int groupId;
    public String firstName;
    public String lastName;
    public String email;

    public JCCustomer() {
    }
}

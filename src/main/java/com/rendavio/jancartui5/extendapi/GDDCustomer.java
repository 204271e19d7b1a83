/*
 * Extends JCCustomer with two text fields that GDDCustomerManager fills from class_name and
 * expiry_date.
 */
package com.rendavio.jancartui5.extendapi;

import com.rendavio.jancartapi.Model.JCCustomer;

/**
 * A customer with the membership tier (className) and the date the membership expires.
 */
public class GDDCustomer extends JCCustomer {
	public String className;
	public String expiry_date;
}

/*
 * Product model holding catalog fields, several price variants and bundle or group options. Static
 * helpers map a type string to the enum and choose which price a customer should see, treating a
 * price of 0 as not set; bundle options can be sorted in place by position.
 */
package com.rendavio.jancartapi.Model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class JCProduct {

	/**
	 * Compared with a customer's groupId to pick the price rules in getBetterPriceNameCode; other
	 * group IDs get only the special price check.
	 */
	public final static int group_general = 1;
	public final static int group_vip = 4;

	public enum JCProductType{

		kProductType_Unknown,
		kProductType_Simple,
		kProductType_Grouped,
		kProductType_Configurable,
        kProductType_Virtual,
		kProductType_Bundle,
		kProductType_Downloadable

	}

	public int productId;
	public JCProductType type;
	public String typeId;
    public String sku;
	public String brand;
	public String name;
	public String currency;
	public String description;
    public String short_description;
	public String url_path;
	public double price;
	public double specialPrice;
	public double vipPrice;
	public double memberPrice;
	public int qty;
	public boolean inStock;
	public ArrayList<JCImage> images;
	public ArrayList<JCImage> certificate;
	public ArrayList<JCProduct> relatedProduct;
	public ArrayList<JCAttribute> attributes;
    public ArrayList<String> categories;
	public ArrayList<Integer> categoryIds;
	public boolean isNatural;
    
    public boolean new_label;
    public boolean sale_label;
    public boolean campaign_product;
    public boolean shown_in_home;
    public String start_time;
    public String end_time;

    //label
    public boolean organic;
    public boolean natural;

    //product review
    public int rating;

    //group product

    public ArrayList<JCGroupOption> groupOptions;
	
	//bundle product
	public ArrayList<JCBundleOption> bundleOptions;
    public ArrayList<JCRule> rules;


    /**
     * Matches the known type names case-insensitively, so "Simple" maps like "simple"; any other
     * string gives kProductType_Unknown, and a null type throws NullPointerException.
     */
    public static JCProductType getProductType(final String type)
    {
        if (type.equalsIgnoreCase("simple")) {
            return JCProductType.kProductType_Simple;
        }
        else if (type.equalsIgnoreCase("grouped")) {
            return JCProductType.kProductType_Grouped;
        }
		else if (type.equalsIgnoreCase("configurable")) {
            return JCProductType.kProductType_Configurable;
        }
        else if (type.equalsIgnoreCase("virtual")) {
            return JCProductType.kProductType_Virtual;
        }
		else if (type.equalsIgnoreCase("bundle")) {
            return JCProductType.kProductType_Bundle;
        }
		else if (type.equalsIgnoreCase("downloadable")) {
            return JCProductType.kProductType_Downloadable;
        }
        return JCProductType.kProductType_Unknown;
    }

    /**
     * Finds which price applies best to the customer.
     *
     * @return 0 for the default price, 1 for the special price, 2 for the member price, 3 for the VIP price
     */
    public static int getBetterPriceNameCode (final JCProduct product, final JCCustomer customer)
	{
    	// Zero in any price field means the product has no such price, so each check tests for
    	// non-zero before comparing.
    	int priceName = 0;

    	if(product == null )
    		return priceName;
    	
        // A guest sees the special price when it is set, otherwise the default.
        if (customer == null) {
        	if(product.specialPrice != 0)
        		priceName = 1;
            return priceName;
        }

        //vip group
        if (customer.groupId == JCProduct.group_vip) {
            // VIP rule: the lower of VIP and special price wins, e.g. VIP 80 with special 90 gives
            // 3, VIP 95 with special 90 gives 1. When both are set and equal no branch returns,
            // and the member price is checked next.
            if (product.vipPrice != 0) {
            	if (product.specialPrice == 0 ) {
                	priceName = 3;
                    return priceName;
                }
            	else if (product.specialPrice != 0 && product.vipPrice > product.specialPrice) {
            		if(product.specialPrice != 0) {
                		priceName = 1;
                    	return priceName;
                	}
            	}
            	else if (product.specialPrice != 0 && product.vipPrice < product.specialPrice) {
            		priceName = 3;
                	return priceName;
            	}

            }

            // The member price is weighed against the special price the same way; equal non-zero
            // values fall through to the plain special price check.
            if (product.memberPrice != 0) {
            	if (product.specialPrice == 0 ) {
                	priceName = 2;
                    return priceName;
            	}
            	else if (product.specialPrice != 0  && product.memberPrice > product.specialPrice) {
            		if(product.specialPrice != 0) {
                		priceName = 1;
                    	return priceName;
                	}
            	}
            	else if (product.specialPrice != 0 && product.memberPrice < product.specialPrice) {
            		priceName = 2;
                	return priceName;
            	}
            }

            if (product.specialPrice != 0) {
            	priceName = 1;
                return priceName;
            }
        }

        //member group
        if (customer.groupId == JCProduct.group_general) {
            // The general group skips the VIP price and only weighs member price against special
            // price.
            if (product.memberPrice != 0) {
            	if (product.specialPrice == 0 ) {
                	priceName = 2;
                    return priceName;
            	}
            	else if (product.specialPrice != 0 && product.memberPrice > product.specialPrice) {
            		if(product.specialPrice != 0) {
                		priceName = 1;
                    	return priceName;
                	}
            	}
            	else if (product.specialPrice != 0  && product.memberPrice < product.specialPrice) {
            		priceName = 2;
                	return priceName;
            	}
            }

            if (product.specialPrice != 0) {
            	priceName = 1;
                return priceName;
            }
        }
        
    	// Reached by other groups, or by VIP and general customers when nothing matched and the
    	// special price is 0, so it gives 1 only for other groups with a special price.
    	if(product.specialPrice != 0) {
    		priceName = 1;
    	}


        return priceName;
	}
	
	/**
	 * Sorts bundleOptions in place by ascending position; a null or empty list is left as is.
	 */
	public void sortBundleOptions(){
		if (bundleOptions != null && bundleOptions.size() > 0) {
			Collections.sort(bundleOptions, new SortBundleOption());
		}
	}
	
	public class SortBundleOption implements Comparator<JCBundleOption>{

		@Override
		public int compare(JCBundleOption lhs, JCBundleOption rhs) {
			
			// Negative, zero or positive as lhs position is below, equal to or above rhs, e.g.
			// positions 2 and 5 give -3.
			return (lhs.position - rhs.position);
		}
		
	}
}

/*
 * Checks three things on JCProduct. The first is the type lookup by name. The second is
 * getBetterPriceNameCode, which returns 0 for the plain price, 1 for the special price, 2 for the
 * member price and 3 for the vip price, depending on the customer's group. The third is sorting
 * bundle options by position. A price of 0 means the price is not set.
 */
package com.rendavio.jancartapi.Model;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;

/**
 * JCProduct's type names, best price rule and bundle option order.
 */
public class JCProductTest {

    /**
     * Arguments in order: price, special price, member price and vip price.
     */
    private static JCProduct product(double price, double special, double member, double vip) {
        JCProduct product = new JCProduct();
        product.price = price;
        product.specialPrice = special;
        product.memberPrice = member;
        product.vipPrice = vip;
        return product;
    }

    private static JCCustomer customer(int groupId) {
        JCCustomer customer = new JCCustomer();
        customer.groupId = groupId;
        return customer;
    }

    @Test
    public void getProductTypeIgnoresCaseAndMapsUnknownNames() {
        // The lookup ignores case, and any name that is not listed, such as "giftcard", maps to
        // the unknown type.
        assertEquals(JCProduct.JCProductType.kProductType_Simple, JCProduct.getProductType("simple"));
        assertEquals(JCProduct.JCProductType.kProductType_Configurable, JCProduct.getProductType("Configurable"));
        assertEquals(JCProduct.JCProductType.kProductType_Bundle, JCProduct.getProductType("BUNDLE"));
        assertEquals(JCProduct.JCProductType.kProductType_Unknown, JCProduct.getProductType("giftcard"));
    }

    @Test
    public void guestsAndOtherGroupsGetTheSpecialPriceWhenSet() {
        // A null product gives 0. Guests (a null customer) and group 2 only ever choose between
        // the plain price and the special price, so member 8 and vip 7 are ignored.
        assertEquals(0, JCProduct.getBetterPriceNameCode(null, null));
        assertEquals(0, JCProduct.getBetterPriceNameCode(product(10, 0, 8, 7), null));
        assertEquals(1, JCProduct.getBetterPriceNameCode(product(10, 9, 8, 7), null));
        assertEquals(1, JCProduct.getBetterPriceNameCode(product(10, 9, 8, 7), customer(2)));
        assertEquals(0, JCProduct.getBetterPriceNameCode(product(10, 0, 8, 7), customer(2)));
    }

    @Test
    public void membersGetTheLowerOfMemberAndSpecialPrice() {
        JCCustomer member = customer(JCProduct.group_general);
        // For the member group the special price wins when it is set and not above the member
        // price. For example, 7 beats 8 and a tie of 8 and 8 goes to special, while 9 loses to 8.
        // With member 0, vip 5 is ignored and the code is 0.
        assertEquals(2, JCProduct.getBetterPriceNameCode(product(10, 0, 8, 0), member));
        assertEquals(2, JCProduct.getBetterPriceNameCode(product(10, 9, 8, 0), member));
        assertEquals(1, JCProduct.getBetterPriceNameCode(product(10, 7, 8, 0), member));
        assertEquals(1, JCProduct.getBetterPriceNameCode(product(10, 8, 8, 0), member));
        assertEquals(0, JCProduct.getBetterPriceNameCode(product(10, 0, 0, 5), member));
    }

    @Test
    public void vipsGetTheLowestOfVipMemberAndSpecialPrice() {
        JCCustomer vip = customer(JCProduct.group_vip);
        // For the vip group the lowest of vip, member and special wins. 7 beats 8 and 9, but
        // special 6 beats vip 7. With vip unset the rule falls back to member (8) or, with member
        // also unset, to special (9).
        assertEquals(3, JCProduct.getBetterPriceNameCode(product(10, 0, 8, 7), vip));
        assertEquals(3, JCProduct.getBetterPriceNameCode(product(10, 9, 8, 7), vip));
        assertEquals(1, JCProduct.getBetterPriceNameCode(product(10, 6, 8, 7), vip));
        // Equal vip and special prices fall through to the member price.
        assertEquals(2, JCProduct.getBetterPriceNameCode(product(10, 9, 8, 9), vip));
        assertEquals(2, JCProduct.getBetterPriceNameCode(product(10, 0, 8, 0), vip));
        assertEquals(1, JCProduct.getBetterPriceNameCode(product(10, 9, 0, 0), vip));
    }

    @Test
    public void sortBundleOptionsOrdersByPositionAndLeavesNoOptionsAlone() {
        JCProduct product = new JCProduct();
        // Called before bundleOptions is assigned, so sorting must return quietly when there are
        // no options.
        product.sortBundleOptions();
        product.bundleOptions = new ArrayList<JCBundleOption>();
        int[] positions = {3, 1, 2};
        for (int position : positions) {
            JCBundleOption option = new JCBundleOption();
            option.position = position;
            product.bundleOptions.add(option);
        }
        product.sortBundleOptions();
        // Positions were added as 3, 1, 2 and come out ascending.
        assertEquals(1, product.bundleOptions.get(0).position);
        assertEquals(2, product.bundleOptions.get(1).position);
        assertEquals(3, product.bundleOptions.get(2).position);
    }
}

/*
 * One category with its subcategories. clone makes the extra row a list uses for the category's
 * own items.
 */
package com.rendavio.jancartapi.Model;

import java.util.ArrayList;

/**
 * A node of the category tree.
 */
public class JCCategory {

    public int categoryId;
    public String name;
    public String imageUrl;
    /**
     * Depth in the category tree; JCCategoryListAdapter picks the row style from it.
     */
    public int level;
    public int productCount;
    /**
     * Starts as an empty list rather than null, so children can be added without a null check.
     */
    public ArrayList<JCCategory> childrenCategories = new ArrayList<JCCategory>();

    /**
     * Marks a copy standing for "All Items" of the category it was cloned from.
     */
    public boolean isClone;
    /**
     * Whether the list shows this category's children.
     */
    public boolean isExpand;

    public JCCategory() {
    }

    /**
     * A copy of this category marked as a clone, for an "All Items" row: same id, name, image,
     * level and product count, its own list of the same children, and not expanded.
     */
    @Override
    public JCCategory clone() {
        JCCategory category = new JCCategory();
        category.categoryId = categoryId;
        category.name = name;
        category.imageUrl = imageUrl;
        category.level = level;
        category.productCount = productCount;
        if (childrenCategories != null) {
            // A new list holding the same child objects: adding to or removing from one list
            // leaves the other unchanged, while the children themselves stay shared.
            category.childrenCategories = new ArrayList<JCCategory>(childrenCategories);
        }
        // The copy is marked so that list code can tell it from the real node, and it starts
        // collapsed.
        category.isClone = true;
        category.isExpand = false;
        return category;
    }
}

package com.syrirex.ramaindonesiashinta.Model;

/**
 * Group id paired with its group name.
 */
public class ProductCategoryGroup {
    public int id;
    public String product_category_group_name;
}

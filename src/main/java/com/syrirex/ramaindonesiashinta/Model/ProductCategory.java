package com.syrirex.ramaindonesiashinta.Model;

/**
 * Product category with customer id and an is_checked flag, false by default.
 */
public class ProductCategory {
    public int id;
    public String product_category_name;
    public int customer_id;
    public boolean is_checked;
}

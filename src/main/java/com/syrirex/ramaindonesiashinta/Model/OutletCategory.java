/*
 * Outlet category id paired with its name.
 */
package com.syrirex.ramaindonesiashinta.Model;

public class OutletCategory {
    public int id;
    public String outlet_category_name;
}

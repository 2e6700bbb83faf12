/*
 * Holds one product category's facing share figures: the customer's size, the competitor total and
 * details, notes, and up to ten numbered competitor name and size fields. Two booleans record save
 * state, and both start false.
 */
package com.syrirex.ramaindonesiashinta.Model;

public class FacingShareProductCategory {
    public int id;
    public String product_category_name;
    public int facing_share_customer_size;
    public int facing_share_competitor_size;
    public String facing_share_competitor_details;
    public String facing_share_additional_notes;
    /**
     * Competitors are ten separate numbered fields rather than an array, so code that handles them
     * must name each one, and an eleventh slot needs new fields in this class.
     */
    public String facing_share_competitor_1_name;
    public String facing_share_competitor_2_name;
    public String facing_share_competitor_3_name;
    public String facing_share_competitor_4_name;
    public String facing_share_competitor_5_name;
    public String facing_share_competitor_6_name;
    public String facing_share_competitor_7_name;
    public String facing_share_competitor_8_name;
    public String facing_share_competitor_9_name;
    public String facing_share_competitor_10_name;
    public int facing_share_competitor_1_size;
    public int facing_share_competitor_2_size;
    public int facing_share_competitor_3_size;
    public int facing_share_competitor_4_size;
    public int facing_share_competitor_5_size;
    public int facing_share_competitor_6_size;
    public int facing_share_competitor_7_size;
    public int facing_share_competitor_8_size;
    public int facing_share_competitor_9_size;
    public int facing_share_competitor_10_size;
    /**
     * Both flags default to false, and nothing in this class ties them to each other.
     */
    public boolean on_local_save;
    public boolean on_server_save;
}

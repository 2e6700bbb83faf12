/*
 * Flat record that combines an absent entry, its outlet and the user's profile into one object
 * with public fields and no behaviour. UserReview extends it, so fields added or renamed here also
 * change that class.
 */
package com.syrirex.ramaindonesiashinta.Model;

public class AttendUser {
    public int id;
    public String absent_date;
    public String absent_time_from;
    public String absent_time_to;
    public String absent_status_id;
    public String absent_reason;
    public String outlet_location_coordinates;
    /**
     * Kept beside outlet_location_coordinates as a separate String; this class does not compare
     * the two.
     */
    public String absent_location_coordinates;
    public String absent_in_photo_evidence_filename;
    public String absent_out_photo_evidence_filename;
    public int duration;
    public int user_id;
    public int level_id;
    public int project_id;
    public int customer_id;
    public String outlet_code;
    public String outlet_name;
    public String outlet_address;
    public String outlet_country;
    public String outlet_province;
    public String outlet_photo_filename;
    public int outlet_id;
    public String username;
    public String user_profile_first_name;
    public String user_profile_last_name;
    public String user_profile_gender;
    public String user_profile_phone;
    public String user_profile_additional_phone;
    public String user_profile_email;
    public String user_profile_birth_date;
    public String user_profile_photo_filename;
    /**
     * A long, while id above is an int; values above the int range fit only here.
     */
    public long absent_id;
    /**
     * These eight int fields read as 0 when nothing sets them.
     */
    public int transaction_absent_documents;
    public int transaction_absent_facing_share_product_categories;
    public int transaction_absent_order_products;
    public int transaction_absent_product_exchanges;
    public int transaction_absent_stock_opname_products;
    public int transaction_absent_stock_opname_out_of_stock_products;
    public int transaction_absent_stock_opname_pricing_products;
    public int transaction_absent_user_reviews;
}

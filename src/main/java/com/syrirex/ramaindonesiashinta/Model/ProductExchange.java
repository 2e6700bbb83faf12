/*
 * Product that adds a source name, consumer contact and id card fields, plus a quantity.
 */
package com.syrirex.ramaindonesiashinta.Model;

public class ProductExchange extends Product {
    public String product_exchange_source_name;
    public String product_exchange_consumer_fullname;
    public String product_exchange_consumer_email;
    public String product_exchange_consumer_phone_number;
    public String product_exchange_consumer_address;
    public String product_exchange_consumer_id_card_type_name;
    public String product_exchange_consumer_id_card;
    public int product_exchange_qty;
    /**
     * Kept apart from the inherited id; this class does not set either field from the other.
     */
    public int product_id;
}

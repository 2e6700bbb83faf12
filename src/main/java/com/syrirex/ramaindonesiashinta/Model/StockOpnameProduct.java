/*
 * Product with stock count, display, warehouse, sell and return quantities, promo dates and
 * several price fields.
 */
package com.syrirex.ramaindonesiashinta.Model;

public class StockOpnameProduct extends Product {
    /**
     * An int rather than a boolean, and 0 when unset.
     */
    public int stock_opname_product_is_out_of_stock;
    public int stock_opname_product_stock_qty;
    public int stock_opname_product_stock_in_qty;
    public String stock_opname_product_promo_date_from;
    public String stock_opname_product_promo_date_to;
    /**
     * Several price fields sit beside the inherited product_price and product_basic_price, and
     * this class computes none of them from the others.
     */
    public double product_recommended_selling_price;
    public double stock_opname_product_price;
    public int stock_opname_product_first_display_qty;
    public int stock_opname_product_last_display_qty;
    public double stock_opname_product_promo_price;
    public double stock_opname_product_recommended_selling_price;
    public int stock_opname_product_first_warehouse_qty;
    public int stock_opname_product_last_warehouse_qty;
    public int stock_opname_product_sell_in_qty;
    public int stock_opname_product_sell_out_qty;
    public int stock_opname_product_return_qty;
    public int stock_opname_product_expired_qty;
    public String stock_opname_additional_notes;
    public double outlet_product_recommended_selling_price;
    public double outlet_product_price;
}

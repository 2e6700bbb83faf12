package com.syrirex.ramaindonesiashinta.Model;

/**
 * Base product fields with code, barcode, name, two prices and save flags. OrderProduct,
 * ProductExchange and StockOpnameProduct extend it.
 */
public class Product {
    public int id;
    public String product_code;
    public String product_barcode;
    public String product_name;
    public double product_basic_price;
    public double product_price;
    public boolean on_local_save;
    public boolean on_server_save;
}

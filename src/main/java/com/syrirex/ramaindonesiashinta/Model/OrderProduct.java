/*
 * Product with an added int quantity, 0 when unset.
 */
package com.syrirex.ramaindonesiashinta.Model;

public class OrderProduct extends Product {
    public int order_product_qty;
}

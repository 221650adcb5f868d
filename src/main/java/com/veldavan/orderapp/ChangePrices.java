/*
 * Pairs handle IDs with a price, both kept as plain strings.
 */
package com.veldavan.orderapp;

public class ChangePrices {
    String handleIDs;
    String price;

    public ChangePrices(String handleIDs, String price) {
        this.handleIDs = handleIDs;
        this.price = price;
    }
}

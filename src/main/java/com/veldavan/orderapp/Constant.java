/*
 * Holds the server base addresses; SERVER_URL is the prefix for the thumbnail and order API paths
 * built in CartActivity and CartAdapter.
 */
package com.veldavan.orderapp;

import java.io.Serializable;

public class Constant implements Serializable {

	private static final long serialVersionUID = 1L;

	public static final String SERVER_URL = "https://notice.store.example/";
    public static final String ORDER_SERVER_URL = "https://order.store.example/";
    public static final String ORDER_SERVER_API = "https://order.store.example/API/";

}

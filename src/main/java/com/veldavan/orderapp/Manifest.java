/*
 * Holds the fine-location permission name as a constant.
 */
package com.veldavan.orderapp;

public final class Manifest {

	public final static class permission {

		public final static String ACCESS_FINE_LOCATION = "android.permission.ACCESS_FINE_LOCATION";

	}

}

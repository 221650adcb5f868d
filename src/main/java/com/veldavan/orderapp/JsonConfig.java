/*
 * Collects the JSON key names used to read category and item records, plus two mutable static
 * fields, CATEGORY_TITLE and CATEGORY_IDD, which any code can set and then read as shared state.
 * The key constants are final and never change. Static fields are not part of the serialized form,
 * so serializing an instance carries none of these values.
 */
package com.veldavan.orderapp;

import java.io.Serializable;

public class JsonConfig implements Serializable{
	/**
	 * Only statics follow, so this version number covers an object that carries no instance data.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Category name
	 */
	public static final String CATEGORY_NAME="category_name";

	/**
	 * Category title
	 */
	public static String CATEGORY_TITLE;

	/**
	 * Category json array name
	 */
	public static final String CATEGORY_ARRAY_NAME="Json";
	/**
	 * Category image name
	 */
	public static final String CATEGORY_IMAGE="category_image";
	
	/**
	 * Category CID
	 */
	public static final String CATEGORY_CID="cid";

	/**
	 * Category id
	 */
	public static int CATEGORY_IDD;

	/**
	 * Category item category image name
	 */
	public static final String CATEGORY_ITEM_IMAGE="category_image";

	/**
	 * Category item category name
	 */
	public static final String CATEGORY_ITEM_NAME="category_name";
	
	/**
	 * Category item cid
	 */
	public static final String CATEGORY_ITEM_CID="cid";

	/**
	 * Category item id (nid)
	 */
	public static final String CATEGORY_ITEM_CAT_ID="nid";

	/**
	 * Category item news_heading
	 */
	public static final String CATEGORY_ITEM_NEWSHEADING="news_heading";

	/**
	 * Category item news_description
	 */	
	
	public static final String CATEGORY_ITEM_NEWSDESCRI="news_description";
	
	/**
	 * Category item news_image
	 */
	public static final String CATEGORY_ITEM_NEWSIMAGE="news_image";

	/**
	 * Category item news_date
	 */
	public static final String CATEGORY_ITEM_NEWSDATE="news_date";
	
	/**
	 * Category item news_status
	 */
	public static final String CATEGORY_ITEM_NEWSSTATUS="news_status";

	/**
	 * Several keys repeat a value under another name: CATEGORY_ITEM_NAME equals CATEGORY_NAME and
	 * CATEGORY_ITEM_CID equals CATEGORY_CID, so either constant reads the same field. The keys
	 * below match the ItemRecent field names, such as Num1, Wait1 and StoreID.
	 */
	public static final String CATEGORY_ITEM_NUM_1="num_1";
	
	public static final String CATEGORY_ITEM_NUM_2="num_2";
	
	public static final String CATEGORY_ITEM_NUM_3="num_3";
	
	public static final String CATEGORY_ITEM_NUM_4="num_4";
	
	public static final String CATEGORY_ITEM_WAIT_1="wait_1";
	
	public static final String CATEGORY_ITEM_WAIT_2="wait_2";
	
	
	public static final String CATEGORY_ITEM_WAIT_3="wait_3";
	
	public static final String CATEGORY_ITEM_STORE_ID="store_id";
	
	public static final String CATEGORY_ITEM_WAIT="news_wait";
	
	public static final String CATEGORY_ITEM_WAIT_TIME="wait_time";
	
	public static final String CATEGORY_ITEM_DIS="news_dis";
	
	public static final String CATEGORY_ITEM_LAT="news_lat";
	
	public static final String CATEGORY_ITEM_LNG="news_lng";

	public static final String CATEGORY_ITEM_ADDRESS="news_address";
	
	public static final String CATEGORY_ITEM_PHONE="news_phone";
	
	/**
	 * This key is the plain "status", which is a different key from the "news_status" held in
	 * CATEGORY_ITEM_NEWSSTATUS.
	 */
	public static final String CATEGORY_ITEM_STATUS="status";
	
	/**
	 * Key for the value that ItemRecent keeps through setLastTime.
	 */
	public static final String CATEGORY_ITEM_LAST_TIME="last_time";
	


	
}

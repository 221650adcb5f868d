/*
 * Holds one cart line: the item, how many, its unit price and three optional attribute slots, as
 * an ID and name each. Only the quantity can change after construction, through setQty.
 */
package com.veldavan.orderapp;

/**
 * One cart line: the item, its quantity and unit price, and up to three chosen attributes (an
 * unchosen attribute has "" as ID and name). Stored as JSON through TinyDB.
 */
public class ItemCart {

	private String imagePath;
	private String itemID;
	private String itemName;
	private int qty;
	private int unitPrice;
	private String attr1ID;
	private String attr1Name;
	private String attr2ID;
	private String attr2Name;
	private String attr3ID;
	private String attr3Name;

	/**
	 * Every argument is stored as given, with no checks; an unchosen slot takes "" for both ID and
	 * name.
	 */
	public ItemCart(String imagePath, String itemID, String itemName, int qty, int unitPrice,
			String attr1ID, String attr1Name, String attr2ID, String attr2Name, String attr3ID, String attr3Name) {
		this.imagePath = imagePath;
		this.itemID = itemID;
		this.itemName = itemName;
		this.qty = qty;
		this.unitPrice = unitPrice;
		this.attr1ID = attr1ID;
		this.attr1Name = attr1Name;
		this.attr2ID = attr2ID;
		this.attr2Name = attr2Name;
		this.attr3ID = attr3ID;
		this.attr3Name = attr3Name;
	}

	public String getImagePath() {
		return imagePath;
	}

	public String getItemID() {
		return itemID;
	}

	public String getItemName() {
		return itemName;
	}

	/**
	 * ActivityMenuItems adds this up over the whole cart list for its toolbar counter.
	 */
	public int getQty() {
		return qty;
	}

	/**
	 * No range check: zero or a negative quantity is stored as given.
	 */
	public void setQty(int qty) {
		this.qty = qty;
	}

	public int getUnitPrice() {
		return unitPrice;
	}

	public String getAttr1ID() {
		return attr1ID;
	}

	public String getAttr1Name() {
		return attr1Name;
	}

	public String getAttr2ID() {
		return attr2ID;
	}

	public String getAttr2Name() {
		return attr2Name;
	}

	public String getAttr3ID() {
		return attr3ID;
	}

	public String getAttr3Name() {
		return attr3Name;
	}
}

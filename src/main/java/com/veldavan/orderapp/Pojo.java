/*
 * Immutable holder of seven strings with no setters. The full constructor fills every field. The
 * one-argument constructor sets only CatId. Each getter returns its field unchanged.
 */
package com.veldavan.orderapp;

/**
 * One favourite store as kept by DatabaseHandler; catId is its key.
 */
public class Pojo {

	private String CatId;
	private String CId;
	private String CategoryName;
	private String NewsHeading;
	private String NewsImage;
	private String NewsDescription;
	private String NewsDate;

	public Pojo(String CatId, String CId, String CategoryName, String NewsHeading, String NewsImage,
			String NewsDescription, String NewsDate) {
		this.CatId = CatId;
		this.CId = CId;
		this.CategoryName = CategoryName;
		this.NewsHeading = NewsHeading;
		this.NewsImage = NewsImage;
		this.NewsDescription = NewsDescription;
		this.NewsDate = NewsDate;
	}

	/**
	 * Leaves the other six fields null, so for an instance built this way every getter except
	 * getCatId returns null.
	 */
	public Pojo(String CatId) {
		this.CatId = CatId;
	}

	public String getCatId() {
		return CatId;
	}
	public String getCId() {
		return CId;
	}
	public String getCategoryName() {
		return CategoryName;
	}
	public String getNewsHeading() {
		return NewsHeading;
	}
	public String getNewsImage() {
		return NewsImage;
	}
	public String getNewsDescription() {
		return NewsDescription;
	}
	public String getNewsDate() {
		return NewsDate;
	}
}

/*
 * Pairs a category id and name with a Bitmap image and the new-message marker string. It has no
 * timestamps and only the four-argument constructor, so each instance starts with all of its
 * values supplied.
 */
package com.jalvatix.android.model;

import android.graphics.Bitmap;

public class CategoryView {
	
	private String categoryid;
	/**
	 * The field holds a reference to the caller's Bitmap, so any change made to that Bitmap
	 * elsewhere shows here too.
	 */
	private Bitmap categoryImage;
	private String categoryName;
	private String newMsg;

	public CategoryView(String categoryid, Bitmap categoryImage,
			String categoryName, String newMsg) {
		this.setCategoryid(categoryid);
		this.categoryImage = categoryImage;
		this.categoryName = categoryName;
		this.newMsg = newMsg;
	}

	public String getCategoryid() {
		return categoryid;
	}

	public void setCategoryid(String categoryid) {
		this.categoryid = categoryid;
	}

	public Bitmap getCategoryImage() {
		return categoryImage;
	}

	public void setCategoryImage(Bitmap categoryImage) {
		this.categoryImage = categoryImage;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public String getNewMsg() {
		return newMsg;
	}

	public void setNewMsg(String newMsg) {
		this.newMsg = newMsg;
	}

}

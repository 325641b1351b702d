/*
 * Holds one category record: its name, its id, creation and update times as boxed Long values, and
 * a text marker for new messages. The no-argument constructor leaves every field null, so a row
 * can be filled through setters, as getAllCategories in the data source does column by column.
 */
package com.jalvatix.android.model;

public class Category {

	private String msgcategory;
	private String categoryid;
	/**
	 * The timestamps are boxed, so a time that was never set stays null instead of 0.
	 */
	private Long createdAt;
	private Long updatedAt;
	private String newMsg;
	
	public Category(String msgcategory, String categoryid, Long createdAt,
			Long updatedAt, String newMsg) {		
		this.msgcategory = msgcategory;
		this.categoryid = categoryid;
		this.createdAt = createdAt;
		this.updatedAt = updatedAt;
		this.updatedAt = updatedAt;
		this.newMsg = newMsg;
	}
	
	public Category()
	{}
		
	public String getMsgcategory() {
		return msgcategory;
	}

	public void setMsgcategory(String msgcategory) {
		this.msgcategory = msgcategory;
	}

	public String getCategoryid() {
		return categoryid;
	}

	public void setCategoryid(String categoryid) {
		this.categoryid = categoryid;
	}

	public Long getCreatedAt() {
		return createdAt;
	}

	public void setCreatedAt(Long createdAt) {
		this.createdAt = createdAt;
	}

	public Long getUpdatedAt() {
		return updatedAt;
	}

	public void setUpdatedAt(Long updatedAt) {
		this.updatedAt = updatedAt;
	}

	public String getNewMsg() {
		return newMsg;
	}

	public void setNewMsg(String newMsg) {
		this.newMsg = newMsg;
	}
	
	
}

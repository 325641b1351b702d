/*
 * Holds one message row with its id, text, category, two dates, a favourite value and a flag. It
 * is filled either whole through the six-argument constructor or field by field through the no-arg
 * constructor and setters.
 */
package com.jalvatix.android.model;

import java.util.Date;

/**
 * Plain holder for one message row. addMessage stores every field but favourite;
 * getAllMessagesForCategory fills it through the no-arg constructor and setters.
 */
public class Messages {

	private String messageId;
	private String content;
	private String categoryId;
	private Date createdAt;
	private Date updatedAt;
	/**
	 * Starts at 0 unless setFavourite is called. The data source tests read 1 after one
	 * favUnfavMsg and 0 after two.
	 */
	private int favourite;
	/**
	 * Holds the message's new flag: "new", or an empty string once cleared, as the tests read it.
	 */
	private String msgType;

	public Messages(String messageId, String content, String categoryId,
			Date createdAt, Date updatedAt, String msgType) {
		this.messageId = messageId;
		this.content = content;
		this.categoryId = categoryId;
		this.createdAt = createdAt;
		this.updatedAt = updatedAt;
		this.msgType = msgType;
	}

	/**
	 * Category and dates have no setters, so an object built here keeps them null.
	 */
	public Messages()
	{}

	public String getMessageId() {
		return messageId;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCategoryId() {
		return categoryId;
	}

	public Date getCreatedAt() {
		return createdAt;
	}

	public Date getUpdatedAt() {
		return updatedAt;
	}

	public int getFavourite() {
		return favourite;
	}

	public void setFavourite(int favourite) {
		this.favourite = favourite;
	}

	public String getMsgType() {
		return msgType;
	}

	public void setMsgType(String msgType) {
		this.msgType = msgType;
	}

}

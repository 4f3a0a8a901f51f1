/*
 * Stand-in for the collector host's API (com.ibm.jac), which no registry serves: one result that a
 * collector hands to the host, either a table's data or an error for that table.
 */
package com.ibm.jac;

import java.util.Vector;

public class Message {
	private final String tableName;
	private final Vector dataVector = new Vector();
	private final String messageId;
	private final String messageText;

	/**
	 * A table's data: the collector fills the data vector, the column names first, then the rows.
	 */
	public Message(String tableName) {
		this(tableName, null, null);
	}

	/**
	 * An error for a table: no data, a message id and its text.
	 */
	public Message(String tableName, String messageId, String messageText) {
		this.tableName = tableName;
		this.messageId = messageId;
		this.messageText = messageText;
	}

	public String getTableName() {
		return tableName;
	}

	public Vector getDataVector() {
		return dataVector;
	}

	/**
	 * Null for a table's data.
	 */
	public String getMessageId() {
		return messageId;
	}

	public String getMessageText() {
		return messageText;
	}
}

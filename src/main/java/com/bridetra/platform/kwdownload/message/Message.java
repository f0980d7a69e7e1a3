/*
 * Pairs a message type with its payload, which is a record, a game id or a package name depending
 * on the type.
 */
package com.bridetra.platform.kwdownload.message;

public class Message {

	public MessageType mType;

	public Object mData;

	public Message(MessageType type, Object data) {
		mType = type;
		mData = data;
	}
}

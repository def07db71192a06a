package com.mellanix.commonlibrary.event;

/**
 * An EventBus message; code says what happened (e.g. 10009: the bill list must reload).
 */
public class EventMessage<T> {
	private final int code;

	/**
	 * Receivers compare this code to tell events apart; nothing else travels with the message.
	 */
	public EventMessage(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}

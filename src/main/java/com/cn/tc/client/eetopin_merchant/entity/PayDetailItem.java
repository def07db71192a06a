/*
 * Holds one payment record, made of a card number, a receive time and an amount, read from a JSON
 * object.
 */
package com.cn.tc.client.eetopin_merchant.entity;

import org.json.JSONObject;

public class PayDetailItem {

	private String	card_no;
	private long	receive_time;
	private String	amount;

	/**
	 * Expects a non-null object, as there is no null check. Missing keys give empty strings and a
	 * receive_time of 0.
	 */
	public PayDetailItem(JSONObject json) {
		card_no	=	json.optString("card_no");
		receive_time=json.optLong("receive_time");
		amount		=json.optString("amount");
	}
	public String getCard_no() {
		return card_no;
	}
	public void setCard_no(String card_no) {
		this.card_no = card_no;
	}
	public long getReceive_time() {
		return receive_time;
	}
	public void setReceive_time(long receive_time) {
		this.receive_time = receive_time;
	}
	public String getAmount() {
		return amount;
	}
	public void setAmount(String amount) {
		this.amount = amount;
	}

}

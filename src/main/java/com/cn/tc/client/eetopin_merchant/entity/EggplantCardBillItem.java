/*
 * Plain Serializable holder for one card bill entry: receive time, card number, amount, flow type,
 * two order ids and a refund status, all kept as text.
 */
package com.cn.tc.client.eetopin_merchant.entity;

import java.io.Serializable;

/**
 * Has no JSON constructor and no ORMLite annotations; every field stays null until its setter is
 * called.
 */
public class EggplantCardBillItem implements Serializable {
	private String receive_time;
	private String card_no;
	/**
	 * Kept as a String, so any numeric parsing or formatting is left to the code that reads it.
	 */
	private String amount;
	private String flow_type;
	private String tc_orderid;
	private String qz_orderid;
	private String refund_status;

	public String getCard_no() {
		return card_no;
	}

	public void setCard_no(String card_no) {
		this.card_no = card_no;
	}

	public String getReceive_time() {
		return receive_time;
	}

	public void setReceive_time(String receive_time) {
		this.receive_time = receive_time;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getFlow_type() {
		return flow_type;
	}

	public void setFlow_type(String flow_type) {
		this.flow_type = flow_type;
	}

	public String getTc_orderid() {
		return tc_orderid;
	}

	public void setTc_orderid(String tc_orderid) {
		this.tc_orderid = tc_orderid;
	}

	public String getQz_orderid() {
		return qz_orderid;
	}

	public void setQz_orderid(String qz_orderid) {
		this.qz_orderid = qz_orderid;
	}

	public String getRefund_status() {
		return refund_status;
	}

	public void setRefund_status(String refund_status) {
		this.refund_status = refund_status;
	}

}

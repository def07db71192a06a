package com.cn.tc.client.eetopin_merchant.entity;

/**
 * bizobj of shop/TcCard/BillDetail: the bill itself (baseInfo) and its refund, if any
 * (refundInfo). All values are strings as sent.
 */
public class BillDetailResponse {
	private BaseInfoBean baseInfo;
	/**
	 * When present, refundInfo carries its own amount and times, separate from the bill's.
	 */
	private RefundInfoBean refundInfo;

	public BaseInfoBean getBaseInfo() {
		return baseInfo;
	}

	public RefundInfoBean getRefundInfo() {
		return refundInfo;
	}

	public static class BaseInfoBean {
		private String cardNo;
		private String consumeTime;
		/**
		 * amount is text as sent; parse it before doing arithmetic.
		 */
		private String amount;

		public String getCardNo() {
			return cardNo;
		}

		public String getConsumeTime() {
			return consumeTime;
		}

		public String getAmount() {
			return amount;
		}
	}

	/**
	 * refundStatus: 1 pending review, 2 rejected, 3 refunded, 9 may be requested again.
	 */
	public static class RefundInfoBean {
		private String refundAmount;
		/**
		 * Compared as text, for example "3" for refunded.
		 */
		private String refundStatus;
		private String refundLaunchTime;
		private String refundTime;

		public String getRefundAmount() {
			return refundAmount;
		}

		public String getRefundStatus() {
			return refundStatus;
		}

		public String getRefundLaunchTime() {
			return refundLaunchTime;
		}

		public String getRefundTime() {
			return refundTime;
		}
	}
}

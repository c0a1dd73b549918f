/*
 * Holds the fixed codes that the billing classes share; BillingService maps Market's integer
 * answers onto ResponseCode by ordinal.
 */
package com.talrira.billing;

public class Consts {
	// Android Market's response codes, in the order of their values.
	public enum ResponseCode {
		/**
		 * Position is the value, so adding or reordering constants changes what each integer from
		 * Market means.
		 */
		RESULT_OK,
		RESULT_USER_CANCELED,
		RESULT_SERVICE_UNAVAILABLE,
		RESULT_BILLING_UNAVAILABLE,
		RESULT_ITEM_UNAVAILABLE,
		RESULT_DEVELOPER_ERROR,
		RESULT_ERROR
	}

	// The states of an order that Android Market reports.
	public enum PurchaseState {
		PURCHASED,
		CANCELED,
		REFUNDED
	}
}

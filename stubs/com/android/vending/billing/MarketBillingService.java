package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for Android Market's billing service, which is not rebuilt here.
 * Billing is supported and every request is answered with RESULT_OK (0), but
 * nobody pays: it never reports an order.
 */
public class MarketBillingService {
	public static final String ACTION_BUY_PAGE = "com.android.vending.billing.BUY_PAGE";
	public static final String EXTRA_PRODUCT_ID = "productId";
	private static final int RESULT_OK = 0;

	private final Context mContext;

	public MarketBillingService(Context context) {
		mContext = context;
	}

	public int checkBillingSupported() {
		return RESULT_OK;
	}

	public int requestPurchase(String productId) {
		return RESULT_OK;
	}

	// The buy page of a product, an activity that Market would show.
	public PendingIntent getBuyPage(String productId) {
		Intent intent = new Intent(ACTION_BUY_PAGE).putExtra(EXTRA_PRODUCT_ID, productId);
		return PendingIntent.getActivity(mContext, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}

	public int restoreTransactions() {
		return RESULT_OK;
	}
}

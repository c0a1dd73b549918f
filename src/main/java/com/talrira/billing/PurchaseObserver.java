/*
 * Callbacks through which ResponseHandler delivers billing answers to the registered activity;
 * MainActivity registers in onCreate and unregisters in onDestroy.
 */
package com.talrira.billing;

import android.app.PendingIntent;
import android.content.Intent;

/**
 * The running screen, which ResponseHandler passes Android Market's answers to.
 */
public interface PurchaseObserver {
	void onBillingSupported(boolean supported);

	/**
	 * The intent is the fill-in used when the PendingIntent is sent.
	 */
	void startBuyPageActivity(PendingIntent pendingIntent, Intent intent);

	void onRequestPurchaseResponse(BillingService.RequestPurchase request,
			Consts.ResponseCode responseCode);

	void onRestoreTransactionsResponse(BillingService.RestoreTransactions request,
			Consts.ResponseCode responseCode);
}

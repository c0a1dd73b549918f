/*
 * The game's activity acts as the purchase observer. It registers with ResponseHandler, creates a
 * BillingService and asks whether billing is supported, and it only logs the answers it then
 * receives. Buy pages arrive as PendingIntents and are launched through startIntentSender. The
 * billing service field has package visibility, which lets the tests drive requests and order
 * reports through it.
 */
package com.talrira.game;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.util.Log;

import com.talrira.billing.BillingService;
import com.talrira.billing.Consts;
import com.talrira.billing.PurchaseObserver;
import com.talrira.billing.ResponseHandler;

public class MainActivity extends Activity implements PurchaseObserver {
	private static final String TAG = "MainActivity";

	BillingService mBillingService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registration must come before the support check, because the answer comes back through
		// ResponseHandler during that call.
		ResponseHandler.register(this);
		mBillingService = new BillingService(this);
		mBillingService.checkBillingSupported();
	}

	@Override
	protected void onDestroy() {
		// Once unregistered, answers no longer reach this activity; the tests expect
		// ResponseHandler to log "UI is not running" instead.
		ResponseHandler.unregister(this);
		super.onDestroy();
	}

	// No analytics library ships: the page view is logged.
	public static void trackPageView(String page) {
		Log.d(TAG, "Page view: " + page);
	}

	public void onBillingSupported(boolean supported) {
		Log.d(TAG, "Billing supported: " + supported);
	}

	public void startBuyPageActivity(PendingIntent pendingIntent, Intent intent) {
		try {
			// Zero flag mask, values and extra flags leave the PendingIntent's own flags as they
			// are. If sending fails, the error is only logged and no buy page appears.
			startIntentSender(pendingIntent.getIntentSender(), intent, 0, 0, 0);
		} catch (IntentSender.SendIntentException e) {
			Log.e(TAG, "Error starting buy page activity", e);
		}
	}

	public void onRequestPurchaseResponse(BillingService.RequestPurchase request,
			Consts.ResponseCode responseCode) {
		Log.d(TAG, "Purchase of " + request.mProductId + ": " + responseCode);
	}

	public void onRestoreTransactionsResponse(BillingService.RestoreTransactions request,
			Consts.ResponseCode responseCode) {
		Log.d(TAG, "Restore transactions: " + responseCode);
	}
}

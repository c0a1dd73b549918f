/*
 * Routes in-app billing callbacks to one registered PurchaseObserver and grants rewards for
 * purchased products. The observer is held in a static slot set by register and cleared by
 * unregister. The support-check, buy-page and response-code callbacks are forwarded only while an
 * observer is registered, so the UI must register before those callbacks arrive. purchaseResponse
 * does not need the observer. For a PURCHASED order that has not been handled yet, it resolves
 * coins and ad-free status from the fixed product table or from application settings. It then
 * credits InAppPurchaseStore, marks the order as processed and, if a reward was granted, tracks a
 * page view.
 */
package com.talrira.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.talrira.fsadsdk.advertising.ApplicationSettings;
import com.talrira.game.InAppPurchaseStore;
import com.talrira.game.MainActivity;

public class ResponseHandler {
	private static final String TAG = "ResponseHandler";

	/**
	 * Holds at most one observer, and a later register call replaces the earlier one.
	 */
	private static PurchaseObserver sPurchaseObserver;
	
	public static synchronized void register(PurchaseObserver observer) {
        sPurchaseObserver = observer;
    }

    /**
     * Clears the slot whatever observer is passed, so unregistering an older observer also removes
     * one registered after it.
     */
    public static synchronized void unregister(PurchaseObserver observer) {
        sPurchaseObserver = null;
    }
    
    /**
     * This is called if we sent CHECK_BILLING_SUPPORTED request to Android Market. If Market
     * responded to the request with ResponseCode.RESULT_OK, then
     * supported is true. 
     * @param supported whether or not the CHECK_BILLING_SUPPORTED request succeeded.
     */
	public static void checkBillingSupportedResponse(boolean supported) {
        if (sPurchaseObserver != null) {
            sPurchaseObserver.onBillingSupported(supported);
        }
	}
	
	public static void buyPageIntentResponse(PendingIntent pendingIntent, Intent intent) {
		// With no observer the buy page is never started, and the pending intent is dropped after
		// the log line.
		if (sPurchaseObserver == null) {
            Log.d(TAG, "UI is not running");
           
        } else {
            sPurchaseObserver.startBuyPageActivity(pendingIntent, intent);
        }
	}
	
	public static void purchaseResponse(final Context context,
            final Consts.PurchaseState purchaseState, String productId, String orderId,
            long purchaseTime, String developerPayload) {
		// The test product is granted again even if its order was already processed.
		if (purchaseState == Consts.PurchaseState.PURCHASED && 
			(!InAppPurchaseStore.isOrderProcessed(context, orderId)
				|| productId.equals("android.test.purchased"))) {
			
			// Becomes true only when a table or settings reward is granted, and it decides only
			// whether tracking runs, not whether the order is marked.
			boolean processed = false;
			// The test product gets 1000 coins and ad-free here, then continues below where
			// getCoinsForId returns 0 for it, so the settings lookup also runs for
			// "iap.android.test.purchased".
			if (productId.equals("android.test.purchased")) {
				// test item, so get 1000 coins for free :)
				InAppPurchaseStore.addCoins(context, 1000);
				InAppPurchaseStore.setAdFree(context);
			}
			
			// A positive table amount always comes with ad-free, and settings are consulted only
			// when the id is not in the table.
			int coins = getCoinsForId(productId);
			if (coins > 0) {
				InAppPurchaseStore.addCoins(context, coins);
				InAppPurchaseStore.setAdFree(context);
				processed = true;
			} else {
				// Unknown products may be configured through application settings.
				String settingName = "iap." + productId;
				// Example: for product "x" with settings iap.x.coins=500 and iap.x.adfree=1, 500
				// coins are added and ad-free is set. An adfree value other than 1 leaves ad-free
				// unchanged, and a coins entry alone does not grant ad-free.
				if (ApplicationSettings.hasValue(context, settingName + ".coins")) {
					InAppPurchaseStore.addCoins(context, 
						ApplicationSettings.getValueInt(context, settingName + ".coins", 0));
					processed = true;
				}
				if (ApplicationSettings.hasValue(context, settingName + ".adfree")) {
					if (ApplicationSettings.getValueInt(context, settingName + ".adfree", 0) == 1) {
						InAppPurchaseStore.setAdFree(context);
						processed = true;
					}
				}
			}
			// Runs even when nothing was granted, so an unrecognised product's order is skipped on
			// any later callback with the same orderId, except for the test product.
			InAppPurchaseStore.markAsProcessed(context, orderId);
			if (processed) {
				// The test product without settings entries is not tracked, because its grant
				// above leaves processed false.
				MainActivity.trackPageView("/iap/purchased/" + productId);
			}
		}
	}
	
    /**
     * This is called when we receive a response code from Android Market for a RequestPurchase
     * request that we made. This is used for reporting various errors and for 
     * acknowledging that an order was sent to the server. This is NOT used 
     * for any purchase state changes.
     * @param request the original RequestPurchase request
     * @param responseCode the response code
     */
	public static void responseCodeReceived(Context context, BillingService.RequestPurchase request,
	            Consts.ResponseCode responseCode) {
		// The context parameter is not used, and the response is forwarded only to a registered
		// observer.
		if (sPurchaseObserver != null) {
			sPurchaseObserver.onRequestPurchaseResponse(request, responseCode);
		}
	}

    /**
     * This is called when we receive a response code from Android Market for a
     * RestoreTransactions request.
     * @param request the original RestoreTransactions request
     * @param responseCode the response code
     */
	public static void responseCodeReceived(Context context, BillingService.RestoreTransactions request,
			Consts.ResponseCode responseCode) {
		// Same forwarding rule as the RequestPurchase overload, with the call chosen by the
		// request's static type.
		if (sPurchaseObserver != null) {
            sPurchaseObserver.onRestoreTransactionsResponse(request, responseCode);
		}
	}

	/**
	 * Four series of product ids follow, and ids from different series can map to the same coin
	 * amount in getCoinsForId.
	 */
	private static final String PACKAGE_150000 = "com.talrira.hillclimb.adfree_150000coins";	
	private static final String PACKAGE_300000 = "com.talrira.hillclimb.adfree_300000coins";
	private static final String PACKAGE_750000 = "com.talrira.hillclimb.adfree_750000coins";
	private static final String PACKAGE_2000000 = "com.talrira.hillclimb.adfree_2000000coins";
	private static final String PACKAGE_4000000 = "com.talrira.hillclimb.adfree_4000000coins";
	private static final String PACKAGE_8000000 = "com.talrira.hillclimb.adfree_8000000coins";
	private static final String PACKAGE_20000000 = "com.talrira.hillclimb.adfree_20000000coins";

	private static final String PACKAGE_0_3 = "com.talrira.hillclimb.iap2.adfree_300000coins";
	private static final String PACKAGE_0_6 = "com.talrira.hillclimb.iap2.adfree_600000coins";
	private static final String PACKAGE_1_5 = "com.talrira.hillclimb.iap2.adfree_1500000coins";
	private static final String PACKAGE_4_0 = "com.talrira.hillclimb.iap2.adfree_4000000coins";
	private static final String PACKAGE_8_0 = "com.talrira.hillclimb.iap2.adfree_8000000coins";
	private static final String PACKAGE_16_0 = "com.talrira.hillclimb.iap2.adfree_16000000coins";
	private static final String PACKAGE_40_0 = "com.talrira.hillclimb.iap2.adfree_40000000coins";

	private static final String PACKAGE_IAP3_0_6 = "com.talrira.hillclimb.iap3.adfree_600000coins";
	private static final String PACKAGE_IAP3_1_2 = "com.talrira.hillclimb.iap3.adfree_1200000coins";
	private static final String PACKAGE_IAP3_3_0 = "com.talrira.hillclimb.iap3.adfree_3000000coins";
	private static final String PACKAGE_IAP3_8_0 = "com.talrira.hillclimb.iap3.adfree_8000000coins";
	private static final String PACKAGE_IAP3_16_0 = "com.talrira.hillclimb.iap3.adfree_16000000coins";
	private static final String PACKAGE_IAP3_32_0 = "com.talrira.hillclimb.iap3.adfree_32000000coins";
	private static final String PACKAGE_IAP3_80_0 = "com.talrira.hillclimb.iap3.adfree_80000000coins";

	private static final String PACKAGE_IAP4_1_2 = "com.talrira.hillclimb.iap4.adfree_1200000coins";
	private static final String PACKAGE_IAP4_2_4 = "com.talrira.hillclimb.iap4.adfree_2400000coins";
	private static final String PACKAGE_IAP4_6_0 = "com.talrira.hillclimb.iap4.adfree_6000000coins";
	private static final String PACKAGE_IAP4_16_0 = "com.talrira.hillclimb.iap4.adfree_16000000coins";
	private static final String PACKAGE_IAP4_32_0 = "com.talrira.hillclimb.iap4.adfree_32000000coins";
	private static final String PACKAGE_IAP4_64_0 = "com.talrira.hillclimb.iap4.adfree_64000000coins";
	private static final String PACKAGE_IAP4_160_0 = "com.talrira.hillclimb.iap4.adfree_160000000coins";

	/**
	 * Compares the id against each constant in turn with exact, case-sensitive equals. Example:
	 * "com.talrira.hillclimb.iap3.adfree_1200000coins" matches the fifth branch and yields
	 * 1200000. The largest amount, 160000000, fits in an int.
	 */
	private static int getCoinsForId(String productId) {
		if (productId.equals(PACKAGE_150000)) {
			return 150000;
		} else if (productId.equals(PACKAGE_0_3) || productId.equals(PACKAGE_300000)) {
			return 300000;			
		} else if (productId.equals(PACKAGE_0_6) || productId.equals(PACKAGE_IAP3_0_6)) {
			return 600000;
		} else if (productId.equals(PACKAGE_750000)) {
			return 750000;
		} else if (productId.equals(PACKAGE_IAP3_1_2) || productId.equals(PACKAGE_IAP4_1_2)) {
			return 1200000;
		} else if (productId.equals(PACKAGE_1_5)) {
			return 1500000;
		} else if (productId.equals(PACKAGE_2000000)) {
			return 2000000;			
		} else if (productId.equals(PACKAGE_IAP4_2_4)) {
			return 2400000;
		} else if (productId.equals(PACKAGE_IAP3_3_0)) {
			return 3000000;
		} else if (productId.equals(PACKAGE_4000000) || productId.equals(PACKAGE_4_0)) {
			return 4000000;
		} else if (productId.equals(PACKAGE_IAP4_6_0)) {
			return 6000000;
		} else if (productId.equals(PACKAGE_8000000) || productId.equals(PACKAGE_8_0)
				|| productId.equals(PACKAGE_IAP3_8_0)) {
			return 8000000;
		} else if (productId.equals(PACKAGE_16_0) || productId.equals(PACKAGE_IAP3_16_0)
				|| productId.equals(PACKAGE_IAP4_16_0)) {
			return 16000000;
		} else if (productId.equals(PACKAGE_20000000)) {
			return 20000000;
		} else if (productId.equals(PACKAGE_IAP3_32_0) || productId.equals(PACKAGE_IAP4_32_0)) {
			return 32000000;
		} else if (productId.equals(PACKAGE_40_0)) {
			return 40000000;
		} else if (productId.equals(PACKAGE_IAP4_64_0)) {
			return 64000000;
		} else if (productId.equals(PACKAGE_IAP3_80_0)) {
			return 80000000;
		} else if (productId.equals(PACKAGE_IAP4_160_0)) {
			return 160000000;
		}
		// Zero tells purchaseResponse that the id is not in the table, which sends it to the
		// settings-based fallback.
		return 0;
	}
}

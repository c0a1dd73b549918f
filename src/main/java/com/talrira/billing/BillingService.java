/*
 * Sends each billing request to MarketBillingService, turns the int it returns into a
 * Consts.ResponseCode by ordinal, and passes the result to static ResponseHandler methods. Every
 * answer is handed on synchronously, inside the call that asked for it. Order reports from Market
 * go straight to ResponseHandler.purchaseResponse with the stored context.
 */
package com.talrira.billing;

import android.content.Context;
import android.content.Intent;

import com.android.vending.billing.MarketBillingService;

/**
 * The app's side of billing: sends requests to Android Market and hands each
 * answer on to ResponseHandler.
 */
public class BillingService {
	private final Context mContext;
	private final MarketBillingService mMarket;

	public static class RequestPurchase {
		public final String mProductId;

		RequestPurchase(String productId) {
			mProductId = productId;
		}
	}

	public static class RestoreTransactions {
	}

	public BillingService(Context context) {
		mContext = context;
		mMarket = new MarketBillingService(context);
	}

	public void checkBillingSupported() {
		// Supported is true exactly when Market's int equals 0, the ordinal of RESULT_OK; any
		// other code, known or not, gives false.
		ResponseHandler.checkBillingSupportedResponse(
				mMarket.checkBillingSupported() == Consts.ResponseCode.RESULT_OK.ordinal());
	}

	public void requestPurchase(String productId) {
		// Market's int is an index into values(): 0 gives RESULT_OK and 4 gives
		// RESULT_ITEM_UNAVAILABLE. A value outside 0 to 6 throws ArrayIndexOutOfBoundsException
		// before anything is reported.
		Consts.ResponseCode responseCode = Consts.ResponseCode.values()[mMarket.requestPurchase(productId)];
		if (responseCode == Consts.ResponseCode.RESULT_OK) {
			// Only an OK answer fetches the buy page. It goes to ResponseHandler with an empty
			// fill-in Intent, ahead of the response code below.
			ResponseHandler.buyPageIntentResponse(mMarket.getBuyPage(productId), new Intent());
		}
		// Every code, OK or not, is reported with a new RequestPurchase that carries the product
		// id.
		ResponseHandler.responseCodeReceived(mContext, new RequestPurchase(productId), responseCode);
	}

	public void restoreTransactions() {
		ResponseHandler.responseCodeReceived(mContext, new RestoreTransactions(),
				Consts.ResponseCode.values()[mMarket.restoreTransactions()]);
	}

	/**
	 * Android Market reports an order's new state here.
	 */
	public void purchaseStateChanged(Consts.PurchaseState purchaseState, String productId,
			String orderId, long purchaseTime, String developerPayload) {
		ResponseHandler.purchaseResponse(mContext, purchaseState, productId, orderId,
				purchaseTime, developerPayload);
	}
}

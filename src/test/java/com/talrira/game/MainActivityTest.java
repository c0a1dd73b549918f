/*
 * Robolectric tests that drive MainActivity's BillingService against the MarketBillingService
 * stub. They check the results through the log, the started activities and SharedPreferences. The
 * stub never reports orders, so orders are fed in by calling purchaseStateChanged directly.
 * Product settings are written to the preferences that the ApplicationSettings stub reads.
 * Together the tests pin down how ResponseHandler credits coins and the ad-free flag, skips
 * repeated orders and logs page views.
 */
package com.talrira.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.talrira.billing.Consts.PurchaseState;
import com.talrira.billing.ResponseHandler;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private ActivityController<MainActivity> mController;
	private MainActivity mActivity;
	private SharedPreferences mStore;

	@Before
	public void setUp() {
		// setup runs onCreate through onResume, so each test starts with the activity registered
		// and the billing check already logged.
		mController = Robolectric.buildActivity(MainActivity.class).setup();
		mActivity = mController.get();
		// This is the same file that InAppPurchaseStore writes, read here to see what was
		// credited.
		mStore = mActivity.getSharedPreferences("InAppPurchaseStore", Context.MODE_PRIVATE);
	}

	private static List<String> logs(String tag) {
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			messages.add(item.msg);
		}
		return messages;
	}

	// A product id as ResponseHandler names it.
	private static String product(String constant) throws Exception {
		// Reads a private static field of ResponseHandler, so the tests follow its product ids
		// instead of repeating them.
		Field field = ResponseHandler.class.getDeclaredField(constant);
		field.setAccessible(true);
		return (String) field.get(null);
	}

	private void report(PurchaseState state, String productId, String orderId) {
		// Purchase time is 0 and the developer payload is null; the tests vary only the state,
		// product and order id.
		mActivity.mBillingService.purchaseStateChanged(state, productId, orderId, 0L, null);
	}

	private void setSetting(String name, int value) {
		// The ApplicationSettings stub reads product settings as ints from this file.
		mActivity.getSharedPreferences("ApplicationSettings", Context.MODE_PRIVATE)
				.edit().putInt(name, value).commit();
	}

	@Test
	public void startLearnsBillingSupportAndDestroyUnregisters() {
		assertTrue(logs("MainActivity").contains("Billing supported: true"));

		// After destroy the activity is unregistered, so the purchase answer is logged as
		// undelivered and no buy page is started.
		mController.destroy();
		mActivity.mBillingService.requestPurchase("coins");
		assertTrue(logs("ResponseHandler").contains("UI is not running"));
		assertNull(shadowOf(mActivity).getNextStartedActivity());
	}

	@Test
	public void requestPurchaseOpensBuyPageAndReportsResponse() {
		mActivity.mBillingService.requestPurchase("coins");

		// The stub's buy page is an activity PendingIntent. When it is sent through
		// startIntentSender, Robolectric records a started activity with the stub's action and
		// productId extra.
		Intent buyPage = shadowOf(mActivity).getNextStartedActivity();
		assertEquals("com.android.vending.billing.BUY_PAGE", buyPage.getAction());
		assertEquals("coins", buyPage.getStringExtra("productId"));
		assertTrue(logs("MainActivity").contains("Purchase of coins: RESULT_OK"));
	}

	@Test
	public void restoreTransactionsReportsResponse() {
		mActivity.mBillingService.restoreTransactions();
		assertTrue(logs("MainActivity").contains("Restore transactions: RESULT_OK"));
	}

	@Test
	public void coinPackIsCreditedOncePerOrder() throws Exception {
		String pack = product("PACKAGE_150000");
		report(PurchaseState.PURCHASED, pack, "order1");
		// The repeated order id is skipped: the pack's 150000 coins, the ad-free flag and the page
		// view each happen only once.
		report(PurchaseState.PURCHASED, pack, "order1");

		assertEquals(150000, mStore.getLong("coins", 0));
		assertTrue(mStore.getBoolean("adFree", false));
		assertEquals(1, Collections.frequency(logs("MainActivity"), "Page view: /iap/purchased/" + pack));
	}

	@Test
	public void testProductIsCreditedOnEveryOrderWithoutPageView() {
		report(PurchaseState.PURCHASED, "android.test.purchased", "order1");
		// The test product is credited on each report, even with the same order id. Two reports
		// give 2000 coins, and no page view is logged.
		report(PurchaseState.PURCHASED, "android.test.purchased", "order1");

		assertEquals(2000, mStore.getLong("coins", 0));
		assertTrue(mStore.getBoolean("adFree", false));
		assertFalse(logs("MainActivity").contains("Page view: /iap/purchased/android.test.purchased"));
	}

	@Test
	public void configuredProductGetsItsSettings() {
		// Settings named iap.<product id>.coins and iap.<product id>.adfree define a product. Here
		// gift gives 500 coins, and an adfree value of 1 turns on ad-free.
		setSetting("iap.gift.coins", 500);
		setSetting("iap.gift.adfree", 1);
		report(PurchaseState.PURCHASED, "gift", "order1");

		assertEquals(500, mStore.getLong("coins", 0));
		assertTrue(mStore.getBoolean("adFree", false));
		assertTrue(logs("MainActivity").contains("Page view: /iap/purchased/gift"));
	}

	@Test
	public void unconfiguredProductAndCanceledOrderGetNothing() throws Exception {
		// Gift has adfree 0 and no coins setting, so it gives nothing. A product with no settings
		// gives nothing, and a canceled order of a coin pack gives nothing either.
		setSetting("iap.gift.adfree", 0);
		report(PurchaseState.PURCHASED, "gift", "order1");
		report(PurchaseState.PURCHASED, "unknown", "order2");
		report(PurchaseState.CANCELED, product("PACKAGE_150000"), "order3");

		assertEquals(0, mStore.getLong("coins", 0));
		assertFalse(mStore.getBoolean("adFree", false));
		// The joined log text is searched, so any message containing "Page view" fails the test.
		assertFalse(logs("MainActivity").toString().contains("Page view"));
	}
}

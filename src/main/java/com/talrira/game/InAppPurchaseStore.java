/*
 * Keeps purchase results in the app-private "InAppPurchaseStore" SharedPreferences, whose file
 * name the tests also read directly. Every order id gets its own boolean key, "order." plus the
 * id. A caller can therefore skip an order already credited by checking isOrderProcessed before
 * crediting and calling markAsProcessed after. Each write uses commit, so it is stored when the
 * method returns.
 */
package com.talrira.game;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * What the player has bought: the coin total, the ad-free flag and the processed order ids.
 */
public class InAppPurchaseStore {
	private static final String PREFS_NAME = "InAppPurchaseStore";
	private static final String KEY_COINS = "coins";
	private static final String KEY_AD_FREE = "adFree";
	private static final String KEY_ORDER_PREFIX = "order.";

	private static SharedPreferences getPrefs(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static boolean isOrderProcessed(Context context, String orderId) {
		return getPrefs(context).getBoolean(KEY_ORDER_PREFIX + orderId, false);
	}

	public static void markAsProcessed(Context context, String orderId) {
		getPrefs(context).edit().putBoolean(KEY_ORDER_PREFIX + orderId, true).commit();
	}

	public static void addCoins(Context context, int coins) {
		SharedPreferences prefs = getPrefs(context);
		// Coins are a long, read and then incremented. From no entry (0), adding 150000 stores
		// 150000, and a second call with 150000 stores 300000.
		prefs.edit().putLong(KEY_COINS, prefs.getLong(KEY_COINS, 0) + coins).commit();
	}

	public static void setAdFree(Context context) {
		getPrefs(context).edit().putBoolean(KEY_AD_FREE, true).commit();
	}
}

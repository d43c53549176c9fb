// Stand-in for the in-app billing helper (IabHelper): no Google Play, no network. It answers
// UNPAID: the inventory holds no purchase and every purchase flow ends in a failed result
// ("billing unavailable"). No key, setting, date or intent can turn purchases on.
//
// Only a test can change that, through the public static hooks setOwnedForTest(sku),
// setPaidForTest(sku), setQueryFailsForTest(fails) and resetForTest(). Nothing in the app
// calls them.
//
// startSetup answers at once on the caller's thread. queryInventoryAsync and launchPurchaseFlow
// post their answer to the main looper, so under Robolectric it arrives once the main looper
// idles; after dispose() a pending answer is dropped.
package com.gallevia.animetest.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

public class IabHelper {

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    static final int RESPONSE_OK = 0;
    static final int RESPONSE_BILLING_UNAVAILABLE = 3;
    static final int RESPONSE_ERROR = 6;

    private static final Set<String> ownedForTest = new HashSet<>();
    private static final Set<String> paidForTest = new HashSet<>();
    private static boolean queryFailsForTest = false;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean disposed = false;

    public IabHelper(Context context, String base64PublicKey) {
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        if (listener != null) {
            listener.onIabSetupFinished(new IabResult(RESPONSE_OK, "Setup successful."));
        }
    }

    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
        final boolean fails = queryFailsForTest;
        final Inventory inventory = new Inventory(new HashSet<>(ownedForTest));
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (disposed || listener == null) {
                    return;
                }
                if (fails) {
                    listener.onQueryInventoryFinished(
                            new IabResult(RESPONSE_ERROR, "Could not query the inventory."), null);
                } else {
                    listener.onQueryInventoryFinished(
                            new IabResult(RESPONSE_OK, "Inventory query successful."), inventory);
                }
            }
        });
    }

    public void launchPurchaseFlow(Activity activity, final String sku, int requestCode,
            final OnIabPurchaseFinishedListener listener, String extraData) {
        final boolean paid = paidForTest.contains(sku);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (disposed || listener == null) {
                    return;
                }
                if (paid) {
                    listener.onIabPurchaseFinished(
                            new IabResult(RESPONSE_OK, "Purchase successful."), new Purchase(sku));
                } else {
                    listener.onIabPurchaseFinished(new IabResult(RESPONSE_BILLING_UNAVAILABLE,
                            "Billing is not available."), null);
                }
            }
        });
    }

    // No purchase screen is ever started, so there is no result to handle here.
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void dispose() {
        disposed = true;
    }

    // Test hook: queryInventoryAsync reports sku as purchased.
    public static void setOwnedForTest(String sku) {
        ownedForTest.add(sku);
    }

    // Test hook: launchPurchaseFlow for sku ends in success with a Purchase of sku.
    public static void setPaidForTest(String sku) {
        paidForTest.add(sku);
    }

    // Test hook: queryInventoryAsync reports a failed result and no inventory.
    public static void setQueryFailsForTest(boolean fails) {
        queryFailsForTest = fails;
    }

    // Test hook: back to the unpaid default.
    public static void resetForTest() {
        ownedForTest.clear();
        paidForTest.clear();
        queryFailsForTest = false;
    }
}

/**
 * Stand-in for RevenueCat's Purchases: a billing stand-in with no store behind it. It answers at
 * once and unpaid: no active entitlement, and a purchase fails with StoreProblemError. Its
 * catalogue holds the app's three products in EUR. Only a test's own call (the setTest... and
 * resetForTest methods) may change that.
 */
package com.revenuecat.purchases;

import android.app.Activity;
import android.util.Log;

import com.revenuecat.purchases.interfaces.ReceiveCustomerInfoCallback;
import com.revenuecat.purchases.interfaces.ReceiveOfferingsCallback;

import java.util.Arrays;
import java.util.UUID;

public final class Purchases {
    private static final Offerings OFFERINGS = new Offerings(new Offerings.Offering(Arrays.asList(
            new Package("com.scanbaby.pro1w_android", 2_990_000L),
            new Package("com.scanbaby.pro1m_android", 9_990_000L),
            new Package("com.scanbaby.pro12m_android", 29_990_000L))));
    private static final String APP_USER_ID = "anonymous-" + UUID.randomUUID();
    private static Purchases shared;
    private static boolean debugLogs;
    private static boolean entitlementActive;
    private static boolean purchasesAllowed;
    private static PurchasesErrorCode testError;

    private Purchases() {
    }

    public static void setDebugLogsEnabled(boolean enabled) {
        debugLogs = enabled;
    }

    public static Purchases configure(PurchasesConfiguration configuration) {
        shared = new Purchases();
        return shared;
    }

    public static Purchases getSharedInstance() {
        if (shared == null) {
            throw new IllegalStateException("Purchases is not configured");
        }
        return shared;
    }

    public void getOfferings(ReceiveOfferingsCallback callback) {
        if (testError != null) {
            callback.onError(error(testError));
        } else {
            log("offerings");
            callback.onReceived(OFFERINGS);
        }
    }

    public void getCustomerInfo(ReceiveCustomerInfoCallback callback) {
        answer(callback);
    }

    public void restorePurchases(ReceiveCustomerInfoCallback callback) {
        answer(callback);
    }

    /** Fails with StoreProblemError unless a test allowed purchases; then the entitlement is active. */
    public void purchasePackage(Activity activity, Package pkg, ReceiveCustomerInfoCallback callback) {
        if (testError == null && !purchasesAllowed) {
            callback.onError(error(PurchasesErrorCode.StoreProblemError));
            return;
        }
        if (testError == null) {
            entitlementActive = true;
        }
        answer(callback);
    }

    /** An anonymous id, the same for the whole run. */
    public String getAppUserID() {
        return APP_USER_ID;
    }

    /** Test only: makes the entitlement active or not. */
    public static void setTestEntitlementActive(boolean active) {
        entitlementActive = active;
    }

    /** Test only: makes every call fail with code; null ends that. */
    public static void setTestError(PurchasesErrorCode code) {
        testError = code;
    }

    /** Test only: lets purchasePackage succeed and make the entitlement active. */
    public static void setTestPurchasesAllowed(boolean allowed) {
        purchasesAllowed = allowed;
    }

    /** Test only: back to unpaid, no error, purchases failing. */
    public static void resetForTest() {
        entitlementActive = false;
        purchasesAllowed = false;
        testError = null;
    }

    private static void answer(ReceiveCustomerInfoCallback callback) {
        if (testError != null) {
            callback.onError(error(testError));
        } else {
            log("customer info, entitlement active: " + entitlementActive);
            callback.onReceived(new CustomerInfo(entitlementActive));
        }
    }

    private static PurchasesError error(PurchasesErrorCode code) {
        log("error " + code);
        return new PurchasesError(code);
    }

    private static void log(String message) {
        if (debugLogs) {
            Log.d("Purchases", message);
        }
    }
}

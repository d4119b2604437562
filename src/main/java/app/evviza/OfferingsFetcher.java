/*
 * Runs the main activity's subscription purchase. When offerings arrive, it finds the package for
 * the checked chip and buys it, passing itself as the callback. If the customer info shows any
 * active entitlement, it stops and releases the activity's player and hides the purchase panel; if
 * not, it shows a nothing-to-restore message. An error shows a no-internet message for network
 * failures and a restore error for every other code.
 */
package app.evviza;

import android.widget.Toast;

import androidx.annotation.NonNull;

import com.belsario.scanbaby.R;
import com.belsario.scanbaby.activities.MainActivity;
import com.revenuecat.purchases.CustomerInfo;
import com.revenuecat.purchases.Offerings;
import com.revenuecat.purchases.Package;
import com.revenuecat.purchases.Purchases;
import com.revenuecat.purchases.PurchasesError;
import com.revenuecat.purchases.PurchasesErrorCode;
import com.revenuecat.purchases.interfaces.ReceiveCustomerInfoCallback;
import com.revenuecat.purchases.interfaces.ReceiveOfferingsCallback;

/**
 * The purchase button's offerings callback: buys the package of the checked chip. A purchase that
 * activates an entitlement ends as a successful restore does.
 */
public final class OfferingsFetcher implements ReceiveOfferingsCallback, ReceiveCustomerInfoCallback {
    public final MainActivity activity;

    public OfferingsFetcher(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceived(@NonNull Offerings offerings) {
        // With no current offering, nothing is bought and no message appears.
        if (offerings.getCurrent() == null) return;
        // The weekly chip wins over the monthly one; with neither checked, the third SKU is used.
        String sku = activity.weeklyChip.isChecked() ? "com.scanbaby.pro1w_android"
                : activity.monthlyChip.isChecked() ? "com.scanbaby.pro1m_android" : "com.scanbaby.pro12m_android";
        // Only the first package whose product SKU equals the chosen one is bought; if none
        // matches, the method ends silently.
        for (Package item : offerings.getCurrent().getAvailablePackages()) {
            if (item.getProduct().getSku().equals(sku)) {
                Purchases.getSharedInstance().purchasePackage(activity, item, this);
                return;
            }
        }
    }

    @Override
    public void onReceived(@NonNull CustomerInfo customerInfo) {
        if (customerInfo.getEntitlements().getActive().isEmpty()) {
            Toast.makeText(activity, R.string.noPurchasesToRestore, Toast.LENGTH_LONG).show();
            return;
        }
        Toast.makeText(activity, R.string.restored, Toast.LENGTH_LONG).show();
        activity.player.stop();
        activity.player.release();
        activity.hidePurchasePanel();
    }

    @Override
    public void onError(@NonNull PurchasesError purchasesError) {
        boolean isNetworkError = purchasesError.getCode().equals(PurchasesErrorCode.NetworkError);
        Toast.makeText(activity, isNetworkError ? R.string.noInternet : R.string.restoreError, Toast.LENGTH_LONG).show();
    }
}

/** Stand-in for RevenueCat's PurchasesConfiguration; the billing stand-in needs nothing from it. */
package com.revenuecat.purchases;

import android.content.Context;

public final class PurchasesConfiguration {
    private PurchasesConfiguration() {
    }

    public static final class Builder {
        public Builder(Context context, String apiKey) {
        }

        public PurchasesConfiguration build() {
            return new PurchasesConfiguration();
        }
    }
}

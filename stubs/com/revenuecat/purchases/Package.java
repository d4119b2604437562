/** Stand-in for RevenueCat's Package: one product priced in EUR. */
package com.revenuecat.purchases;

import java.text.NumberFormat;
import java.util.Currency;

public final class Package {
    private final Product product;

    Package(String sku, long priceAmountMicros) {
        product = new Product(sku, priceAmountMicros);
    }

    public Product getProduct() {
        return product;
    }

    public static final class Product {
        private final String sku;
        private final long priceAmountMicros;

        Product(String sku, long priceAmountMicros) {
            this.sku = sku;
            this.priceAmountMicros = priceAmountMicros;
        }

        public String getSku() {
            return sku;
        }

        /** The price formatted for the default locale, e.g. "€9.99". */
        public String getPrice() {
            NumberFormat format = NumberFormat.getCurrencyInstance();
            format.setCurrency(Currency.getInstance(getPriceCurrencyCode()));
            return format.format(priceAmountMicros / 1_000_000.0);
        }

        public long getPriceAmountMicros() {
            return priceAmountMicros;
        }

        public String getPriceCurrencyCode() {
            return "EUR";
        }
    }
}

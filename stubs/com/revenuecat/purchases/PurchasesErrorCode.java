/** Stand-in for RevenueCat's PurchasesErrorCode, with the codes the app and the stand-in use. */
package com.revenuecat.purchases;

public enum PurchasesErrorCode {
    NetworkError("Error performing request."),
    StoreProblemError("There was a problem with the store.");

    final String description;

    PurchasesErrorCode(String description) {
        this.description = description;
    }
}

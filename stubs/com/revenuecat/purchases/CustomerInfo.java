/** Stand-in for RevenueCat's CustomerInfo: the entitlements active now. */
package com.revenuecat.purchases;

import java.util.Collections;
import java.util.Map;

public final class CustomerInfo {
    private final EntitlementInfos entitlements;

    CustomerInfo(boolean active) {
        entitlements = new EntitlementInfos(active
                ? Collections.singletonMap("pro", "pro") : Collections.<String, String>emptyMap());
    }

    public EntitlementInfos getEntitlements() {
        return entitlements;
    }

    public static final class EntitlementInfos {
        private final Map<String, String> active;

        EntitlementInfos(Map<String, String> active) {
            this.active = active;
        }

        /** Active entitlements by identifier. */
        public Map<String, String> getActive() {
            return active;
        }
    }
}

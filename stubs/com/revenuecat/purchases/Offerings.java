/** Stand-in for RevenueCat's Offerings: the current offering and its packages. */
package com.revenuecat.purchases;

import java.util.List;

public final class Offerings {
    private final Offering current;

    Offerings(Offering current) {
        this.current = current;
    }

    public Offering getCurrent() {
        return current;
    }

    public static final class Offering {
        private final List<Package> packages;

        Offering(List<Package> packages) {
            this.packages = packages;
        }

        public List<Package> getAvailablePackages() {
            return packages;
        }
    }
}

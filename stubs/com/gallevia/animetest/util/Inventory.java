// Stand-in for the in-app billing helper's Inventory: the SKUs owned when it was queried.
package com.gallevia.animetest.util;

import java.util.Set;

public class Inventory {
    private final Set<String> ownedSkus;

    Inventory(Set<String> ownedSkus) {
        this.ownedSkus = ownedSkus;
    }

    public boolean hasPurchase(String sku) {
        return ownedSkus.contains(sku);
    }
}

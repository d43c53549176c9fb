// Stand-in for the in-app billing helper's Purchase: just the SKU bought.
package com.gallevia.animetest.util;

public class Purchase {
    private final String sku;

    Purchase(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}

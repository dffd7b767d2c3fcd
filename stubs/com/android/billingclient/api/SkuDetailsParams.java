// Stand-in for the Play Billing library (not served; billing 4.x shape, letter names as the app calls them).
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public class SkuDetailsParams {

    private final List<String> skus;
    private final String skuType;

    private SkuDetailsParams(List<String> skus, String skuType) {
        this.skus = skus;
        this.skuType = skuType;
    }

    List<String> getSkusList() {
        return skus;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {

        private List<String> skus = new ArrayList<>();
        private String skuType;

        private Builder() {
        }

        public Builder setSkusList(List<String> skus) {
            this.skus = new ArrayList<>(skus);
            return this;
        }

        public Builder setType(String skuType) {
            this.skuType = skuType;
            return this;
        }

        /**
         * Builds without a type, where the billing library's build throws IllegalArgumentException
         * if none is set.
         */
        public SkuDetailsParams build() {
            return new SkuDetailsParams(skus, skuType);
        }
    }
}

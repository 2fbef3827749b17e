/*
 * Asset kinds with int codes 0 to 13 in declaration order. fromValue turns a code into its
 * constant and toValue returns the code.
 */
package com.zenderio.mobile.android.api.enums;

public enum AssetType {
    Unknown(0), SmallLogo(1),  MediumLogo(2), LargeLogo(3), Url(4), TerminalTheme(5), TerminalThemeLogo(6), ProductFlowLogo(7), BillStubImage(8)
    , ContentOverride(9), CatalogAd(10), AccountLookupAd(11), ProcessingPaymentAd(12), ExtralargeLogo(13);

    private final int value;

    private AssetType(int value) {
        this.value = value;
    }

    /**
     * Code 0 gives Unknown rather than an error, while codes outside 0 to 13 throw
     * IllegalArgumentException.
     */
    public static AssetType fromValue(int type) {
        for (AssetType assetType : AssetType.values()) {
            if (assetType.value == type) {
                return assetType;
            }
        }
        throw new IllegalArgumentException("Invalid AssetType: " + type);
    }

    public int toValue() {
        return this.value;
    }

}

/*
 * Product group kinds with codes 0 to 5, exposed through value().
 */
package com.zenderio.mobile.android.api.enums;

public enum ProductGroupType {
    Undefined(0), ChoiceGroup(1), BillerGroup(2), DepositGroup(3), OverageGroup(4), MerchandiseGroup(5);

    private int value;

    private ProductGroupType(int value) {
        this.value = value;
    }

    /**
     * Returns null instead of throwing for an unknown code such as 6, so callers must null-check.
     */
    public static ProductGroupType getByValue(int groupType) {
        for (ProductGroupType code : ProductGroupType.values()) {
            if (code.value == groupType) {
                return code;
            }
        }
        return null;
    }
    
    public int value(){
    	return value;
    }
    
    /**
     * Same lookup as getByValue but through the value() accessor; it also returns null when
     * nothing matches.
     */
    public static ProductGroupType fromValue(int groupType){
    	for(ProductGroupType code : ProductGroupType.values()){
    		if(code.value() == groupType)
    			return code;
    	}
    	
    	return null;
    }
}

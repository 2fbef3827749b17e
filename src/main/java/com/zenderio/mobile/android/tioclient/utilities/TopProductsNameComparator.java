/*
 * Orders top products by name using case-sensitive String.compareTo, so a null name throws
 * NullPointerException.
 */
package com.zenderio.mobile.android.tioclient.utilities;

import com.zenderio.mobile.android.api.pojo.TopProduct;

import java.util.Comparator;

public class TopProductsNameComparator implements Comparator<TopProduct>{
	@Override
	public int compare(TopProduct tp1, TopProduct tp2) {
		return tp1.getName().compareTo(tp2.getName());
	}	
}

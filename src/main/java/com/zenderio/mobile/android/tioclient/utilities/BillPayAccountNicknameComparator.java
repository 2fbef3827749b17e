/*
 * Orders bill-pay accounts by nickname using case-sensitive String.compareTo, so a null nickname
 * on either side throws NullPointerException.
 */
package com.zenderio.mobile.android.tioclient.utilities;

import com.zenderio.mobile.android.api.pojo.BillPayAccount;

import java.util.Comparator;

public class BillPayAccountNicknameComparator implements Comparator<BillPayAccount> {

	@Override
	public int compare(BillPayAccount lhs, BillPayAccount rhs) {
		return lhs.getAccountNickname().compareTo(rhs.getAccountNickname());
	}
}

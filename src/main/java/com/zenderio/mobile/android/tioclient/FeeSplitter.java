/*
 * Splits an amount by integer percentages read from a resource array, giving one result per entry;
 * splitting counts as enabled only with two or more entries.
 */
package com.zenderio.mobile.android.tioclient;

import android.content.Context;

import com.zenderio.mobile.android.tioclient.library.R;

import java.math.BigDecimal;

public class FeeSplitter {
	private final int[] values ;
	private final String[] names;

	public FeeSplitter(Context ctx) {
		values = ctx.getResources().getIntArray(R.array.split_percentage_values);
		names = ctx.getResources().getStringArray(R.array.split_percentage_names);

	}
	
	public BigDecimal[] getSplitValues(BigDecimal amount) {
		BigDecimal[] return_values = new BigDecimal[values.length];
		for (int i = 0; i < return_values.length; i++) {
			// Example: 50.00 at 25 gives 25/100 = 0.25, then 12.5000. Dividing by 100 always
			// terminates, so divide needs no rounding mode.
			return_values[i] = amount.multiply(BigDecimal.valueOf(values[i]).divide(BigDecimal.valueOf(100)));
		}

		return return_values;
	}

	public boolean isEnabled() {
		return (values.length > 1);
	}

}

/*
 * Lazily creates one shared instance that keeps the first context it is given and ignores contexts
 * passed later.
 */
package com.zenderio.mobile.android.tioclient.utilities;

import android.content.Context;
import android.text.TextUtils;

import com.zenderio.mobile.android.tioclient.library.R;

public class ConfigUtilityImpl implements ConfigUtility {
	private static ConfigUtility configUtility;
	private Context context;

	private ConfigUtilityImpl(Context context) {
		this.context = context;
	}

	public static ConfigUtility getInstance(Context context) {
		if (configUtility == null) {
			configUtility = new ConfigUtilityImpl(context);
		}
		return configUtility;
	}

	@Override
	public boolean isSingleBillerMode() {
		// Single biller mode is on when the SBM_PRODUCT_CODE string resource is non-empty.
		return !TextUtils.isEmpty(this.context.getString(R.string.SBM_PRODUCT_CODE));
	}
}

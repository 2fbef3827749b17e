/*
 * Keeps an in-memory cache of bill-pay accounts, message headers and product lookup flows, and
 * keeps it current by listening for API result broadcasts on LocalBroadcastManager. Bound clients
 * reach the single instance through LocalBinder and read the public fields or the getters.
 * Receivers are registered in onCreate and removed in onDestroy, so the cache only changes while
 * the service is alive. Changes to the account list are announced by rebroadcasting
 * ACTION_CACHE_UPDATED_INDEXED_ACCOUNTS, so screens can reload from billPayAccounts.
 */
package com.zenderio.mobile.android.tioclient.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcelable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.zenderio.mobile.android.api.enums.ApiActionTask;
import com.zenderio.mobile.android.api.enums.ApiIntentExtraKey;
import com.zenderio.mobile.android.api.enums.SourcePaymentSubTypeEnum;
import com.zenderio.mobile.android.api.pojo.BillPayAccount;
import com.zenderio.mobile.android.api.service.handler.GetMemberMessageHeadersApiServiceHandler;
import com.zenderio.mobile.android.tioclient.TioClientApplication;
import com.zenderio.mobile.android.tioclient.library.R;
import com.zenderio.mobile.android.tioclient.ui.bills.data.AllowablePaymentRange;
import com.zenderio.mobile.android.tioclient.ui.product.ProductLookupFlow;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class CacheService extends Service {

	public static final String ACTION_CACHE_UPDATED_INDEXED_ACCOUNTS = "ACTION_CACHE_UPDATED_INDEXED_ACCOUNTS";
	/**
	 * Stays null until the first message-header broadcast arrives; after that it is always an
	 * array, possibly empty.
	 */
	private GetMemberMessageHeadersApiServiceHandler.MessageHeader[] headers = null;
	
	LocalBinder mBinder = new LocalBinder();
	/**
	 * Null means no list is cached, either because none has arrived yet or because an add or
	 * verify cleared it.
	 */
	public ArrayList<BillPayAccount> billPayAccounts;
	public List<ProductLookupFlow> lookupFlows;
	/**
	 * Static and keyed by product code; getValidCardTypes reads the Intent stored under the
	 * configured product code.
	 */
	public static HashMap<String,Intent> productDetailsMap = new HashMap<String,Intent>();
	
	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();

		registerReceivers();
		// The product-details request is only made when the product code resource is non-empty.
		if (!TextUtils.isEmpty(getString(R.string.SBM_PRODUCT_CODE))) {
		    ApiIntentServiceHelpers.lookupProductDetails(this,
		            getString(R.string.SBM_PRODUCT_CODE));
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceivers();
	}
	
	public class LocalBinder extends Binder {
		public CacheService getService() {
			return CacheService.this;
		}
	}

	protected BroadcastReceiver mClearIndexBillCache = new BroadcastReceiver() {
	    @Override
	    public void onReceive(Context context, Intent intent) {
	        // A successful add or verify drops the whole cached list rather than patching it, so
	        // the next indexed-accounts result replaces it.
	        if (intent.getBooleanExtra(ApiIntentExtraKey.isSuccess.toValue(), false)) {
	            CacheService.this.billPayAccounts = null;
	        }
	    }
	};

	protected BroadcastReceiver mIndexedAccountsReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getBooleanExtra(ApiIntentExtraKey.isSuccess.toValue(), false)) {
				// The received list replaces the cache outright, and listeners are told only on
				// success.
				CacheService.this.billPayAccounts = intent.getParcelableArrayListExtra(ApiIntentExtraKey.BillPayAccounts.toString());
				Intent broad = new Intent();
				broad.setAction(ACTION_CACHE_UPDATED_INDEXED_ACCOUNTS);
				LocalBroadcastManager.getInstance(CacheService.this).sendBroadcast(broad);
			}
		}
	};

	protected BroadcastReceiver mAccountRefreshed = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context ctx, Intent intent) {
		    final BillPayAccount bpa = intent.getParcelableExtra(ApiIntentExtraKey.BillPayAccounts.toValue());
		    // Nothing happens unless the reply carries an account and a list is already cached.
		    if (bpa != null && CacheService.this.billPayAccounts != null) {
		        
		        String indexed_account = intent.getStringExtra(ApiIntentExtraKey.IndexedAccountId.toValue());
		        boolean is_success = intent.getBooleanExtra(ApiIntentExtraKey.isSuccess.toValue(), false);
		        // Both top-level accounts and their children are matched by indexed account id,
		        // and every match is updated from the same reply. Child matches keep their old
		        // nickname, while a top-level match takes whatever update copies.
		        for (BillPayAccount account : CacheService.this.billPayAccounts) {
		            for (BillPayAccount bChild : account.getChildAccounts()) {
		                if (bChild.getIndexedAccountId().equals(indexed_account) && is_success && bpa != null) {
		                    // Keep the locally set nickname across the refresh
		                    final String oldNickname = bChild.getAccountNickname();
		                    bChild.update(bpa);
		                    bChild.setAccountNickname(oldNickname);
		                }
                    }
		            
		            if (account.getIndexedAccountId().equals(indexed_account) && is_success && bpa != null) {
		                account.update(bpa);
                    }
                }
		        
		        // The update broadcast is sent whenever the reply carried an account, even if
		        // isSuccess was false and nothing changed.
		        Intent broad = new Intent();
		        broad.setAction(ACTION_CACHE_UPDATED_INDEXED_ACCOUNTS);
		        LocalBroadcastManager.getInstance(CacheService.this).sendBroadcast(broad);
		    }
		}
	};
	
	protected BroadcastReceiver mDeletedAccountReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getBooleanExtra(ApiIntentExtraKey.isSuccess.toValue(), false)
					&& CacheService.this.billPayAccounts != null) {
				String account_id = intent.getStringExtra(ApiIntentExtraKey.IndexedAccountId.toValue());
				// Only top-level accounts are searched, and only the first match is removed. For
				// example, [A, B, C] with id B removes index 1 and leaves [A, C]. The break stops
				// the loop right after the removal, so indexes that shifted are never revisited.
				for (int i = 0; i < CacheService.this.billPayAccounts.size(); i++) {
					if(CacheService.this.billPayAccounts.get(i).getIndexedAccountId().equals(account_id)) {
						CacheService.this.billPayAccounts.remove(i);
						Intent broad = new Intent();
						broad.setAction(ACTION_CACHE_UPDATED_INDEXED_ACCOUNTS);
						LocalBroadcastManager.getInstance(CacheService.this).sendBroadcast(broad);
						break;
					}
				}
			}
		}
	};

	BroadcastReceiver mMessageHeadersReceived = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// No isSuccess check is made here. A missing extra yields an empty array, and an
			// element of the wrong type throws ClassCastException, which the catch also turns into
			// an empty array.
			try {
    			Parcelable[] headers_uncast = intent.getParcelableArrayExtra(ApiIntentExtraKey.MessageHeaders.toValue());
    			if (headers_uncast == null) {
    				headers = new GetMemberMessageHeadersApiServiceHandler.MessageHeader[0];
    			} else {
        			headers = new GetMemberMessageHeadersApiServiceHandler.MessageHeader[headers_uncast.length];
        			for (int i = 0; i < headers.length; i++) {
        				headers[i] = (GetMemberMessageHeadersApiServiceHandler.MessageHeader)headers_uncast[i];
        			}
    			}
			} catch (Exception e) {
				e.printStackTrace();
				headers = new GetMemberMessageHeadersApiServiceHandler.MessageHeader[0];
			}
			
		}
	};
	
	BroadcastReceiver mProductDetailsReceived = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// This replaces lookupFlows on every product-details broadcast, with null if the extra
			// is absent.
			lookupFlows = intent.getParcelableArrayListExtra("productLookupFlows");			
		}
	};
	
	private void registerReceivers() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(ApiActionTask.GetMemberMessageHeaders.name());
		LocalBroadcastManager.getInstance(this).registerReceiver(
				mMessageHeadersReceived, filter);
				
		IntentFilter filter1 = new IntentFilter();
		filter1.addAction(ApiActionTask.GetProductDetails.name());
		LocalBroadcastManager.getInstance(this).registerReceiver(
				mProductDetailsReceived, filter1);
		
		IntentFilter filter2 = new IntentFilter();
		filter2.addAction(ApiActionTask.GetIndexedAccounts.name());
		LocalBroadcastManager.getInstance(this).registerReceiver(
				mIndexedAccountsReceiver, filter2);

		IntentFilter filter3 = new IntentFilter();
		filter3.addAction(ApiActionTask.RemoveIndexedAccount.name());
		LocalBroadcastManager.getInstance(this).registerReceiver(
				mDeletedAccountReceiver, filter3);

		IntentFilter filter4 = new IntentFilter();
		filter4.addAction(ApiActionTask.AddIndexedBillPayAccount.name());
		filter4.addAction(ApiActionTask.VerifyIdentifierExists.name());
		LocalBroadcastManager.getInstance(this).registerReceiver(
				mClearIndexBillCache, filter4);
		
		LocalBroadcastManager manager = LocalBroadcastManager.getInstance(this);
		// This receiver's action is taken from toString() of the enum, while the filters above use
		// name().
		manager.registerReceiver(mAccountRefreshed, new IntentFilter(ApiActionTask.RefreshIndexedAccount.toString()));
	}
	
	private void unregisterReceivers() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(
				mIndexedAccountsReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageHeadersReceived);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mProductDetailsReceived);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mDeletedAccountReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mAccountRefreshed);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mClearIndexBillCache);
	}

	public GetMemberMessageHeadersApiServiceHandler.MessageHeader[] getMessageHeaders() {
		return headers;
	}

	/**
	 * Builds a list of distinct payment subtypes in first-seen order. For example, ranges with
	 * subtypes X, Y, X give [X, Y]. The list is empty when no details are stored for the product
	 * code.
	 */
	public static ArrayList<SourcePaymentSubTypeEnum> getValidCardTypes() {
		ArrayList<SourcePaymentSubTypeEnum> mSourcePayments = new ArrayList<SourcePaymentSubTypeEnum>();
		Intent i = productDetailsMap.get(TioClientApplication.getInstance().getString(R.string.SBM_PRODUCT_CODE));
		if (i != null) {
			ArrayList<AllowablePaymentRange> apr = i.getParcelableArrayListExtra("allowablePaymentRanges");
			for (AllowablePaymentRange range : apr) {
				if (!mSourcePayments.contains(range.getPaymentSubType())) {
					mSourcePayments.add(range.getPaymentSubType());
				}
			}
		}
		return mSourcePayments;
	}
	
	public void deleteMessage(int id) {
		// Keeps every header without the id, whether none, one or several have it. This throws
		// if no headers have been received yet.
		GetMemberMessageHeadersApiServiceHandler.MessageHeader[] newHeaders = new GetMemberMessageHeadersApiServiceHandler.MessageHeader[headers.length];
		int pos = 0;
		for (GetMemberMessageHeadersApiServiceHandler.MessageHeader mh : headers) {
			if (mh.Id != id) {
				newHeaders[pos++] = mh;
			}
		}
		// This trims the array to the headers that were kept. For example, with three headers and
		// one match, pos ends at 2 and the result has length 2.
		headers = Arrays.copyOf(newHeaders, pos);
	}

	/**
	 * The matching header objects are changed in place, so an array already returned by
	 * getMessageHeaders shows the read flag too.
	 */
	public void readMessage(int id) {
		for (GetMemberMessageHeadersApiServiceHandler.MessageHeader mh : headers) {
			if (mh.Id == id) {
				mh.read = true;
			}
		}
	}
}

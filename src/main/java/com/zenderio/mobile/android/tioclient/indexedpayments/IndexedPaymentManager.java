/*
 * Holds the user's saved payment methods in memory for the whole process, keyed by each method's
 * index string. updateDatabase only starts a request through ApiIntentServiceHelpers, while
 * entries arrive through addCard and addBank. notifyUpdate and notifyError tell listeners through
 * a local broadcast on INDEX_PAYMENTS_UPDATED_BROADCAST carrying an isSuccess extra. The
 * initialized flag, set by markInitialized and reset by clear, lets PaymentListAdapter tell "still
 * loading" from "nothing saved".
 */
package com.zenderio.mobile.android.tioclient.indexedpayments;

import android.app.Application;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.melritor.analytics.TioAnalytics;
import com.zenderio.mobile.android.api.enums.ApiIntentExtraKey;
import com.zenderio.mobile.android.api.enums.TioApiResponseCode;
import com.zenderio.mobile.android.tioclient.indexedpayments.methods.BankAccountPaymentMethod;
import com.zenderio.mobile.android.tioclient.indexedpayments.methods.CardPaymentMethod;
import com.zenderio.mobile.android.tioclient.indexedpayments.methods.PaymentMethod;
import com.zenderio.mobile.android.tioclient.library.R;
import com.zenderio.mobile.android.tioclient.service.ApiIntentServiceHelpers;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class IndexedPaymentManager
{

	/**
	 * Success and error broadcasts share this action, and receivers separate them by the isSuccess
	 * extra.
	 */
	public static final String INDEX_PAYMENTS_UPDATED_BROADCAST = "IndexedPaymentsUpdated";

	private static IndexedPaymentManager mInstance = null;
	/**
	 * Set only by the constructor, which runs once, so the Application from the first getInstance
	 * call is kept for good.
	 */
	private static Application appContext = null;

	/**
	 * A method whose index is already present replaces the old entry, so adding the same list
	 * twice does not duplicate rows.
	 */
	private HashMap<String, PaymentMethod> mPaymentMethods;

	boolean initialized = false;


	private IndexedPaymentManager(Application ctx)
	{
		mPaymentMethods = new HashMap<String, PaymentMethod>();
		appContext = ctx;
	}

	/**
	 * Creates the instance lazily on the first call. Later calls ignore ctx.
	 */
	public static IndexedPaymentManager getInstance(Application ctx)
	{
		if (mInstance == null)
		{
			mInstance = new IndexedPaymentManager(ctx);
		}
		return mInstance;
	}

	public boolean isInitialized()
	{
		return initialized;
	}

	/**
	 * Each call builds a new adapter from a snapshot of the current methods. Changes made
	 * afterwards do not appear in that adapter.
	 */
	public PaymentListAdapter getAdapter(String ButtonTitle, boolean clickable, boolean showArrow, boolean showNonIndexedMethods)
	{
		return new PaymentListAdapter(appContext, ButtonTitle, clickable, showArrow, showNonIndexedMethods);
	}

	public void updateDatabase()
	{
		ApiIntentServiceHelpers.getIndexedPaymentMethods(appContext);
	}

	/**
	 * Parses and stores the card under its index. Listeners hear nothing until notifyUpdate is
	 * called.
	 */
	public void addCard(JSONObject object)
	{
		CardPaymentMethod mCard = new CardPaymentMethod();
		mCard.populate(object);
		addToHash(mCard);
	}

	public void addBank(JSONObject object)
	{
		BankAccountPaymentMethod mBank = new BankAccountPaymentMethod();
		mBank.populate(object);
		addToHash(mBank);
	}

	private void addToHash(PaymentMethod paymentMethod)
	{
		mPaymentMethods.put(paymentMethod.getIndex(), paymentMethod);
	}

	public void notifyUpdate()
	{
		Log.i("IndexedPaymentManager:", "Notifying an update");
		Intent intent = new Intent();
		intent.setAction(INDEX_PAYMENTS_UPDATED_BROADCAST);
		intent.putExtra(ApiIntentExtraKey.isSuccess.toValue(), true);
		LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(appContext);
		if (lbm != null)
		{
			lbm.sendBroadcast(intent);
		}

	}
	
	/**
	 * Removes the method locally, then logs an analytics event chosen by exact class, so
	 * subclasses match neither branch. It then asks the server to delete the method and broadcasts
	 * success at once, without waiting for a reply.
	 */
	public void deleteMethod(PaymentMethod method)
	{
		
		mPaymentMethods.remove(method.getIndex());
		if (method != null && method.getClass() == CardPaymentMethod.class)
		{
			TioAnalytics.instance.logEvent(appContext.getString(R.string.Flurry_ACCTMGMT_RemoveCredit));
		}
		
		else if (method != null && method.getClass() == BankAccountPaymentMethod.class)
		{
			TioAnalytics.instance.logEvent(appContext.getString(R.string.Flurry_ACCTMGMT_RemoveBank));
		}
		
		ApiIntentServiceHelpers.removeIndexedPaymentMethod(appContext, method.getIndex());
		notifyUpdate();
	}

	public void markInitialized()
	{
		initialized = true;
	}

	/**
	 * Afterwards, an adapter built with no rows shows the waiting view rather than the empty view.
	 */
	public void clear()
	{
		initialized = false;
		mPaymentMethods.clear();
	}

	/**
	 * Returns a new list in HashMap iteration order, not insertion order. Callers can change that
	 * list without touching the registry.
	 */
	public ArrayList<PaymentMethod> getMethods()
	{
		return new ArrayList<PaymentMethod>(mPaymentMethods.values());
	}

	/**
	 * Uses the same action as notifyUpdate, with isSuccess false. Only a null response adds an
	 * errorCode extra (authentication failed). A non-null response is sent with no error code.
	 */
	public void notifyError(JSONObject jsonResponse)
	{

		Intent intent = new Intent();
		intent.setAction(IndexedPaymentManager.INDEX_PAYMENTS_UPDATED_BROADCAST);
		intent.putExtra(ApiIntentExtraKey.isSuccess.toValue(), false);
		if (jsonResponse == null)
		{
			intent.putExtra(ApiIntentExtraKey.errorCode.toValue(), TioApiResponseCode.GEN_AuthenticationFailed.toValue());
		}

		LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(appContext);
		if (lbm != null)
		{
			lbm.sendBroadcast(intent);
		}

	}

	public PaymentMethod getMethodByIndex(String payment_index)
	{
		return mPaymentMethods.get(payment_index);
	}

	public class IndexedPaymentMethods
	{

	}

}

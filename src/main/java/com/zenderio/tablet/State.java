package com.zenderio.tablet;

import com.zenderio.mobile.android.api.pojo.BillPayAccount;
import com.zenderio.mobile.android.tioclient.indexedpayments.methods.PaymentMethod;

import java.io.Serializable;

/**
 * Serializable so the activity can store it in its saved-instance bundle; the fields it holds must
 * serialize too.
 */
public class State implements Serializable {

	
	/**
	 * Set once by the dashboard on first creation and carried across recreation.
	 */
	private boolean initialized = false;
	private BillPayAccount billPayAccount = null;
	private PaymentMethod paymentMethod = null;
	
	public State() {
		
	}

	public boolean isInitialized() {
		return initialized;
	}

	public void setInitialized(boolean initialized) {
		this.initialized = initialized;
	}

	public BillPayAccount getBillPayAccount() {
		return billPayAccount;
	}

	public void setBillPayAccount(BillPayAccount billPayAccount) {
		this.billPayAccount = billPayAccount;
	}

	public PaymentMethod getPaymentMethod() {
		return paymentMethod;
	}

	public void setPaymentMethod(PaymentMethod paymentMethod) {
		this.paymentMethod = paymentMethod;
	}
	
	
}

/*
 * Holds the tablet dashboard's screen state: whether setup has run, and the chosen bill account
 * and payment method, which stay null until picked. It travels through a Parcel so it survives
 * activity recreation, and writeToParcel and createFromParcel must handle the fields in the same
 * order.
 */
package com.zenderio.tablet;

import com.zenderio.mobile.android.api.pojo.BillPayAccount;
import com.zenderio.mobile.android.tioclient.indexedpayments.methods.PaymentMethod;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable so the activity can store it in its saved-instance bundle, with the Parcelable bill
 * and payment method it holds.
 */
public class State implements Parcelable {

	
	private boolean initialized = false;
	private BillPayAccount billPayAccount = null;
	private PaymentMethod paymentMethod = null;
	
	public State() {
		
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// The flag is written as 1 or 0, and any non-zero value reads back as true.
		out.writeInt(initialized ? 1 : 0);
		out.writeParcelable(billPayAccount, flags);
		out.writeParcelable(paymentMethod, flags);
	}

	public static final Parcelable.Creator<State> CREATOR = new Parcelable.Creator<State>() {
		@Override
		public State createFromParcel(Parcel in) {
			State state = new State();
			state.initialized = in.readInt() != 0;
			// Each class loader lets the parcel rebuild the stored object; a null field is written
			// and read back as null.
			state.billPayAccount = in.readParcelable(BillPayAccount.class.getClassLoader());
			state.paymentMethod = in.readParcelable(PaymentMethod.class.getClassLoader());
			return state;
		}

		@Override
		public State[] newArray(int size) {
			return new State[size];
		}
	};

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

/*
 * A payment quotation and its tax items. It is parsed from a JSON object whose "Quotation" member
 * holds "PaymentQuotationId" and an "Items" array, and each item becomes a QuotedTax. totalTax
 * sums each item's AmountCalculated, and apply shows one row per item in a layout. Only the item
 * array and the id go into the parcel. The currency formatter is rebuilt in each constructor from
 * the device's default locale.
 */
package com.zenderio.mobile.android.api.pojo;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenderio.mobile.android.tioclient.library.R;

import java.math.BigDecimal;
import java.text.NumberFormat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class represents a payment quote that contains tax items
 */
public class TaxPaymentQuote implements Parcelable {
	String PaymentQuotationId;
	public QuotedTax[] mTaxes;
	
	NumberFormat currencyFormatter;
	
	public TaxPaymentQuote(JSONObject object) throws JSONException {
		JSONObject quotation = object.getJSONObject("Quotation");
		PaymentQuotationId = quotation.getString("PaymentQuotationId");
		JSONArray items = quotation.getJSONArray("Items");
		// The array is sized to the item count so that each index lines up with its JSON element.
		mTaxes = new QuotedTax[items.length()];
		for (int i = 0 ; i < items.length() ; i++) 
			mTaxes[i] = new QuotedTax((JSONObject) items.get(i));
		currencyFormatter = NumberFormat.getCurrencyInstance();
	}
	
	private TaxPaymentQuote(QuotedTax[] taxes, String PaymentQuotationId) {
		mTaxes = taxes;
		this.PaymentQuotationId = PaymentQuotationId;
		currencyFormatter = NumberFormat.getCurrencyInstance();
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		try{
			// The items are written before the id, and createFromParcel reads them back in that
			// order. Each item is stored with its class name and its own writeToParcel output.
			dest.writeParcelableArray(mTaxes, 0);
			dest.writeString(PaymentQuotationId);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Adds up each item's AmountCalculated and returns zero when there are no items. For example,
	 * amounts 1.50 and 0.25 give 1.75.
	 */
	public BigDecimal totalTax() {
		Log.i("Calculating total tax",PaymentQuotationId+" "+(mTaxes == null ? 0 : mTaxes.length));
		BigDecimal totalRate = new BigDecimal(0);
		// A null item array is treated as no taxes rather than failing.
		if (mTaxes == null) return(totalRate);
		for (QuotedTax qt : mTaxes ) {
			totalRate = totalRate.add(qt.getAmount());
		}
		return(totalRate);
	}

	public String getPaymentQuotationId() {
		return PaymentQuotationId;
	}
	
	/**
	 * Generates a tax quote table
	 */
	public void apply(LinearLayout mTaxSection) {
		// A null layout does nothing. Otherwise its existing views are removed first, so calling
		// this again replaces the rows instead of adding more.
		if (mTaxSection != null) {
			float tax = 0f;
			mTaxSection.removeAllViews();
			for (QuotedTax qt : mTaxes) {
				LayoutInflater layoutInflater = (LayoutInflater)mTaxSection.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// Each row is inflated with no parent and then appended to the layout below. It
				// shows the renamed description and the amount in the default locale's currency
				// format.
				View v = layoutInflater.inflate(R.layout.bill_view_payment_review_tax_row,null);
				((TextView)v.findViewById(R.id.Label)).setText(qt.getDescription());
				((TextView)v.findViewById(R.id.Amount)).setText(currencyFormatter.format(qt.getAmount()));
				tax += qt.getAmount().doubleValue();
				mTaxSection.addView(v);
			}			
		}
	}
	
    public static final Parcelable.Creator<TaxPaymentQuote> CREATOR = new Parcelable.Creator<TaxPaymentQuote>() {

        @Override
        public TaxPaymentQuote createFromParcel(Parcel source) {
        	// The class loader lets each element be rebuilt through QuotedTax.CREATOR.
        	Parcelable[] mArray = source.readParcelableArray(QuotedTax.class.getClassLoader());
        	String PaymentQuotationId = source.readString();
        	// readParcelableArray returns a Parcelable[], which cannot be cast to QuotedTax[]
        	// directly, so each element is cast and copied into a new typed array.
        	QuotedTax[] TaxQuotes = new QuotedTax[mArray.length];
        	int pos = 0;
        	for(Parcelable p: mArray){
        		TaxQuotes[pos] = (QuotedTax) mArray[pos];
        		pos++;
        	}
            return new TaxPaymentQuote(TaxQuotes, PaymentQuotationId);
        }

        @Override
        public TaxPaymentQuote[] newArray(int size) {
            return new TaxPaymentQuote[size];
        }
    };
}

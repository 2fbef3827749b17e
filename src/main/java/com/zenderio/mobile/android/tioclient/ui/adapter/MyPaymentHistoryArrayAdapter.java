/*
 * Shows payment history rows with biller name, bill nickname, paid date and amount. The
 * constructor builds a date format from the settings pattern with a Canadian locale. It stores the
 * format in a static field, which every instance then uses when filling rows. getView inflates the
 * given layout only when no recycled row is passed, caches its four text views in a ViewHolder
 * tag, and fills them from the payment at that position.
 */
package com.zenderio.mobile.android.tioclient.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zenderio.mobile.android.api.pojo.MemberPayment;
import com.zenderio.mobile.android.tioclient.SettingsHelper;
import com.zenderio.mobile.android.tioclient.library.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import org.joda.time.DateTimeZone;

public class MyPaymentHistoryArrayAdapter extends ArrayAdapter<MemberPayment> {

	private final Activity paymentHistoryActivity;
	private final int resourceId;
	private final List<MemberPayment> memberPayments;

	private static class ViewHolder {
		public TextView billerNameView;
		public TextView billNicknameView;
		public TextView billPaidDateView;
		public TextView paymentAmountView;
	}

	/**
	 * Static, so each new adapter replaces the format used by every existing instance of this
	 * adapter.
	 */
	private static DateFormat billPaidDateFormat;

	public MyPaymentHistoryArrayAdapter(Activity paymentHistoryActivity,
			int resource, List<MemberPayment> memberPayments) {
		super(paymentHistoryActivity, resource, memberPayments);
		// The settings pattern is read at construction; a later change to the setting applies only
		// after a new adapter is built.
		billPaidDateFormat = new SimpleDateFormat(SettingsHelper.getDateFormat(), Locale.CANADA);
		
		this.paymentHistoryActivity = paymentHistoryActivity;
		this.memberPayments = memberPayments;
		this.resourceId = resource;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.ArrayAdapter#getView(int, android.view.View,
	 * android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;

		if (rowView == null) {
			LayoutInflater inflater = paymentHistoryActivity
					.getLayoutInflater();
			// The layout passed as resource must contain all four ids, or the holder fields are
			// null and filling them throws.
			rowView = inflater.inflate(resourceId, null);
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.billerNameView = (TextView) rowView
					.findViewById(R.id.billerName);
			viewHolder.billNicknameView = (TextView) rowView
					.findViewById(R.id.billNickname);
			viewHolder.billPaidDateView = (TextView) rowView
					.findViewById(R.id.billPaidDate);
			viewHolder.paymentAmountView = (TextView) rowView
					.findViewById(R.id.paymentAmount);
			rowView.setTag(viewHolder);
		}

		ViewHolder holder = (ViewHolder) rowView.getTag();
		MemberPayment memberPayment = memberPayments.get(position);

		// fill data
		holder.billerNameView.setText(memberPayment.getBillerName());
		holder.billNicknameView.setText(memberPayment.getBillNickname());
		// The payment date must be non-null. It is converted in the device's default time zone
		// before formatting.
		holder.billPaidDateView.setText(billPaidDateFormat.format(memberPayment.getPaymentDate().toDateTime(DateTimeZone.getDefault()).toDate()));
		// The total is shown with a "$" prepended to its string form, with no further formatting.
		holder.paymentAmountView.setText("$" + memberPayment.getPaymentTotal());

		return rowView;
	}

	/**
	 * @return the memberPayments
	 */
	public List<MemberPayment> getMemberPayments() {
		// Returns the same list passed to the constructor and used for row lookup.
		return memberPayments;
	}
}

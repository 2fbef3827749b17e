/*
 * Holds one recurring payment schedule, with its timing, amount, bill account, payment method and
 * reminder settings kept as mutable fields behind getters and setters. It crosses Android
 * component boundaries as a Parcelable, writing and reading its twelve fields in one fixed order.
 * It also works in hash-based collections, because equals and hashCode both cover all twelve
 * fields. The no-argument constructor yields a disabled one-time schedule, which a caller then
 * fills in through the setters.
 */
package com.zenderio.mobile.android.api.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenderio.mobile.android.api.enums.IntervalType;

import org.joda.time.DateTime;

public class AutoPaySchedule implements Parcelable {

	private String scheduleId;
	private IntervalType intervalType;
	private DateTime startDate;
	private DateTime endDate;
	private DateTime nextAutopayDate;
	/**
	 * The amount is held as text, so equality compares its exact characters: "10.0" and "10.00"
	 * count as different amounts here.
	 */
	private String payAmount;

	private String billAccountId;
	private String paymentMethodId;
	private String paymentMethodNickname;

	private boolean isSendEmailReminder;
	/**
	 * A double count of days; the no-argument constructor sets it to -1.0.
	 */
	private double reminderNotificationDays;
	private boolean isDisabled;

	/**
	 * Defaults are null ids, dates and amount, a OneTime interval, no email reminder, -1.0
	 * reminder days, and disabled set to true.
	 */
	public AutoPaySchedule() {
		this(null,
				IntervalType.OneTime,
				null,
				null,
				null,
				null,
				null,
				null,
				null,
				false,
				-1.0,
				true
		);
	}

	/**
	 * Stores each argument as given, with no validation; createFromParcel depends on this
	 * parameter order.
	 */
	public AutoPaySchedule(String scheduleId, IntervalType intervalType, DateTime startDate, DateTime endDate,
						   DateTime nextAutopayDate, String payAmount, String billAccountId,
						   String paymentMethodId, String paymentMethodNickname, boolean isSendEmailReminder,
						   double reminderNotificationDays, boolean isDisabled) {
		super();
		this.scheduleId = scheduleId;
		this.intervalType = intervalType;
		this.startDate = startDate;
		this.endDate = endDate;
		this.nextAutopayDate = nextAutopayDate;
		this.payAmount = payAmount;
		this.billAccountId = billAccountId;
		this.paymentMethodId = paymentMethodId;
		this.paymentMethodNickname = paymentMethodNickname;
		this.isSendEmailReminder = isSendEmailReminder;
		this.reminderNotificationDays = reminderNotificationDays;
		this.isDisabled = isDisabled;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(scheduleId);
		// Writes IntervalType's integer code; createFromParcel turns it back into a constant with
		// IntervalType.fromValue.
		dest.writeInt(intervalType.toValue());
		// Joda DateTime is Serializable, so each date goes through Java serialization.
		dest.writeSerializable(startDate);
		dest.writeSerializable(endDate);
		dest.writeSerializable(nextAutopayDate);
		dest.writeString(payAmount);
		dest.writeString(billAccountId);
		dest.writeString(paymentMethodId);
		dest.writeString(paymentMethodNickname);
		// Stores true as 1 and false as 0; createFromParcel reads the value back by comparing it
		// with 1.
		dest.writeInt(isSendEmailReminder ? 1 : 0);
		dest.writeDouble(reminderNotificationDays);
		dest.writeInt(isDisabled ? 1 : 0);
	}

	/**
	 * Android's unmarshalling hook: Parcel needs a public static field named CREATOR to rebuild
	 * instances.
	 */
	public static final Parcelable.Creator<AutoPaySchedule> CREATOR = new Parcelable.Creator<AutoPaySchedule>() {

		@Override
		public AutoPaySchedule createFromParcel(Parcel source) {
			// Java evaluates constructor arguments left to right, which keeps these reads in write
			// order; any int other than 1 reads back as false.
			return new AutoPaySchedule(
					source.readString(),
					IntervalType.fromValue(source.readInt()),
					(DateTime) source.readSerializable(),
					(DateTime) source.readSerializable(),
					(DateTime) source.readSerializable(),
					source.readString(),
					source.readString(),
					source.readString(),
					source.readString(),
					source.readInt() == 1,
					source.readDouble(),
					source.readInt() == 1
			);
		}

		@Override
		public AutoPaySchedule[] newArray(int size) {
			return new AutoPaySchedule[size];
		}
	};

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("AutoPaySchedule [scheduleId=");
		builder.append(scheduleId);
		builder.append(", intervalType=");
		builder.append(intervalType);
		builder.append(", startDate=");
		builder.append(startDate);
		builder.append(", endDate=");
		builder.append(endDate);
		builder.append(", nextAutopayDate=");
		builder.append(nextAutopayDate);
		builder.append(", payAmount=");
		builder.append(payAmount);
		builder.append(", billAccountId=");
		builder.append(billAccountId);
		builder.append(", paymentMethodId=");
		builder.append(paymentMethodId);
		builder.append(", paymentMethodNickname=");
		builder.append(paymentMethodNickname);
		builder.append(", isSendEmailReminder=");
		builder.append(isSendEmailReminder);
		builder.append(", reminderNotificationDays=");
		builder.append(reminderNotificationDays);
		builder.append(", isDisabled=");
		builder.append(isDisabled);
		builder.append("]");
		return builder.toString();
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((billAccountId == null) ? 0 : billAccountId.hashCode());
		result = prime * result
				+ ((endDate == null) ? 0 : endDate.hashCode());
		result = prime * result
				+ ((intervalType == null) ? 0 : intervalType.hashCode());
		result = prime * result + (isDisabled ? 1231 : 1237);
		result = prime * result + (isSendEmailReminder ? 1231 : 1237);
		result = prime
				* result
				+ ((nextAutopayDate == null) ? 0 : nextAutopayDate.hashCode());
		result = prime * result
				+ ((payAmount == null) ? 0 : payAmount.hashCode());
		result = prime * result
				+ ((paymentMethodId == null) ? 0 : paymentMethodId.hashCode());
		result = prime
				* result
				+ ((paymentMethodNickname == null) ? 0 : paymentMethodNickname
						.hashCode());
		long temp;
		temp = Double.doubleToLongBits(reminderNotificationDays);
		// XORs the high and low halves of the double's 64-bit pattern, which gives the same result
		// as Double.hashCode.
		result = prime * result + (int) (temp ^ (temp >>> 32));
		result = prime * result
				+ ((scheduleId == null) ? 0 : scheduleId.hashCode());
		result = prime * result
				+ ((startDate != null) ? startDate.hashCode() : 0);
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		AutoPaySchedule other = (AutoPaySchedule) obj;
		if (billAccountId == null) {
			if (other.billAccountId != null)
				return false;
		}
		else if (!billAccountId.equals(other.billAccountId))
			return false;
		if (endDate == null) {
			if (other.endDate != null)
				return false;
		}
		else if (!endDate.equals(other.endDate))
			return false;
		if (intervalType != other.intervalType)
			return false;
		if (isDisabled != other.isDisabled)
			return false;
		if (isSendEmailReminder != other.isSendEmailReminder)
			return false;
		if (nextAutopayDate == null) {
			if (other.nextAutopayDate != null)
				return false;
		}
		else if (!nextAutopayDate.equals(other.nextAutopayDate))
			return false;
		if (payAmount == null) {
			if (other.payAmount != null)
				return false;
		}
		else if (!payAmount.equals(other.payAmount))
			return false;
		if (paymentMethodId == null) {
			if (other.paymentMethodId != null)
				return false;
		}
		else if (!paymentMethodId.equals(other.paymentMethodId))
			return false;
		if (paymentMethodNickname == null) {
			if (other.paymentMethodNickname != null)
				return false;
		}
		else if (!paymentMethodNickname.equals(other.paymentMethodNickname))
			return false;
		// Comparing bit patterns makes NaN equal NaN while 0.0 and -0.0 differ, which matches how
		// hashCode treats this field.
		if (Double.doubleToLongBits(reminderNotificationDays) != Double
				.doubleToLongBits(other.reminderNotificationDays))
			return false;
		if (scheduleId == null) {
			if (other.scheduleId != null)
				return false;
		}
		else if (!scheduleId.equals(other.scheduleId))
			return false;
		if (startDate == null) {
			if (other.startDate != null)
				return false;
		}
		else if (!startDate.equals(other.startDate))
			return false;
		return true;
	}

	public String getScheduleId() {
		return scheduleId;
	}

	public void setScheduleId(String scheduleId) {
		this.scheduleId = scheduleId;
	}

	public IntervalType getIntervalType() {
		return intervalType;
	}

	/**
	 * No check is made here; a null interval type is accepted, but writeToParcel then throws
	 * NullPointerException.
	 */
	public void setIntervalType(IntervalType intervalType) {
		this.intervalType = intervalType;
	}

	public DateTime getStartDate() {
		return startDate;
	}

	public void setStartDate(DateTime startDate) {
		this.startDate = startDate;
	}

	public DateTime getEndDate() {
		return endDate;
	}

	public void setEndDate(DateTime endDate) {
		this.endDate = endDate;
	}

	public DateTime getNextAutopayDate() {
		return nextAutopayDate;
	}

	public void setNextAutopayDate(DateTime nextAutopayDate) {
		this.nextAutopayDate = nextAutopayDate;
	}

	public String getPayAmount() {
		return payAmount;
	}

	/**
	 * Stored unparsed; no format is checked, so any text, including null, is accepted.
	 */
	public void setPayAmount(String payAmount) {
		this.payAmount = payAmount;
	}

	public String getBillAccountId() {
		return billAccountId;
	}

	public void setBillAccountId(String billAccountId) {
		this.billAccountId = billAccountId;
	}

	public String getPaymentMethodId() {
		return paymentMethodId;
	}

	public void setPaymentMethodId(String paymentMethodId) {
		this.paymentMethodId = paymentMethodId;
	}

	public String getPaymentMethodNickname() {
		return paymentMethodNickname;
	}

	public void setPaymentMethodNickname(String paymentMethodNickname) {
		this.paymentMethodNickname = paymentMethodNickname;
	}

	public boolean isSendEmailReminder() {
		return isSendEmailReminder;
	}

	public void setSendEmailReminder(boolean isSendEmailReminder) {
		this.isSendEmailReminder = isSendEmailReminder;
	}

	public double getReminderNotificationDays() {
		return reminderNotificationDays;
	}

	/**
	 * Any double is accepted, including negatives such as the -1.0 default.
	 */
	public void setReminderNotificationDays(double reminderNotificationDays) {
		this.reminderNotificationDays = reminderNotificationDays;
	}

	public boolean isDisabled() {
		return isDisabled;
	}

	public void setDisabled(boolean isDisabled) {
		this.isDisabled = isDisabled;
	}
}

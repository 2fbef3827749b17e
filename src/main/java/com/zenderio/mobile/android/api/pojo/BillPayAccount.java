package com.zenderio.mobile.android.api.pojo;

import android.app.Activity;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenderio.mobile.android.api.enums.CurrencyCode;
import com.zenderio.mobile.android.api.enums.IntervalType;
import com.zenderio.mobile.android.api.enums.SourcePaymentTypeEnum;
import com.zenderio.mobile.android.tioclient.TioClientApplication;
import com.zenderio.mobile.android.tioclient.library.R;
import com.zenderio.mobile.android.tioclient.provider.ProductSummaryDatabase;
import com.zenderio.mobile.android.tioclient.service.ApiIntentServiceHelpers;
import com.zenderio.mobile.android.tioclient.ui.bills.data.PaymentRange;
import com.zenderio.mobile.android.tioclient.ui.views.ProductCodeImageView;
import com.zenderio.mobile.android.tioclient.utilities.DateTimeUtilityImpl;

import java.text.NumberFormat;
import java.util.ArrayList;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One of the member's indexed bill accounts, as the server returns it in GetIndexedAccounts and
 * RefreshIndexedAccount, with its child accounts, allowed payment ranges, enabled payment types
 * and autopay summary. It travels between screens and services as a Parcelable (never
 * Serializable).
 */
public class BillPayAccount implements Parcelable {

	private String indexedAccountId;
	private String productCode;
	/**
	 * Set on a copy when the user picks another posting type of the same product group; it is
	 * never read from the server.
	 */
	private String alternateProductCode;
	private String accountNickname;
	private String originalNickname;
	private String accountNumber;
	private String mobilePhoneNumber;
	private String billerLogoAssetPath;

	/** NaN when the server gives no amount. */
	private double totalAmountDue;
	private CurrencyCode currencyCode;
	private boolean hasAvailableBalance;
	private DateTime balanceEffectiveDate;
	private DateTime lastPaymentDate;

	private boolean autopayEnabled;
	private IntervalType autopayInterval;
	private DateTime nextAutopayDate;
	/** NaN when there is no autopay amount. */
	private double autopayAmount;

	private boolean refreshRequired;
	private boolean updated;

	private ArrayList<PaymentRange> paymentRanges = new ArrayList<PaymentRange>();
	private BillPayPresentmentDetail presentmentDetail;
	private ArrayList<BillPayAccount> childAccounts = new ArrayList<BillPayAccount>();

	private static DateTimeUtilityImpl dateTimeUtility = new DateTimeUtilityImpl();

	private BillPayAccount() {
	}

	/**
	 * Builds the account and its children from the server object. Required keys throw
	 * JSONException when missing; the nullable ones (LastPaymentDateUtc, MobilePhoneNumber,
	 * BillerLogoAssetPath, TotalAmountDue.Value and the autopay details) may be null.
	 */
	public static BillPayAccount parseBillPayAccount(JSONObject json) throws JSONException {
		BillPayAccount account = new BillPayAccount();

		account.indexedAccountId = json.getString("IndexedAccountId");
		account.productCode = json.getString("ProductCode");
		account.accountNickname = json.getString("AccountNickname");
		// Kept apart from accountNickname, which setAccountNickname can change locally, so the
		// server's nickname stays readable through getOriginalNickname.
		account.originalNickname = account.accountNickname;
		account.accountNumber = json.getString("AccountNumber");
		// A null phone number becomes an empty string, so a parsed account never returns null from
		// getMobilePhoneNumber.
		account.mobilePhoneNumber = json.isNull("MobilePhoneNumber") ? "" : json.getString("MobilePhoneNumber");

		// The server gives the path below the logo root, as in the product catalogue.
		if (!json.isNull("BillerLogoAssetPath") && !TextUtils.isEmpty(json.getString("BillerLogoAssetPath"))) {
			account.billerLogoAssetPath = TioClientApplication.getInstance().getString(R.string.BILLER_LOGO_SERVER_ROOT)
					+ "/" + json.getString("BillerLogoAssetPath");
		}

		// TotalAmountDue and its Currency are required; only its Value may be null.
		JSONObject totalAmountDue = json.getJSONObject("TotalAmountDue");
		account.currencyCode = CurrencyCode.fromValue(totalAmountDue.getInt("Currency"));
		// NaN rather than 0 keeps a zero balance apart from no amount; formatAmount turns NaN into
		// null.
		account.totalAmountDue = totalAmountDue.isNull("Value") ? Double.NaN : totalAmountDue.getDouble("Value");
		account.hasAvailableBalance = json.getBoolean("HasAvailableBalance");
		account.balanceEffectiveDate = dateTimeUtility.parseServerDateString(json.getString("BalanceEffectiveDateUtc"));
		account.lastPaymentDate = json.isNull("LastPaymentDateUtc") ? null
				: dateTimeUtility.parseServerDateString(json.getString("LastPaymentDateUtc"));

		account.autopayEnabled = json.getBoolean("IsAutopayEnabled");
		account.autopayInterval = json.isNull("AutopayIntervalType") ? null
				: IntervalType.fromValue(json.getInt("AutopayIntervalType"));
		account.nextAutopayDate = json.isNull("NextAutopayDateUtc") ? null
				: dateTimeUtility.parseServerDateString(json.getString("NextAutopayDateUtc"));
		// When AutopayAmount is present, its Value must be a number. Otherwise getDouble throws
		// and the whole account fails to parse.
		account.autopayAmount = json.isNull("AutopayAmount") ? Double.NaN
				: json.getJSONObject("AutopayAmount").getDouble("Value");

		account.refreshRequired = json.getBoolean("RefreshRequired");

		// An empty AllowablePaymentRanges array is allowed. Then getMinimumPayment gives 0 and
		// getMaximumPayment gives no limit.
		JSONArray ranges = json.getJSONArray("AllowablePaymentRanges");
		for (int i = 0; i < ranges.length(); i++) {
			account.paymentRanges.add(PaymentRange.parse(ranges.getJSONObject(i)));
		}

		account.presentmentDetail = new BillPayPresentmentDetail(json.getJSONObject("PresentmentDetail"));

		// When child bills are off, ChildAccounts is not read and the list stays empty, so
		// hasChildren is false. Each child is parsed by this same method, so its own children
		// follow the same rule.
		if (TioClientApplication.getInstance().allowChildBills()) {
			JSONArray children = json.getJSONArray("ChildAccounts");
			for (int i = 0; i < children.length(); i++) {
				account.childAccounts.add(parseBillPayAccount(children.getJSONObject(i)));
			}
		}

		return account;
	}

	/*~~~~~~~~~~~~~~~~~~~ Parcelable ~~~~~~~~~~~~~~~~~~~~~~~~~~*/

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The write order must match the read order in CREATOR field for field.
	 */
	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(indexedAccountId);
		out.writeString(productCode);
		out.writeString(alternateProductCode);
		out.writeString(accountNickname);
		out.writeString(originalNickname);
		out.writeString(accountNumber);
		out.writeString(mobilePhoneNumber);
		out.writeString(billerLogoAssetPath);

		out.writeDouble(totalAmountDue);
		out.writeInt(currencyCode.toValue());
		// Booleans travel as 1 or 0, and the reader treats only 1 as true.
		out.writeInt(hasAvailableBalance ? 1 : 0);
		// writeSerializable accepts null, so the null dates of accounts without payments or
		// autopay survive the round trip.
		out.writeSerializable(balanceEffectiveDate);
		out.writeSerializable(lastPaymentDate);

		out.writeInt(autopayEnabled ? 1 : 0);
		// IntervalType starts at 1, so 0 stands for no interval.
		out.writeInt(autopayInterval == null ? 0 : autopayInterval.toValue());
		out.writeSerializable(nextAutopayDate);
		out.writeDouble(autopayAmount);

		out.writeInt(refreshRequired ? 1 : 0);
		// The updated flag travels too, so a copy or a restored account keeps its refresh state.
		out.writeInt(updated ? 1 : 0);

		out.writeTypedList(paymentRanges);
		out.writeParcelable(presentmentDetail, flags);
		// Each child writes itself through this same method, so the whole tree travels in one
		// parcel.
		out.writeTypedList(childAccounts);
	}

	public static final Parcelable.Creator<BillPayAccount> CREATOR = new Parcelable.Creator<BillPayAccount>() {
		public BillPayAccount createFromParcel(Parcel in) {
			BillPayAccount account = new BillPayAccount();

			account.indexedAccountId = in.readString();
			account.productCode = in.readString();
			account.alternateProductCode = in.readString();
			account.accountNickname = in.readString();
			account.originalNickname = in.readString();
			account.accountNumber = in.readString();
			account.mobilePhoneNumber = in.readString();
			account.billerLogoAssetPath = in.readString();

			account.totalAmountDue = in.readDouble();
			account.currencyCode = CurrencyCode.fromValue(in.readInt());
			account.hasAvailableBalance = in.readInt() == 1;
			account.balanceEffectiveDate = (DateTime) in.readSerializable();
			account.lastPaymentDate = (DateTime) in.readSerializable();

			account.autopayEnabled = in.readInt() == 1;
			int interval = in.readInt();
			// 0 was written for a null interval and maps back to null.
			account.autopayInterval = interval == 0 ? null : IntervalType.fromValue(interval);
			account.nextAutopayDate = (DateTime) in.readSerializable();
			account.autopayAmount = in.readDouble();

			account.refreshRequired = in.readInt() == 1;
			account.updated = in.readInt() == 1;

			account.paymentRanges = in.createTypedArrayList(PaymentRange.CREATOR);
			// The class loader lets readParcelable find the CREATOR of BillPayPresentmentDetail.
			account.presentmentDetail = in.readParcelable(BillPayPresentmentDetail.class.getClassLoader());
			account.childAccounts = in.createTypedArrayList(BillPayAccount.CREATOR);

			return account;
		}

		public BillPayAccount[] newArray(int size) {
			return new BillPayAccount[size];
		}
	};

	/*~~~~~~~~~~~~~~~~~~~ Copies and refresh ~~~~~~~~~~~~~~~~~~~~~~~~~~*/

	/**
	 * A deep copy made by a Parcel round trip, so changes to the copy (such as an alternate
	 * product code) never reach this object.
	 */
	public BillPayAccount duplicate() {
		Parcel parcel = Parcel.obtain();
		try {
			writeToParcel(parcel, 0);
			// Rewinds to the start; reading from where writing stopped would find no data.
			parcel.setDataPosition(0);
			return CREATOR.createFromParcel(parcel);
		} finally {
			// Returns the parcel to the pool even when reading throws.
			parcel.recycle();
		}
	}

	/**
	 * Copies the refreshed server data into this object in place, since lists and adapters hold
	 * this same object. The locally chosen alternate product code is kept.
	 */
	public void update(BillPayAccount bpa) {
		indexedAccountId = bpa.indexedAccountId;
		productCode = bpa.productCode;
		accountNickname = bpa.accountNickname;
		originalNickname = bpa.originalNickname;
		accountNumber = bpa.accountNumber;
		mobilePhoneNumber = bpa.mobilePhoneNumber;
		billerLogoAssetPath = bpa.billerLogoAssetPath;
		totalAmountDue = bpa.totalAmountDue;
		currencyCode = bpa.currencyCode;
		hasAvailableBalance = bpa.hasAvailableBalance;
		balanceEffectiveDate = bpa.balanceEffectiveDate;
		lastPaymentDate = bpa.lastPaymentDate;
		autopayEnabled = bpa.autopayEnabled;
		autopayInterval = bpa.autopayInterval;
		nextAutopayDate = bpa.nextAutopayDate;
		autopayAmount = bpa.autopayAmount;
		refreshRequired = bpa.refreshRequired;
		// The lists and the presentment detail are shared with bpa, not copied. Later changes to
		// either object's lists show in both.
		paymentRanges = bpa.paymentRanges;
		presentmentDetail = bpa.presentmentDetail;
		childAccounts = bpa.childAccounts;
		// Marks the required refresh as arrived, so isWaitingForRefresh turns false.
		updated = true;
	}

	public boolean isRefreshRequired() {
		return refreshRequired;
	}

	public boolean isUpdated() {
		return updated;
	}

	/** True while a required refresh has not arrived yet. */
	public boolean isWaitingForRefresh() {
		return refreshRequired && !updated;
	}

	/*~~~~~~~~~~~~~~~~~~~ Child accounts ~~~~~~~~~~~~~~~~~~~~~~~~~~*/

	public ArrayList<BillPayAccount> getChildAccounts() {
		return childAccounts;
	}

	public boolean hasChildren() {
		return childAccounts.size() > 0;
	}

	/**
	 * The drill-down list of a parent: a childless copy of the parent (so that it opens as a bill
	 * of its own), then the children themselves. The list is new and may be sorted by the caller.
	 */
	public ArrayList<BillPayAccount> expand() {
		ArrayList<BillPayAccount> expanded = new ArrayList<BillPayAccount>();
		BillPayAccount parent = duplicate();
		// Only the copy loses its children; this account keeps its own list.
		parent.childAccounts = new ArrayList<BillPayAccount>();
		expanded.add(parent);
		// The children are added as the same objects, not as copies.
		expanded.addAll(childAccounts);
		return expanded;
	}

	/*~~~~~~~~~~~~~~~~~~~ Payment types and ranges ~~~~~~~~~~~~~~~~~~~~~~~~~~*/

	/**
	 * Whether the server enables this payment type for the account (matched by the type's name).
	 * Any stands for "some in-app type".
	 */
	public boolean canPayWith(SourcePaymentTypeEnum type) {
		// Any is answered by canPayInApp rather than by looking up a type named "Any".
		if (type == SourcePaymentTypeEnum.Any) {
			return canPayInApp();
		}
		// parseBillPayAccount always sets presentmentDetail, since PresentmentDetail is a required
		// key.
		return presentmentDetail.canPay(type.name());
	}

	/**
	 * False for cash-only accounts: no enabled type other than Cash.
	 */
	public boolean canPayInApp() {
		// Any and Cash are skipped, so an account that enables only Cash returns false.
		for (SourcePaymentTypeEnum type : SourcePaymentTypeEnum.values()) {
			if (type != SourcePaymentTypeEnum.Any && type != SourcePaymentTypeEnum.Cash
					&& presentmentDetail.canPay(type.name())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The smallest minimum of the ranges for this type (or for Any); 0 when no range applies.
	 */
	public double getMinimumPayment(SourcePaymentTypeEnum type) {
		// NaN marks that no applicable range has been seen yet. Example: ranges Any 5–500 and Cash
		// 10–1000 give Cash a minimum of 5 and a maximum of 1000.
		double minimum = Double.NaN;
		for (PaymentRange range : paymentRanges) {
			if (rangeApplies(range, type) && (Double.isNaN(minimum) || range.MinimumPaymentAmount < minimum)) {
				minimum = range.MinimumPaymentAmount;
			}
		}
		return Double.isNaN(minimum) ? 0 : minimum;
	}

	/**
	 * The largest maximum of the ranges for this type (or for Any); no limit when no range
	 * applies.
	 */
	public double getMaximumPayment(SourcePaymentTypeEnum type) {
		double maximum = Double.NaN;
		for (PaymentRange range : paymentRanges) {
			if (rangeApplies(range, type) && (Double.isNaN(maximum) || range.MaximumPaymentAmount > maximum)) {
				maximum = range.MaximumPaymentAmount;
			}
		}
		// Positive infinity when no range applies, so isAmountExceeded is then always false.
		return Double.isNaN(maximum) ? Double.POSITIVE_INFINITY : maximum;
	}

	public boolean isAmountInRange(SourcePaymentTypeEnum type, double amount) {
		// Both bounds are inclusive: with a minimum of 5, an amount of 5 is in range.
		return amount >= getMinimumPayment(type) && amount <= getMaximumPayment(type);
	}

	public boolean isAmountExceeded(SourcePaymentTypeEnum type, double amount) {
		return amount > getMaximumPayment(type);
	}

	private static boolean rangeApplies(PaymentRange range, SourcePaymentTypeEnum type) {
		// Ranges of type Any apply to every type, but asking for Any matches only ranges of type
		// Any.
		return range.PaymentType == type || range.PaymentType == SourcePaymentTypeEnum.Any;
	}

	/*~~~~~~~~~~~~~~~~~~~ Autopay ~~~~~~~~~~~~~~~~~~~~~~~~~~*/

	public boolean isAutopayEnabled() {
		return autopayEnabled;
	}

	/** Null when the account has no autopay schedule. */
	public IntervalType getAutopayInterval() {
		return autopayInterval;
	}

	public DateTime getNextAutopayDate() {
		return nextAutopayDate;
	}

	/** Null when there is no autopay amount. */
	public String getAutopayFormattedAmountDue() {
		return formatAmount(autopayAmount);
	}

	/**
	 * Asks the server for this account's autopay schedules; the reply is broadcast as
	 * GetSchedules.
	 */
	public void requestAutopaySchedule(Context context) {
		ApiIntentServiceHelpers.getSchedules(context, getIndexedAccountId());
	}

	/*~~~~~~~~~~~~~~~~~~~ Display ~~~~~~~~~~~~~~~~~~~~~~~~~~*/

	/**
	 * Fills the bill summary views found inside the group: billNickname, accountNumber,
	 * productName, product_code (the logo) and billAmountDue. Ids the group lacks are skipped.
	 */
	public void ApplyToViewGroup(ViewGroup group) {
		TextView nickname = (TextView) group.findViewById(R.id.billNickname);
		if (nickname != null) {
			nickname.setText(getAccountNickname());
		}

		TextView number = (TextView) group.findViewById(R.id.accountNumber);
		if (number != null) {
			number.setText(getAccountNumber());
		}

		TextView productName = (TextView) group.findViewById(R.id.productName);
		if (productName != null) {
			// The name is looked up by getProductCode, so an alternate product code changes it. It
			// is null when the code is not in the catalogue.
			productName.setText(ProductSummaryDatabase.query_product_details(this));
		}

		ProductCodeImageView logo = (ProductCodeImageView) group.findViewById(R.id.product_code);
		if (logo != null) {
			logo.setText(getProductCode());
		}

		TextView amountDue = (TextView) group.findViewById(R.id.billAmountDue);
		if (amountDue != null) {
			String formatted = getFormattedTotalAmountDue();
			// The amount is hidden both when there is no amount (NaN) and when the account reports
			// no available balance.
			if (formatted != null && hasAvailableBalance()) {
				amountDue.setText(formatted);
				amountDue.setVisibility(View.VISIBLE);
			} else {
				amountDue.setVisibility(View.GONE);
			}
		}
	}

	/** No custom bill views exist; ViewBill uses its own layout. */
	public boolean hasCustomViewBill() {
		return false;
	}

	public View getCustomViewBill(Activity activity) {
		return null;
	}

	/**
	 * Currency format of the device locale, as the payment screens use; null for NaN.
	 */
	private static String formatAmount(double amount) {
		if (Double.isNaN(amount)) {
			return null;
		}
		// Uses the currency of the device locale; the account's currencyCode is not consulted
		// here.
		return NumberFormat.getCurrencyInstance().format(amount);
	}

	/*~~~~~~~~~~~~~~~~~~~ Accessors ~~~~~~~~~~~~~~~~~~~~~~~~~~*/

	public String getIndexedAccountId() {
		return indexedAccountId;
	}

	/**
	 * The product the payment goes to: the posting type the user picked when one is set,
	 * otherwise the account's own product.
	 */
	public String getProductCode() {
		return alternateProductCode != null ? alternateProductCode : productCode;
	}

	public String getAlternateProductCode() {
		return alternateProductCode;
	}

	public void setAlternateProductCode(String alternateProductCode) {
		this.alternateProductCode = alternateProductCode;
	}

	public CurrencyCode getCurrencyCode() {
		return currencyCode;
	}

	public String getAccountNickname() {
		return accountNickname;
	}

	public void setAccountNickname(String accountNickname) {
		this.accountNickname = accountNickname;
	}

	/** The nickname as the server gave it, whatever is set locally later. */
	public String getOriginalNickname() {
		return originalNickname;
	}

	public String getAccountNumber() {
		return accountNumber;
	}

	public String getMobilePhoneNumber() {
		return mobilePhoneNumber;
	}

	/** Full logo URL, or null when the server gives no logo. */
	public String getBillerLogoAssetPath() {
		return billerLogoAssetPath;
	}

	/** NaN means no amount. */
	public double getTotalAmountDue() {
		return totalAmountDue;
	}

	/** Null when there is no amount. */
	public String getFormattedTotalAmountDue() {
		return formatAmount(totalAmountDue);
	}

	public boolean hasAvailableBalance() {
		return hasAvailableBalance;
	}

	public DateTime getBalanceEffectiveDate() {
		return balanceEffectiveDate;
	}

	/** Null when the account was never paid. */
	public DateTime getLastPaymentDate() {
		return lastPaymentDate;
	}
}

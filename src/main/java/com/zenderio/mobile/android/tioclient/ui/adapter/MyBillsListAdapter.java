/*
 * Renders the user's bill-pay accounts, each row showing product name, account number, nickname,
 * biller logo, amount due, autopay summary and, for a single child account, both balances. The
 * constructor sorts the caller's list in place and then indexes rows by that order. getView never
 * reuses convertView. The private getView(BillPayAccount) inflates a group or a normal layout,
 * then looks up every view and string resource into a ViewHolder. The public getView then fills
 * that holder. The two layouts do not share every view, so most holder views are null-checked
 * before use.
 */
package com.zenderio.mobile.android.tioclient.ui.adapter;

import android.app.Activity;
import android.telephony.PhoneNumberUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenderio.mobile.android.api.enums.IntervalType;
import com.zenderio.mobile.android.api.pojo.BillPayAccount;
import com.zenderio.mobile.android.tioclient.TioClientApplication;
import com.zenderio.mobile.android.tioclient.library.R;
import com.zenderio.mobile.android.tioclient.provider.ProductSummaryDatabase;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.Days;

import roboguice.util.Ln;

public class MyBillsListAdapter extends ArrayAdapter<BillPayAccount> {
    private final Activity context;
    private final List<BillPayAccount> customerAccounts;
    private final ImageLoader imageLoader;

    public MyBillsListAdapter(Activity context, ImageLoader imageLoader, int resource,
                              List<BillPayAccount> customerAccounts) {
        super(context, resource, customerAccounts);
        /* Make the pre-defined accounts always appear first in the list */
        Collections.sort(customerAccounts, new Comparator<BillPayAccount>() {
            @Override
            public int compare(BillPayAccount lhs, BillPayAccount rhs) {
                boolean lhsPredefined = lhs.getProductCode().equalsIgnoreCase("BTCWIRELESSTOPUP");
                boolean rhsPredefined = rhs.getProductCode().equalsIgnoreCase("BTCWIRELESSTOPUP");
                // Returns 0 for two accounts of the same kind, and Collections.sort is stable, so
                // each group keeps its input order: P1, X, P2 becomes P1, P2, X. Every product
                // code must be non-null, or equalsIgnoreCase throws.
                if (lhsPredefined == rhsPredefined)
                    return 0;
                else
                    return lhsPredefined ? -1 : 1;
            }
        });
        this.context = context;
        this.customerAccounts = customerAccounts;
        this.imageLoader = imageLoader;
    }

    /**
     * @return the customerAccounts
     */
    public List<BillPayAccount> getCustomerAccounts() {
        return customerAccounts;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.widget.ArrayAdapter#getView(int, android.view.View,
     * android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView;

        BillPayAccount customerAccount = customerAccounts.get(position);
        // The product name is looked up per row from the account.
        String productName = ProductSummaryDatabase.query_product_details(customerAccount);

        // Always inflate a fresh row, the layout depends on the account
        rowView = getView(customerAccount);

        final ViewHolder holder = (ViewHolder) rowView.getTag();
        holder.productName.setText(productName);
        holder.accountNumber.setText(customerAccount.getAccountNumber());

        // Determine the correct nickname to display.
        String billNickname = RemapChildAccountNicknames(customerAccount, customerAccount.getAccountNickname());

        // fill data
        DateTime lastPaymentDate = customerAccount.getLastPaymentDate();
        String formattedTotalAmountDue = customerAccount.getFormattedTotalAmountDue();
        boolean isAutopayEnabled = customerAccount.isAutopayEnabled();
        String autopayFormattedAmountDue = customerAccount.getAutopayFormattedAmountDue();
        DateTime nextAutopayDate = customerAccount.getNextAutopayDate();
        IntervalType autopayInterval = customerAccount.getAutopayInterval();
        String productIconAssetPath = customerAccount.getBillerLogoAssetPath();

        // With no image loader the icon keeps whatever the inflated layout shows.
        if (imageLoader != null) {
            imageLoader.displayImage(productIconAssetPath, holder.productIcon);
        }

        // Calculate the number of days difference between today's date
        // and the last payment date. If we've never paid this bill
        // before, show a negative number for the number of days.
        int daysSinceLastPayment = 0;

        // With autopay on, the last payment date is estimated from the next autopay date, not
        // taken from lastPaymentDate.
        if (isAutopayEnabled) {
            // The account is using autopay, compute the date of the last
            // autopay occurrence (based on the number of days between now and the next autopay occurrence)

            int intervalWeeks = 0;
            // Monthly and any other interval leave intervalWeeks at 0, and a null interval throws
            // here. Autopay accounts therefore need a non-null interval.
            switch (autopayInterval) {
                case Monthly:
                    break;
                case Weekly:
                    intervalWeeks = 1;
                    break;
                case TwiceMonthly:
                    intervalWeeks = 2;
                    break;
                default:
                    break;
            }

            if (nextAutopayDate != null) {
                DateTime lastAutopayDate;
                // Any non-monthly interval subtracts weeks. For intervals other than Weekly or
                // TwiceMonthly that is 0 weeks, so the last date equals the next date. Example:
                // Weekly, next autopay in 3 days gives a last date 4 days ago, so
                // daysSinceLastPayment is 4.
                if (autopayInterval != IntervalType.Monthly) {
                    lastAutopayDate = nextAutopayDate.minusWeeks(intervalWeeks);
                } else {
                    lastAutopayDate = nextAutopayDate.minusMonths(1);
                }
                // Counts whole days and is negative when the estimated last date is still in the
                // future.
                daysSinceLastPayment = Days.daysBetween(lastAutopayDate,
                        DateTime.now()).getDays();
            }
        } else {
            // A null date leaves the count at 0. A date at or before the epoch means the bill was
            // never paid and gives -1.
            if (lastPaymentDate != null) {
                if (lastPaymentDate.getMillis() > 0) {
                    daysSinceLastPayment = Days.daysBetween(lastPaymentDate,
                            DateTime.now()).getDays();
                } else {
                    daysSinceLastPayment = -1;
                }
            }
        }

        // Insert the values into the UI view.
        holder.billNickName.setText(billNickname);

        // The amount shows only for accounts without children that report an available balance and
        // have a formatted amount. All other cases hide it.
        if (holder.billAmountDue != null) {
            if (formattedTotalAmountDue != null &&
                    (customerAccount.getChildAccounts() == null || customerAccount.getChildAccounts().size() == 0) &&
                    customerAccount.hasAvailableBalance()) {
                holder.billAmountDue.setText(formattedTotalAmountDue);
                holder.billAmountDue.setVisibility(View.VISIBLE);
            } else {
                holder.billAmountDue.setVisibility(View.GONE);
            }
        }

        if (holder.billPaidStatus != null) {
            // Only payments within the last 28 days get status text. A negative count, or a null
            // lastPaymentDate even on autopay accounts, shows no status.
            if (daysSinceLastPayment <= 28) {
                if (daysSinceLastPayment < 0
                        || lastPaymentDate == null) {
                    holder.billPaidStatus.setVisibility(View.GONE);
                } else {
                    String billPaidStatusText = null;
                    // A count of 0 picks the today string and 1 the yesterday string. Other counts
                    // fill the pattern: 5 days formats the pattern with 5.
                    if (daysSinceLastPayment == 0) {
                        billPaidStatusText = holder.billPaidToday;
                    } else if (daysSinceLastPayment == 1) {
                        billPaidStatusText = holder.billPaidYesterday;
                    } else {
                        billPaidStatusText = String.format(
                                holder.billPaidDueDatePattern,
                                daysSinceLastPayment);
                    }

                    holder.billPaidStatus.setText(billPaidStatusText);
                    holder.billPaidStatus.setVisibility(View.GONE);
                }
            } else {
                holder.billPaidStatus.setVisibility(View.GONE);
            }
        }

        if (holder.autopayLayout != null) {
            if (isAutopayEnabled && nextAutopayDate != null) {
                Ln.d("auto pay formatted amount for %s is %s", billNickname, autopayFormattedAmountDue);
                holder.autopayLayout.setVisibility(View.VISIBLE);
                holder.autopayAmount.setText(autopayFormattedAmountDue);
                holder.autopayAmount.setVisibility(View.VISIBLE);
                // Whole days until the next autopay, truncated: a date 36 hours ahead gives 1.
                int daysTillNextAutopay = Days.daysBetween(DateTime.now(), nextAutopayDate).getDays();
                holder.nextAutopayPeriod.setText(String.format(holder.nextAutopayPeriodPattern, daysTillNextAutopay));
            } else {
                holder.autopayLayout.setVisibility(View.GONE);
            }
        }

        // This branch needs a non-null child list whenever account1 exists, since size() is called
        // on it directly. Each "%s" in the resource strings is replaced literally with the
        // parent's and the first child's amount.
        if (holder.account1 != null && customerAccount.getChildAccounts().size() == 1) {
            String account1_text = context.getString(R.string.parent_bill_name_balance);
            String account2_text = context.getString(R.string.child_bill_name_balance);

            holder.account1.setText(account1_text.replace("%s", customerAccount.getFormattedTotalAmountDue()));
            holder.account2.setText(account2_text.replace("%s", customerAccount.getChildAccounts().get(0).getFormattedTotalAmountDue()));
        }

        if (holder.phoneNumber != null) {
            holder.phoneNumber.setText(PhoneNumberUtils.formatNumber(customerAccount.getMobilePhoneNumber()));
        } else if (holder.phoneNumber != null) {
            holder.phoneNumber.setVisibility(View.GONE);
        }

        // Replaces the initial overlay state set from isRefreshRequired at inflation, so the
        // waiting flag decides what is shown.
        holder.loadingOverlay.setVisibility(
                customerAccount.isWaitingForRefresh() ? View.VISIBLE : View.GONE);
        return rowView;
    }

    /**
     * An account with child accounts shows its original nickname, and any other account shows the
     * nickname passed in.
     */
    private String RemapChildAccountNicknames(BillPayAccount customerAccount,
                                              String billNickname) {
        return (customerAccount.getChildAccounts() != null && customerAccount
                .getChildAccounts().size() != 0) ? customerAccount
                .getOriginalNickname() : billNickname;
    }

    /**
     * Inflates a new row on every call because the layout depends on the account. The group layout
     * is used only when the account has children and the application allows grouping; otherwise
     * the normal layout is used even for accounts with children. findViewById returns null for ids
     * the chosen layout lacks.
     */
    private View getView(BillPayAccount customerAccount) {
        View rowView;

        LayoutInflater inflater = context.getLayoutInflater();
        ViewHolder viewHolder = new ViewHolder();
        if (customerAccount.getChildAccounts() != null
                && customerAccount.getChildAccounts().size() != 0
                && TioClientApplication.getInstance().allowAccountGrouping()) {
            // This account has group/children accounts, use the group
            // account layout.
            rowView = inflater.inflate(R.layout.my_bills_list_group_row, null);
        } else {
            // This is a "normal" account, use the normal account layout
            rowView = inflater.inflate(R.layout.my_bills_list_row, null);
        }

        viewHolder.billNickName = (TextView) rowView
                .findViewById(R.id.billNickname);
        viewHolder.productIcon = (ImageView) rowView
                .findViewById(R.id.productIcon);
        viewHolder.billPaidStatus = (TextView) rowView
                .findViewById(R.id.billPaidStatus);
        viewHolder.billAmountDue = (TextView) rowView
                .findViewById(R.id.billAmountDue);
        viewHolder.account1 = (TextView) rowView
                .findViewById(R.id.account_1);
        viewHolder.account2 = (TextView) rowView
                .findViewById(R.id.account_2);
        viewHolder.phoneNumber = (TextView) rowView
                .findViewById(R.id.phone_number);
        viewHolder.productName = (TextView) rowView.findViewById(R.id.productName);
        viewHolder.accountNumber = (TextView) rowView.findViewById(R.id.accountNumber);
        viewHolder.loadingOverlay = rowView.findViewById(R.id.loading_overlay);
        viewHolder.autopayLayout = rowView.findViewById(R.id.autopay_layout);
        viewHolder.autopayAmount = (TextView) rowView.findViewById(R.id.autopay_amount);
        viewHolder.nextAutopayPeriod = (TextView) rowView.findViewById(R.id.next_autopay_period);
        viewHolder.billBadgeAutopayStr = context
                .getString(R.string.my_bills_autopay_badge);
        viewHolder.billBadgeAutopayColor = context.getResources().getColor(
                R.color.autopay_blue);
        viewHolder.billPaidToday = context
                .getString(R.string.my_bills_paid_today);
        viewHolder.billPaidYesterday = context
                .getString(R.string.my_bills_paid_yesterday);
        viewHolder.billPaidDueDatePattern = context
                .getString(R.string.my_bills_paid_date_pattern);
        viewHolder.nextAutopayPeriodPattern = context.getString(R.string.next_autopay_period_pattern);
        // Initial overlay state; getView overwrites it right after from isWaitingForRefresh.
        viewHolder.loadingOverlay.setVisibility(
                customerAccount.isRefreshRequired() ? View.VISIBLE : View.GONE);

        rowView.setTag(viewHolder);

        return rowView;
    }

    /**
     * Holds the row's views, null where the layout lacks them, plus resource strings and a color
     * resolved once per inflated row.
     */
    private static class ViewHolder {
        public TextView billNickName;
        public TextView productName;
        public TextView accountNumber;
        public ImageView productIcon;
        public TextView billPaidStatus;
        public String billPaidDueDatePattern;
        public View loadingOverlay;
        public String billBadgeAutopayStr;
        public int billBadgeAutopayColor;
        public String billPaidToday;
        public String billPaidYesterday;
        public TextView billAmountDue;
        public TextView autopayAmount;
        public TextView nextAutopayPeriod;
        public String nextAutopayPeriodPattern;
        public View autopayLayout;
        public TextView account1;
        public TextView account2;
        public TextView phoneNumber;
    }
}

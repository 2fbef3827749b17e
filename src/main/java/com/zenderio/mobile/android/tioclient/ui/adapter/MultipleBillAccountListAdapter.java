/*
 * Shows bill-pay customer accounts in a list with one row per distinct account number. The
 * constructor first collapses the incoming list by account number into its own list. It then
 * clears the adapter and adds the distinct accounts back, so the adapter's items and the list
 * returned by getCustomerAccounts hold the same accounts. getView reads from that list, inflates
 * the row layout only when no recycled view is given, and caches the two text views in a
 * ViewHolder tag.
 */
package com.zenderio.mobile.android.tioclient.ui.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zenderio.mobile.android.api.pojo.InquireBillPayCustomerAccount;
import com.zenderio.mobile.android.tioclient.library.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MultipleBillAccountListAdapter extends
        ArrayAdapter<InquireBillPayCustomerAccount> {
    private final Activity context;
    /**
     * Distinct accounts, filled once by removeDuplicates; getView indexes into this list by
     * position.
     */
    private final ArrayList<InquireBillPayCustomerAccount> customerAccounts = new ArrayList<InquireBillPayCustomerAccount>();
    private final List<InquireBillPayCustomerAccount> customerAccountsIn;

    public MultipleBillAccountListAdapter(Activity context, int resource,
                                          List<InquireBillPayCustomerAccount> customerAccounts) {
        super(context, resource, customerAccounts);
        this.context = context;
        this.customerAccountsIn = customerAccounts;

        // ArrayAdapter keeps the passed list as its backing list, so the duplicates must be read
        // out before clear() empties that same list.
        removeDuplicates();
        clear();
        for (InquireBillPayCustomerAccount bpca : this.customerAccounts) {
            add(bpca);
        }
    }

    /**
     * When account numbers repeat, the later account wins: with numbers A, B, A the map keeps B
     * and the second A. The output follows HashMap key order, not input order. A null account
     * number is kept as one entry.
     */
    private void removeDuplicates() {
        // Eliminate any duplicate account numbers.
        HashMap<String, InquireBillPayCustomerAccount> accountsByNumber = new HashMap<>();
        for (InquireBillPayCustomerAccount bpca : this.customerAccountsIn) {
            accountsByNumber.put(bpca.getCustomerAccountNumber(), bpca);
        }
        for (String key : accountsByNumber.keySet()) {
            this.customerAccounts.add(accountsByNumber.get(key));
        }
    }

    public List<InquireBillPayCustomerAccount> getCustomerAccounts() {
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
        View rowView = convertView;

        // reuse views
        if (rowView == null) {
            // The row layout must contain the accountNumber and customerName ids, or the holder
            // fields are null and filling them fails.
            LayoutInflater inflater = context.getLayoutInflater();
            rowView = inflater.inflate(R.layout.add_bill_account_selector_row, null);

            ViewHolder viewHolder = new ViewHolder();
            viewHolder.accountNumberTextView = (TextView) rowView.findViewById(R.id.accountNumber);
            viewHolder.customerNameTextView = (TextView) rowView.findViewById(R.id.customerName);
            rowView.setTag(viewHolder);
        }

        // fill data
        final ViewHolder holder = (ViewHolder) rowView.getTag();

        // Get the current account in this position
        InquireBillPayCustomerAccount customerAccount = customerAccounts.get(position);
        String customerAccountNumber = customerAccount.getCustomerAccountNumber();
        String customerName = customerAccount.getCustomerFullName();

        holder.accountNumberTextView.setText(customerAccountNumber);
        // Both a null and an empty name hide the name view, which leaves only the account number.
        if (TextUtils.isEmpty(customerName)) {
            holder.customerNameTextView.setVisibility(View.GONE);
        } else {
            // A recycled row may have had its name hidden, so it is shown again here.
            holder.customerNameTextView.setText(customerName);
            holder.customerNameTextView.setVisibility(View.VISIBLE);
        }

        return rowView;
    }

    /**
     * Caches the two text views so a recycled row skips findViewById; it is stored as the row's
     * tag.
     */
    static class ViewHolder {
        public TextView accountNumberTextView;
        public TextView customerNameTextView;
    }
}

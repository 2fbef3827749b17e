/*
 * Shows a snapshot of the saved payment methods, taken from IndexedPaymentManager when the adapter
 * is built, optionally followed by placeholder rows for paying with a new card or bank account.
 * getItemViewType picks one of three row kinds. An empty list gives one row that shows an empty or
 * waiting view, depending on whether the manager has finished loading. PlaceholderPaymentMethod
 * entries use the "pay with" template, and all other methods use the entry layout. getView
 * inflates a fresh row each time, and the adapter keeps no observers, so showing changed data
 * means building a new adapter.
 */
package com.zenderio.mobile.android.tioclient.indexedpayments;

import android.app.Application;
import android.app.Service;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.zenderio.mobile.android.api.pojo.BillPayAccount;
import com.zenderio.mobile.android.tioclient.TioClientApplication;
import com.zenderio.mobile.android.tioclient.indexedpayments.methods.PaymentMethod;
import com.zenderio.mobile.android.tioclient.indexedpayments.methods.PlaceholderPaymentMethod;
import com.zenderio.mobile.android.tioclient.library.R;
import com.zenderio.mobile.android.tioclient.ui.views.AllowableCards;
import com.zenderio.mobile.android.tioclient.ui.views.FinancialIconView;

import java.util.ArrayList;

public final class PaymentListAdapter implements ListAdapter
{
	/**
	 * These are view type ids. getViewTypeCount returns 3, so each id must stay in the range 0 to
	 * 2.
	 */
	private static final int TYPE_NO_METHOD = 0;
	private static final int TYPE_NORMAL_METHOD = 1;
	private static final int TYPE_NON_INDEXED = 2;

	LayoutInflater mInflator;
	IndexedPaymentManager mPaymentManager;
	private ArrayList<PaymentMethod> mPaymentMethods;
	private String mButtonTitle;

	/**
	 * When true, rows for saved methods show their arrow icon.
	 */
	private boolean showArrow = false;
	private final boolean clickable;
	
	/**
	 * Optional. Once set, rows whose source payment type this account cannot accept are drawn with
	 * a light grey background.
	 */
	private BillPayAccount billPayAccount;
	

	public interface PaymentMethodClicked
	{
		public void onClick(PaymentMethod method);
	}

	public PaymentListAdapter(Application appContext, String buttonTitle, boolean clickable, boolean showArrow, boolean showNonIndexedMethods)
	{

		mInflator = (LayoutInflater) appContext.getSystemService(Service.LAYOUT_INFLATER_SERVICE);
		mPaymentManager = IndexedPaymentManager.getInstance(appContext);
		// getMethods returns a new list, so the placeholders appended below never reach the
		// manager's registry.
		mPaymentMethods = mPaymentManager.getMethods();
		mButtonTitle = buttonTitle;
		this.showArrow = showArrow;
		this.clickable = clickable;

		if (showNonIndexedMethods)
		{
			// spacer row between saved methods and the "new method" entries
			if (mPaymentMethods.size() != 0)
			{
				// For example, two saved methods A and B become [A, B, FILLER, NonIndexedCard,
				// NonIndexedBank] when banks are allowed. With none saved, the filler is skipped,
				// giving [NonIndexedCard] or [NonIndexedCard, NonIndexedBank].
				mPaymentMethods.add(mPaymentMethods.size(), new PlaceholderPaymentMethod("FILLER", ""));
			}
			mPaymentMethods.add(mPaymentMethods.size(), new PlaceholderPaymentMethod("NonIndexedCard", "New Credit Card"));
			if(TioClientApplication.getInstance().allowBank()){
				mPaymentMethods.add(mPaymentMethods.size(), new PlaceholderPaymentMethod("NonIndexedBank", "New Bank Account"));
			}
		}

	}

	@Override
	public int getCount()
	{
		// An empty list still reports one row, whose item is null, so getView can draw the empty
		// or waiting view. When placeholders are enabled the list is never empty.
		return (mPaymentMethods.size() == 0 ? 1 : mPaymentMethods.size());
	}

	@Override
	public Object getItem(int pos)
	{

		return (mPaymentMethods.size() == 0 ? null : mPaymentMethods.toArray()[pos]);
	}

	@Override
	public long getItemId(int pos)
	{
		return pos;
	}

	@Override
	public int getItemViewType(int position)
	{

		// The placeholder test compares exact classes, so a subclass of PlaceholderPaymentMethod
		// would be drawn as a normal method.
		return (mPaymentMethods.size() == 0 ? TYPE_NO_METHOD : mPaymentMethods.get(position).getClass() == PlaceholderPaymentMethod.class ? TYPE_NON_INDEXED
				: TYPE_NORMAL_METHOD);
	}

	@Override
	public int getViewTypeCount()
	{
		return 3;
	}

	@Override
	public View getView(int pos, View recycle_view, ViewGroup parent)
	{
		View view;
		ViewGroup nonIndexedView;
		PaymentMethod method = (PaymentMethod) getItem(pos);

		if (getItemViewType(pos) == TYPE_NON_INDEXED)
		{			
			nonIndexedView = (ViewGroup) getNonIndexedView(parent);
			view = nonIndexedView;
			TextView label = ((TextView) nonIndexedView.findViewById(R.id.label));
			// Placeholders are matched by nickname, ignoring case. Any other placeholder, such as
			// FILLER, falls through to the blank spacer below.
			if (method.GetNickName().equalsIgnoreCase("NonIndexedCard"))
			{
				((AllowableCards) nonIndexedView.findViewById(R.id.allowedCards)).setVisibility(View.GONE);
				label.setText(R.string.pay_with_credit_card);
				((ImageView) nonIndexedView.findViewById(R.id.arrow)).setImageResource(R.drawable.credit_card);
			}
			else if(method.GetNickName().equalsIgnoreCase("NonIndexedBank")){
				((AllowableCards) nonIndexedView.findViewById(R.id.allowedCards)).setVisibility(View.GONE);
				label.setText(R.string.pay_with_bank_account);
				((ImageView) nonIndexedView.findViewById(R.id.arrow)).setImageResource(R.drawable.bank);
			}
			else
			{
				((AllowableCards) nonIndexedView.findViewById(R.id.allowedCards)).setVisibility(View.GONE);
				label.setText(" ");
				nonIndexedView.findViewById(R.id.arrow).setVisibility(View.GONE);
				// Shrinks the spacer row to a height of 10 pixels with no arrow.
				AbsListView.LayoutParams lp = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, 10);
				nonIndexedView.setLayoutParams(lp);
			}
		}

		else if (method == null)
		{

			// A null method occurs only on the single row of an empty list. The manager's
			// initialized flag decides between "nothing saved" and "still loading".
			if (mPaymentManager.isInitialized())
			{
				view = getEmptyView(parent);
			}
			else
			{
				view = getWaitingView(parent);
			}
		}
		else
		{
			// A new row is inflated on every call, and recycle_view is never reused.
			view = mInflator.inflate(R.layout.payment_method_list_entry, null);
			populateView((ViewGroup) view, method);
		}
		return view;
	}

	private View getEmptyView(ViewGroup parent)
	{
		View v = mInflator.inflate(R.layout.payment_list_empty, null);
		matchListHeight(parent, v);
		return v;
	}

	private View getWaitingView(ViewGroup parent)
	{
		return mInflator.inflate(R.layout.payment_list_uninitialized, null);
	}

	private View getNonIndexedView(ViewGroup parent)
	{
		return mInflator.inflate(R.layout.pay_with_template, null);
	}

	private void matchListHeight(ViewGroup parent, View v)
	{
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// The empty view is sized to the list's current height. Before the list is laid out,
		// getHeight returns 0.
		lp.height = parent.getHeight();
		v.setLayoutParams(lp);
	}

	private void populateView(ViewGroup v, PaymentMethod method)
	{
		((TextView) v.findViewById(R.id.nickname)).setText(method.GetNickName());
		((TextView) v.findViewById(R.id.account_number)).setText(method.GetPrintableAccountNumber());
		v.setTag(method);

		String data1 = method.GetData1();
		String data2 = method.GetData2();

		// The data1 and data2 views are hidden when the method returns null for them.
		if (data1 != null)
		{
			((FinancialIconView) v.findViewById(R.id.data1)).setText(data1);
		}
		else
		{
			((FinancialIconView) v.findViewById(R.id.data1)).setVisibility(View.GONE);
		}

		if (data2 != null)
		{
			((TextView) v.findViewById(R.id.data2)).setText(data2);
		}
		else
		{
			((TextView) v.findViewById(R.id.data2)).setVisibility(View.GONE);
		}
		((TextView) v.findViewById(R.id.data2)).setText(method.GetType());
		
		// Rows are only greyed. isEnabled does not consult the account, so they stay clickable.
		if (billPayAccount != null && !billPayAccount.canPayWith(method.getSourcePaymentType())){
			v.setBackgroundColor(Color.LTGRAY);
		}
		
		if (showArrow)
		{
			v.findViewById(R.id.arrow).setVisibility(View.VISIBLE);
		}
		else
		{
			v.findViewById(R.id.arrow).setVisibility(View.GONE);
		}
	}

	@Override
	public boolean hasStableIds()
	{
		return false;
	}

	@Override
	public boolean isEmpty()
	{
		// Always false, so the list never swaps in its own empty view. The empty state is drawn by
		// getView instead.
		return false;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer)
	{
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer)
	{
	}

	@Override
	public boolean areAllItemsEnabled()
	{
		// Returning false makes the list ask isEnabled for each row.
		return false;
	}

	@Override
	public boolean isEnabled(int pos)
	{
		PaymentMethod method = (PaymentMethod) getItem(pos);
		// A row is enabled only if it has a method, it is not the FILLER spacer, and the adapter
		// was built clickable. So the new-card and new-bank rows can be enabled, but the empty or
		// waiting row never is.
		return (method != null && (method.getClass() != PlaceholderPaymentMethod.class || !method.GetNickName().equalsIgnoreCase("filler")) && clickable);
	}

	/**
	 * Affects only rows drawn after this call, since no observers are notified.
	 */
	public void setAccount(BillPayAccount account) {
		billPayAccount = account;
	}

}

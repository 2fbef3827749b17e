/*
 * Shows the bill accounts held in the local CacheService as a list and reports the account the
 * user taps. The list is filled once the service connection arrives and again whenever the host
 * forwards a cache-updated broadcast. A tap puts the account nickname in the selection label,
 * keeps the account as that label's tag, and passes it to the BillSelected handler that the host
 * registers.
 */
package com.zenderio.tablet.fragments;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.inject.Inject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenderio.mobile.android.api.pojo.BillPayAccount;
import com.zenderio.mobile.android.tioclient.library.R;
import com.zenderio.mobile.android.tioclient.service.CacheService;
import com.zenderio.mobile.android.tioclient.ui.adapter.MyBillsListAdapter;

public class MyBillsFragment extends BaseFragment {

	ViewGroup main;
	ViewHolder viewHolder;
	/**
	 * This is null until the connection is made and again after it drops, which is why
	 * bindDefaultAdapter checks it before use.
	 */
	CacheService mCacheService;

	private BillSelected billSelectedHandler;

	@Inject ImageLoader imageLoader;
	
	private ServiceConnection mCacheServiceConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			mCacheService = ((CacheService.LocalBinder)service).getService();
			// After recreation no fetch is made: the list is shown from the cache.
			bindDefaultAdapter();
		}

		public void onServiceDisconnected(ComponentName className) {
			mCacheService = null;
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Flag 0 binds without creating the service, so the connection callback arrives only once
		// CacheService is running.
		getActivity().bindService(new Intent(getActivity(), CacheService.class), mCacheServiceConnection, 0);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the binding made in onCreate together with the fragment.
		getActivity().unbindService(mCacheServiceConnection);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ViewGroup v = (ViewGroup)super.onCreateView(inflater, container, savedInstanceState);
		main = (ViewGroup)v.findViewById(R.id.main_section);
		main.addView(inflater.inflate(R.layout.my_bills_fragment, null));
		// The holder is built after the layout is added to main, because its constructor looks up
		// the list and the label inside main.
		viewHolder = new ViewHolder();
		return v;
	}

	@Override
	public void receiveBroadcast(Context context, Intent intent) {

		// The host forwards every API task broadcast to every fragment; this one acts only on the
		// bill-cache update.
		if(intent.getAction().equals(CacheService.ACTION_CACHE_UPDATED_INDEXED_ACCOUNTS)) {
			bindDefaultAdapter();
		}

	}
	
	private void bindDefaultAdapter() {
		// Nothing happens until both the service and its account list exist; an empty list still
		// gets an adapter and shows no rows.
		if(mCacheService != null && mCacheService.billPayAccounts != null ) {
			
			if(mCacheService.billPayAccounts.size() == 0) {
			}
			
			// A new adapter is built on each call, so every cache update replaces the list
			// contents.
			final MyBillsListAdapter adapter =  new MyBillsListAdapter(getActivity(), imageLoader, R.layout.my_bills_list_row, mCacheService.billPayAccounts);
			viewHolder.myBillsList.setAdapter(adapter);
			viewHolder.myBillsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> listview, View row,
						int pos, long id) {

					// This reads from the adapter captured when the listener was set, so the
					// tapped row matches the list shown.
					final BillPayAccount bpa = (BillPayAccount) adapter.getItem(pos);

					viewHolder.selection.setText(bpa.getAccountNickname());
					viewHolder.selection.setTag(bpa);

					// The selection still shows locally when no handler has been set.
					if(billSelectedHandler != null ) {
						billSelectedHandler.BillSelected(bpa);	
					}
				}
			});			
		}
	}

	class ViewHolder {
		ListView myBillsList;
		TextView selection;

		public ViewHolder() {
			myBillsList = (ListView) main.findViewById(R.id.my_bills_list);
			selection = (TextView) main.findViewById(R.id.selection);
		}


	}

	public BillSelected getBillSelectedHandler() {
		return billSelectedHandler;
	}

	public void setBillSelectedHandler(BillSelected billSelectedHandler) {
		this.billSelectedHandler = billSelectedHandler;
	}

	public interface BillSelected {
		public void BillSelected(final BillPayAccount bpa);
	}
}

/*
 * Lists the member's message headers and lets the user open a message with a click or delete it
 * with a long click. onCreate requests fresh headers and binds CacheService. Both the service
 * connection, with cached headers, and the GetMemberMessageHeaders broadcast receiver, with
 * fetched headers, pass their arrays to populateMessages. That method shows a progress dialog for
 * null, an empty view for a zero-length array, or otherwise a new adapter with click handlers.
 * Opening a message marks it read, and deleting one removes it from the adapter; both are
 * persisted through DeletedMessages together with the cache service. The receiver is active from
 * onStart to onStop, and the service is bound from onCreate to onDestroy.
 */
package com.zenderio.mobile.android.tioclient.ui.messages;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcelable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ViewFlipper;

import com.google.inject.Inject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenderio.mobile.android.api.enums.ApiActionTask;
import com.zenderio.mobile.android.api.enums.ApiIntentExtraKey;
import com.zenderio.mobile.android.api.service.handler.GetMemberMessageHeadersApiServiceHandler;
import com.zenderio.mobile.android.tioclient.ManagedAlertDialogActivity;
import com.zenderio.mobile.android.tioclient.library.R;
import com.zenderio.mobile.android.tioclient.service.ApiIntentServiceHelpers;
import com.zenderio.mobile.android.tioclient.service.CacheService;

/**
 * A list of messages 
 *
 */
public class MessagesActivity extends ManagedAlertDialogActivity {
  /**
   * Rebuilt on every non-empty populateMessages call; the click handlers use it to refresh or
   * remove rows.
   */
  private MessageHeaderAdapter adapter;
  /**
   * Becomes true once a non-empty list has been shown.
   */
  boolean hasMessages = false;
  ListView messagesList;
  @Inject
  ImageLoader loader;
  /**
   * Null until onServiceConnected runs and again after the service disconnects; it is passed to
   * DeletedMessages for read and delete.
   */
  protected CacheService mCacheService;
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);  // Be sure to call the parent class
    setContentView(R.layout.messages);  // Load the XML layout
    
    // Request the message headers
    ApiIntentServiceHelpers.getMemberMessageHeaders(this);
    
    // Bind to the cache service
    Intent service = new Intent(this, CacheService.class);
    // BIND_AUTO_CREATE creates the service if needed, and the connection callback then fills the
    // list from its cached headers.
    bindService(service, mCacheServiceConnection, Context.BIND_AUTO_CREATE);
    
    messagesList = (ListView) findViewById(R.id.messages_list);
  }
  
  @Override
  public void onResume() { 
    super.onResume();
    
  }
  
  @Override
  public void onDestroy() {
    super.onDestroy();
    
    unbindService(mCacheServiceConnection);
  }
  
  /**
   * Holds the array most recently delivered by the header broadcast.
   */
  GetMemberMessageHeadersApiServiceHandler.MessageHeader[] headers = null;
  
  @Override
  public void onStart() {
    super.onStart();
    IntentFilter filter = new IntentFilter();
    filter.addAction(ApiActionTask.GetMemberMessageHeaders.name());
    // Registered only while started, so a header broadcast sent while the activity is stopped is
    // not received here.
    LocalBroadcastManager.getInstance(this).registerReceiver(MessageHeadersRetrieved, filter);
  }
  
  @Override
  public void onStop() {
    super.onStop();
    LocalBroadcastManager.getInstance(this).unregisterReceiver(MessageHeadersRetrieved);
  }
  
  BroadcastReceiver MessageHeadersRetrieved = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      // Any failure, such as a missing extra that makes headers_uncast null or an element that is
      // not a MessageHeader, yields an empty array, so the empty view shows instead of a lasting
      // spinner.
      try {
        Parcelable[] headers_uncast = intent.getParcelableArrayExtra(ApiIntentExtraKey.MessageHeaders.toValue());
        // The extra comes back as Parcelable[], which cannot be cast to a MessageHeader array as a
        // whole, so each element is cast into a new typed array.
        headers = new GetMemberMessageHeadersApiServiceHandler.MessageHeader[headers_uncast.length];
        for (int i = 0; i < headers.length; i++) {
          headers[i] = (GetMemberMessageHeadersApiServiceHandler.MessageHeader) headers_uncast[i];
        }
      }
      catch (Exception e) {
        headers = new GetMemberMessageHeadersApiServiceHandler.MessageHeader[0];
      }
      populateMessages(headers);
    }
  };
  
  ServiceConnection mCacheServiceConnection = new ServiceConnection() {
    public void onServiceConnected(ComponentName name, IBinder service) {
      mCacheService = ((CacheService.LocalBinder)service).getService();
      // The cache may return null; for example, null shows "Please Wait", and a later broadcast
      // with three headers hides the dialog and lists all three.
      populateMessages(mCacheService.getMessageHeaders());
    }
    
    public void onServiceDisconnected(ComponentName name) {
      mCacheService = null;
    }
  };
  
  public static void Start(Context ctx) {
    Intent i = new Intent(ctx, MessagesActivity.class);
    ctx.startActivity(i);
  }
  
  private void populateMessages(GetMemberMessageHeadersApiServiceHandler.MessageHeader headers[]) {
    // Null means no data yet, not an empty inbox.
    if (headers == null) {
      showProgressDialog("Please Wait");
    }
    else {
      hideProgressDialog();
      if (headers.length == 0) {
        show_empty_messages(); 
      }
      else {
        ((ViewFlipper)findViewById(R.id.content_flipper)).setDisplayedChild(0);
        hasMessages = true;
        // Each call replaces the adapter and the listeners, so the later of the cache and
        // broadcast results is the one shown.
        adapter = new MessageHeaderAdapter(headers, loader);
        messagesList.setAdapter(adapter);
        
        // Handle clicking on a message
        messagesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
          public void onItemClick(AdapterView<?> listview, View itemview, int pos, long id) {
            // The item is the MessageHeader object held by the adapter, so setting its read flag
            // changes the row's data directly.
            GetMemberMessageHeadersApiServiceHandler.MessageHeader header = (GetMemberMessageHeadersApiServiceHandler.MessageHeader) listview.getItemAtPosition(pos);
            MessageDetails.Start(MessagesActivity.this, header);
            
            // Mark Message Read
            header.read = true;
            // Persists the flag under the key "Read" plus the id, next to the cache update.
            DeletedMessages localMessageStatus = new DeletedMessages(MessagesActivity.this);
            localMessageStatus.read(header.Id, mCacheService);
            
            // The read flag was set on the header object itself; the list asks the adapter for
            // the rows again only when told that its data changed.
            adapter.notifyDataSetChanged();
          }
        });
        
        // Handle long clicking on a message
        messagesList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
          public boolean onItemLongClick(AdapterView<?> listview, View itemview, int pos, long id) {
            // id is the adapter's row id, which the deletion record below also uses as the message
            // id.
            adapter.removeItem(id);
            listview.requestLayout(); // Lay out the list again
            
            // Save deleted state to Shared Preferences
            DeletedMessages deletedMessages = new DeletedMessages(MessagesActivity.this);
            // The long row id is narrowed to int for the cache and for the preference key.
            deletedMessages.delete((int) id, mCacheService);
            
            // Returning true consumes the long press.
            return true;
          }
        });
      }
    }
  }
  
  /**
   * Child 1 of the flipper is the empty-messages view, and child 0 is the list.
   */
  private void show_empty_messages() {
    ((ViewFlipper)findViewById(R.id.content_flipper)).setDisplayedChild(1);
  }
}

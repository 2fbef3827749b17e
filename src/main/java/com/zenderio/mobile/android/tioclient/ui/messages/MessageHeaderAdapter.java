package com.zenderio.mobile.android.tioclient.ui.messages;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenderio.mobile.android.api.service.handler.GetMemberMessageHeadersApiServiceHandler;
import com.zenderio.mobile.android.tioclient.SettingsHelper;
import com.zenderio.mobile.android.tioclient.library.R;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * One row per message header: icon, subject, date and short body, the subject in bold until the
 * message is read. Row ids are the message ids, which is how the list tells a row to delete.
 */
public class MessageHeaderAdapter extends BaseAdapter {
  private final ArrayList<GetMemberMessageHeadersApiServiceHandler.MessageHeader> headers;
  private final ImageLoader loader;
  
  public MessageHeaderAdapter(GetMemberMessageHeadersApiServiceHandler.MessageHeader[] headers, ImageLoader loader) {
    // A copy, so removing a row leaves the caller's array as it was.
    this.headers = new ArrayList<GetMemberMessageHeadersApiServiceHandler.MessageHeader>(Arrays.asList(headers));
    this.loader = loader;
  }
  
  /**
   * Removes the header whose message id is id.
   */
  public void removeItem(long id) {
    // Only the first header with the id is removed. If none matches, the list is unchanged, but
    // the views are still told to refresh.
    for (int i = 0; i < headers.size(); i++) {
      if (headers.get(i).Id == id) {
        headers.remove(i);
        break;
      }
    }
    notifyDataSetChanged();
  }
  
  @Override
  public int getCount() {
    return headers.size();
  }
  
  @Override
  public Object getItem(int position) {
    return headers.get(position);
  }
  
  @Override
  public long getItemId(int position) {
    // This is the message id, not the position, so it stays with its message after a row above it
    // is removed, and the list can pass it to removeItem.
    return headers.get(position).Id;
  }
  
  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    View rowView = convertView;
    ViewHolder holder;
    
    // The holder is built only when a row is inflated. A recycled row brings its holder in its
    // tag.
    if (rowView == null) {
      rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.message_header_row, parent, false);
      holder = new ViewHolder();
      holder.icon = (ImageView) rowView.findViewById(R.id.icon);
      holder.subject = (TextView) rowView.findViewById(R.id.title);
      holder.date = (TextView) rowView.findViewById(R.id.date);
      holder.body = (TextView) rowView.findViewById(R.id.body);
      rowView.setTag(holder);
    }
    else {
      holder = (ViewHolder) rowView.getTag();
    }
    
    GetMemberMessageHeadersApiServiceHandler.MessageHeader header = headers.get(position);
    // Every field is set on every call, including the normal typeface and an empty date. That way
    // a recycled row keeps nothing from the message it showed before.
    loader.displayImage(header.Icon, holder.icon);
    holder.subject.setText(header.Subject);
    holder.subject.setTypeface(null, header.read ? Typeface.NORMAL : Typeface.BOLD);
    // The date is left out when the server sent none the parser could read.
    holder.date.setText(header.CreatedDateUtc == null ? "" : header.CreatedDateUtc.toString(SettingsHelper.getDateFormat()));
    holder.body.setText(header.Body);
    
    return rowView;
  }
  
  private static class ViewHolder {
    ImageView icon;
    TextView subject;
    TextView date;
    TextView body;
  }
}

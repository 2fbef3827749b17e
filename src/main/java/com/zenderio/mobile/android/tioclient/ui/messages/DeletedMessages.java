package com.zenderio.mobile.android.tioclient.ui.messages;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenderio.mobile.android.tioclient.service.CacheService;

/**
 * Shared Preferences wrapper
 */
public class DeletedMessages {
  /**
   * Deleted flags are keyed by the message id alone, read flags by "Read" plus the id, so both
   * share this one preferences file.
   */
  private final String DELETED_MESSAGES_DB =  "DeletedMessages";
  private SharedPreferences sp;
  
  public DeletedMessages(Context ctx) {
    sp = ctx.getSharedPreferences(DELETED_MESSAGES_DB, Context.MODE_PRIVATE);
  }
  
  public boolean isDeleted(int id) {
    return sp.getBoolean(String.valueOf(id), false);
  }
  
  /**
   * The cache entry is removed before the deletion is persisted, so later header lists skip it.
   */
  public void delete(int id, CacheService cacheService) {
    // Delete the message in cache
    cacheService.deleteMessage(id);
    // Save that it is deleted
    sp.edit().putBoolean(String.valueOf(id), true).commit();
  }
  
  public boolean isRead(int id) {
    return sp.getBoolean("Read" + String.valueOf(id), false);
  }
  
  /**
   * An id of 7 is stored under the key "Read7".
   */
  public void read(int id, CacheService cacheService) {
    // Mark message as read in the cache
    cacheService.readMessage(id);
    
    sp.edit().putBoolean("Read" + String.valueOf(id), true).commit();   // This is just persistence.  We already set to in memory.
  }
}

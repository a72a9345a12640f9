/*
 * Lists the messaging kinds, each with an integer rank used for ordering and a string resource for
 * its display name.
 */
package com.evdaro.zone.lib.guardian.connections;

import android.content.Context;

import com.evdaro.zone.lib.guardian.R;

public enum MessagingType {
  NONE(-1) {
    @Override
    public int getNameResId() {
      return R.string.messaging_none;
    }
  },
  
  SMS(0) {
    @Override
    public int getNameResId() {
      return R.string.messaging_sms;
    }
  },

  MMS(1) {
    @Override
    public int getNameResId() {
      return R.string.messaging_mms;
    }
  },
  
  ;

  private final int mMessagomgType;
  
  private MessagingType(final int messagingType) {
    this.mMessagomgType = messagingType;
  }  
  
  public int getMessagingType() {
    return mMessagomgType;
  }

  /**
   * Compares ranks, NONE(-1) < SMS(0) < MMS(1), so MMS.greaterThan(SMS) is true.
   */
  public boolean greaterThan(MessagingType rhs) {
    return mMessagomgType > rhs.mMessagomgType;
  }

  public boolean lessThan(MessagingType rhs) {
    return mMessagomgType < rhs.mMessagomgType;
  }

  /**
   * Fallback for constants without an override; all three constants here override it.
   */
  public int getNameResId() {
    return R.string.messaging_sms;
  }

  public String toString(Context context) {
     return context.getString(getNameResId());
  }  

}

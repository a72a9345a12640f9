/*
 * Holds search settings for subclasses: an icon resource id that stays -1 until set, a query type,
 * a hint and the current search value.
 */
package com.evdaro.zone.lib.selfcare.core;

public abstract class SearchInfo {

  protected int mSearchIconId = -1;

  public int getSearchIconId() {
    return mSearchIconId;
  }

  public void setSearchIconId(int searchIconId) {
    mSearchIconId = searchIconId;
  }
  protected String mQueryType = null;

  public void setQueryType(String queryType) {
    mQueryType = queryType;
  }

  public String getQueryType() {
    return mQueryType;
  }
  protected String mHint = "Search";

  /**
   * A null hint is returned as an empty string; the default hint is "Search".
   */
  public String getHint() {
    if (mHint == null) {
      return "";
    }

    return mHint;
  }

  public void setHint(String hint) {
    this.mHint = hint;
  }
  protected String mSearchValue = null;

  public String getSearchValue() {
    return mSearchValue.trim();
  }

  /**
   * The value is trimmed when stored and again when read.
   */
  public void setSearchValue(String searchValue) {
    mSearchValue = searchValue.trim();
  }
}

/*
 * Decides what a Guardian tile opens once account data is ready. onResume registers for account
 * updates and, when the account is present and not expired, calls getGuardianItemData at once;
 * otherwise the progress bar stays up until accountDataUpdated or updateFailed arrives. An
 * eligible bundle count of exactly FAMILY shows a GuardianTileFragment chooser whose buttons call
 * back into doCancelClick, doProtectionClick and doFamilySafetyClick. Any other count launches
 * device protection directly and finishes. Each launch records a click ReportItem in ReportingDB.
 */
package com.evdaro.zone.lib.guardian;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import com.evdaro.zone.lib.core.DisplayableItem;
import com.evdaro.zone.lib.core.PageActivity;
import com.evdaro.zone.lib.core.action.Action;
import com.evdaro.zone.lib.core.action.Params;
import com.evdaro.zone.lib.core.data.AccountData;
import com.evdaro.zone.lib.core.data.BundlesData;
import com.evdaro.zone.lib.core.data.ReportItem;
import com.evdaro.zone.lib.core.data.ReportingDB;
import com.evdaro.zone.lib.guardian.protection.Protection;
import com.evdaro.zone.lib.guardian.protection.ProtectionInfo;
import com.evdaro.zone.lib.guardian.protection.ProtectionListener;

public class GuardianTileActivity extends PageActivity implements AccountData.Listener, ProtectionListener {

  ProgressBar mProgress;
  private Protection mProtection = null;
  private ProtectionInfo mProtectionInfo = null;
  private AccountData mAccountData = null;
  /**
   * Cached by getBundleCount; getGuardianItemData switches on it, so it is recounted just before
   * that switch.
   */
  private int mEligibleBundleCount = 0;
  /**
   * Source codes passed to GuardianTileFragment.newInstance; the fragment switches on the same
   * values, so both pairs must stay equal.
   */
  private final int ERROR = -1;
  private final int FAMILY = 2;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.guardian_tile_activity);
    mProgress = (ProgressBar) findViewById(R.id.pb_guardian);
    mZoneActionBar.setActionBarTitle(getResources().getString(R.string.guardian_preferences));      
  }

  @Override
  public void onResume() {
    super.onResume();
    
    // Registered on every resume and removed in onPause, so account updates only arrive while the
    // activity is in front.
    AccountData.addListener(this);
    mAccountData = AccountData.instance(this, true);
    mProgress.setVisibility(View.VISIBLE);
    mProtectionInfo = Protection.instance(this).getInstalledPackageInfo();
    getBundleCount(mAccountData);  // set the bundle count
    
    // A null or expired account leaves the progress bar visible; the flow then continues from
    // accountDataUpdated or updateFailed.
    if (mAccountData != null) {
      if (!mAccountData.isExpired()) {
        mProgress.setVisibility(View.GONE); //hide loading indicator
        getGuardianItemData();
      }
    }
  }
  
  @Override
  public void onPause() {
    super.onPause();
    AccountData.removeListener(this);
    mProgress.setVisibility(View.GONE); //hide loading indicator
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // The listener is also removed in onPause and registered again in onResume.
    if (mAccountData != null) {
      AccountData.removeListener(this);
    }
    if (mProtection != null) {
      mProtection.removeListener(this);
    }

  }
  
  @Override
  public void refreshContentImpl(boolean forceRefresh, Bundle instanceState) {

  }

  @Override
  public void accountDataUpdated(AccountData account) {
    mProgress.setVisibility(View.GONE); //hide loading indicator
    getGuardianItemData();
  }

  @Override
  protected void refreshView() {

  }

  @Override
  protected void clearView() {

  }

  @Override
  public void updateItemView(DisplayableItem item) {
  }
  
  @Override
  public void addToView(DisplayableItem item) {

  }

  @Override
  public void updateFailed() {
    mProgress.setVisibility(View.GONE); //hide loading indicator
    updateFailed(getResources().getString(R.string.account_data_update_error));
  }

  /**
   * A null status shows nothing. Otherwise a non-cancelable ERROR-source dialog shows the message,
   * and its Cancel button ends the activity through doCancelClick.
   */
  public void updateFailed(String status) {
    if (status != null) {
      DialogFragment extraFragment = GuardianTileFragment.newInstance(ERROR, mProtectionInfo, status);
      extraFragment.setCancelable(false);
      extraFragment.show(this.getFragmentManager(), "guardian_frag_error");
    }
  }

  private int getBundleCount(AccountData acctData) {
    mEligibleBundleCount = BundlesData.instance().getEligibleBundleCount(acctData);
    return mEligibleBundleCount;
  }

  private void getGuardianItemData() {
    // Recounts from the current AccountData instance, so a call from accountDataUpdated sees the
    // newly delivered data rather than the count taken in onResume.
    getBundleCount(AccountData.instance());  // get Current Bundle Count
    // Example: a count of 2 shows the family chooser; a count of 0, 1 or 3 takes the default
    // branch.
    switch (mEligibleBundleCount) {
      case FAMILY:
        DialogFragment extraFragment = GuardianTileFragment.newInstance(FAMILY, mProtectionInfo, "none");
        extraFragment.setCancelable(false);
        extraFragment.show(this.getFragmentManager(), "guardian_frag");
        break;
      default:
        deviceProtectionLaunch();  // else just launch device Protection
        setGuardianReport("single_mobile_security");
        // No dialog is left to wait on in this branch, so the activity closes after handing off
        // the launch.
        finish();
        break;
    }
  }

  private void deviceProtectionLaunch() {
    Params params = null;
    String url = getResources().getString(R.string.look_out_url);
    
    if (mProtection == null) {
      mProtection = Protection.instance(this);
    }

    // With the protection package installed, an app action opens it by package name. Otherwise the
    // web URL is opened and a web report is logged, so the default path of getGuardianItemData can
    // log two reports.
    if (mProtection != null) {
      if (mProtection.getInstalledPackageInfo() != null) {
        // Protection
        params = new Params("app", mProtection.getInstalledPackageInfo().getPackageName(), null, null, null);
      } else {
        // Web
        setGuardianReport("mobile_security_web");
        params = new Params("web", url, null, null, null);
      }
    } else {
      // Web
      setGuardianReport("mobile_security_web");
      params = new Params("web", url, null, null, null);
    }
    Action.instance().doAction(this.getApplicationContext(), params);
  }

  @Override
  public void onProtectionChange(ProtectionInfo info) {

  }
  
  public void doCancelClick() {
    this.finish();
  }
  
  /**
   * Launches and reports but does not finish the activity.
   */
  public void doProtectionClick() {
    deviceProtectionLaunch();
    setGuardianReport("family_mobile_security");
  }
  
  public void doFamilySafetyClick() {
    Params params = null;
    params = new Params("page", "guardian_family_safety", null , "guardian_family_safety", null);
    Action.instance().doAction(this, params);
    setGuardianReport("guardian_family_safety");
  }
  
  private void setGuardianReport(String id) {
    ReportItem report = getGuardianReport(id);
    ReportingDB.insert(getApplicationContext(), report);
  }
  
  /**
   * Timestamped with the current wall-clock time in milliseconds, as an item-type click report
   * keyed by id.
   */
  private ReportItem getGuardianReport(String id) {
    return new ReportItem(ReportItem.TYPE_ITEM, "click", System.currentTimeMillis(), id, null, null);
  }
}

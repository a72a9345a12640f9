/*
 * Confirms, downloads and installs a bundle's signup app through an InstallerTask, then launches
 * it with a one-shot callback that returns to RefreshBundlesActivity. With no task, onResume shows
 * the confirm dialog; OK creates and starts the task, which reports progress through
 * updateProgress. updateProgress maps each stage to one of four managed dialogs and replaces the
 * dialog that is showing. The task survives configuration changes through the retained
 * non-configuration instance; its listener is cleared on pause and re-attached on resume. Apart
 * from the confirm dialog's OK, every dialog button finishes the activity.
 */
package com.evdaro.zone.lib.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.evdaro.psdg.android.commons.Util;
import com.evdaro.zone.lib.core.data.BundlesData;
import com.evdaro.zone.lib.core.data.SprintBundle;
import com.evdaro.zone.lib.installer.InstallStatus;
import com.evdaro.zone.lib.installer.InstallerTask;

import org.apache.log4j.Logger;

/**
 * An activity that installs a bundle's signup apk and then starts it,
 * supplying a callback that leads to RefreshBundlesActivity.
 */
public class BundleSignupInstallerActivity extends Activity implements DialogInterface.OnDismissListener,
        DialogInterface.OnClickListener, InstallerTask.Listener {

    /**
     * These ids are passed to showDialog and stored in mLastDialogShown, where -1 means no dialog,
     * so none may be -1.
     */
    private static final int ALERT_DIALOG_ID = 2012033001;
    private static final int PROGRESS_DIALOG_ID = 2012033002;
    private static final int SPINNER_DIALOG_ID = 2012033003;
    private static final int CONFIRM_DIALOG_ID = 2012043001;

    private Logger log = Logger.getLogger(BundleSignupInstallerActivity.class);

    public static final String BUNDLE_NAME = "bundle_name";

    public static final String PRICE_CODE = "price_code";
    private String mPriceCode;

    private SprintBundle mBundle;
    private String mBundleName;

    private ProgressDialog mProgressDialog = null;
    private AlertDialog mConfirmDialog = null;
    private AlertDialog mAlertDialog = null;
    private ProgressDialog mSpinnerDialog = null;

    private InstallerTask mInstallerTask = null;
    /**
     * The default status before any task report; it is also the one shown if a dialog is prepared
     * before the first update.
     */
    private InstallStatus mInstallStatus =
            new InstallStatus(null, InstallStatus.Stage.DOWNLOADING,
                    "An unknown error occurred.  Please try again later.");
    private int mLastDialogShown = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.empty_layout);

        Intent intent = getIntent();
        mBundleName = intent.getStringExtra(BUNDLE_NAME);
        mPriceCode = intent.getStringExtra(PRICE_CODE);
        mBundle = BundlesData.instance().getBundle(mBundleName);

        // The retained task keeps running across a rotation; the listener is re-attached so its
        // updates reach this new instance. The instanceof test already excludes null.
        Object savedTask = getLastNonConfigurationInstance();
        if (savedTask != null && savedTask instanceof InstallerTask) {
            mInstallerTask = (InstallerTask) savedTask;
            if (mInstallerTask != null) {
                mInstallerTask.setListener(this);
            }
        }
    }

    /**
     * Each dialog is built once and kept in its field because onPrepareDialog and onClick refer to
     * the fields, not to the parameters. None is cancelable, so only its buttons close it, and
     * every button routes to onClick.
     */
    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {
        Dialog dialog = null;
        switch (id) {
            case ALERT_DIALOG_ID:
                if (mAlertDialog == null) {
                    mAlertDialog = new AlertDialog.Builder(this).create();
                    mAlertDialog.setMessage("");
                    mAlertDialog.setCancelable(false);
                    mAlertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "OK", this);
                }
                dialog = mAlertDialog;
                break;
            case PROGRESS_DIALOG_ID:
                if (mProgressDialog == null) {
                    mProgressDialog = new ProgressDialog(this);
                    mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    mProgressDialog.setMessage("Downloading...");
                    mProgressDialog.setCancelable(false);
                    mProgressDialog.setMax(mInstallStatus.getProgressMax());
                    mProgressDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "Cancel", this);
                }
                dialog = mProgressDialog;
                break;
            case SPINNER_DIALOG_ID:
                if (mSpinnerDialog == null) {
                    mSpinnerDialog = new ProgressDialog(this);
                    mSpinnerDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    mSpinnerDialog.setMessage("Installing...");
                    mSpinnerDialog.setCancelable(false);
                    mSpinnerDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "Cancel", this);
                }
                dialog = mSpinnerDialog;
                break;
            case CONFIRM_DIALOG_ID:
                if (mConfirmDialog == null) {
                    mConfirmDialog = new AlertDialog.Builder(this).create();
                    mConfirmDialog.setMessage("");
                    mConfirmDialog.setCancelable(false);
                    mConfirmDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", this);
                    mConfirmDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", this);
                }
                dialog = mConfirmDialog;
                break;
        }
        return dialog;
    }

    /**
     * Refreshes the dialog text from mInstallStatus. updateProgress also calls this directly with
     * a null dialog when the same dialog stays up, which is why the cached fields are used.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        String msg;
        switch (id) {
            case ALERT_DIALOG_ID:
                mAlertDialog.setMessage(mInstallStatus.getMessage());
                break;
            case PROGRESS_DIALOG_ID:
                mProgressDialog.setMessage(mInstallStatus.getMessage());
                mProgressDialog.setMax(mInstallStatus.getProgressMax());
                mProgressDialog.setProgress(mInstallStatus.getProgress());
                break;
            case SPINNER_DIALOG_ID:
                mSpinnerDialog.setMessage(mInstallStatus.getMessage());
                break;
            case CONFIRM_DIALOG_ID:
                // Uses the bundle's own install prompt when it has one, otherwise the generic
                // install string.
                msg = mBundle != null ? mBundle.getApkPrompt() : null;
                if (Util.isEmptyString(msg)) {
                    msg = getString(R.string.install_signup_apk);
                }
                mConfirmDialog.setMessage(msg);
                break;
            default:
                break;
        }
    }

    /**
     * Maps the task's stage to a dialog. DOWNLOADING uses the horizontal bar only when a positive
     * maximum is known (for example max 1000, progress 250); otherwise it uses the spinner, as do
     * UNINSTALLING and INSTALLING. COMPLETE launches the signup app and finishes. A launch failure
     * is turned into an ERROR status shown in the alert.
     */
    @Override
    public void updateProgress(InstallStatus status) {
        mInstallStatus = status;
        int dialogToShow = -1;
        switch (status.getStage()) {
            case DOWNLOADING:
                if (mInstallStatus.getProgressMax() > 0) {
                    dialogToShow = PROGRESS_DIALOG_ID;
                } else {
                    dialogToShow = SPINNER_DIALOG_ID;
                }
                break;
            case UNINSTALLING:
            case INSTALLING:
                dialogToShow = SPINNER_DIALOG_ID;
                break;
            case COMPLETE:
                dialogToShow = -1;

                // Start the bundle's signup activity.
                Intent intent = mBundle.createIntent();
                if (intent != null) {
                    try {
                        // Build the intent that signup returns to
                        Intent callbackIntent = new Intent(this, RefreshBundlesActivity.class);

                        if (log.isDebugEnabled()) {
                            callbackIntent.putExtra("startup_msg",
                                    "Returned from signup apk " + mBundleName);
                        }
                        // Extras that RefreshBundlesActivity receives when the signup app sends
                        // the callback.
                        callbackIntent.putExtra("temp_feature", mBundle.getFeature());
                        callbackIntent.putExtra("refresh_account", true);
                        log.info("Callback intent is " + callbackIntent.toUri(0) + " from package "
                                + BundleSignupInstallerActivity.this.getPackageName());

                        // The request code comes from the bundle name's hash, so different bundles
                        // get separate pending intents. FLAG_ONE_SHOT lets the callback be sent
                        // only once.
                        PendingIntent pending =
                                PendingIntent.getActivity(this, mBundleName.hashCode(), callbackIntent,
                                        PendingIntent.FLAG_ONE_SHOT);
                        intent.putExtra("callback", pending);
                        // The price code is forwarded to the signup app only when the launching
                        // intent supplied one.
                        if (mPriceCode != null) {
                            intent.putExtra("price_code", mPriceCode);
                        }
                        log.info("Pending Intent: " + pending.toString());
                        log.info("Starting " + intent.toUri(0) + " from package "
                                + this.getPackageName());
                        startActivity(intent);
                        // The activity finishes once the signup app is started; the pending intent
                        // brings the user to RefreshBundlesActivity later.
                        finish();
                    } catch (Throwable e) {
                        log.error("Starting activity for bundle signup", e);
                        mInstallStatus =
                                new InstallStatus(mInstallerTask, InstallStatus.Stage.ERROR,
                                        "Cannot start activity");
                        dialogToShow = ALERT_DIALOG_ID;
                    }
                } else {
                    mInstallStatus =
                            new InstallStatus(mInstallerTask, InstallStatus.Stage.ERROR,
                                    "Cannot start activity: no intent");
                    dialogToShow = ALERT_DIALOG_ID;
                }
                break;
            case ERROR:
                dialogToShow = ALERT_DIALOG_ID;
                break;
        }

        // The dialog is swapped only when the target changes. Two DOWNLOADING updates in a row
        // with a known maximum just refresh the bar in place.
        if (dialogToShow != mLastDialogShown) {
            dismissLastDialogShown();
            // A successful COMPLETE leaves the target at -1, so the old dialog is dismissed and
            // nothing replaces it.
            if (dialogToShow != -1) {
                mLastDialogShown = dialogToShow;
                showDialog(dialogToShow);
            }
        } else {
            onPrepareDialog(dialogToShow, null);
        }
    }

    private void dismissLastDialogShown() {
        if (mLastDialogShown != -1) {
            try {
                // dismissDialog throws if the id was never shown through showDialog, so failures
                // are ignored and the id is reset anyway.
                dismissDialog(mLastDialogShown);
            } catch (Throwable ignore) {
            }
            mLastDialogShown = -1;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (mInstallerTask != null) {
            mInstallerTask.setListener(this);
            // Replays the task's current status so the right dialog reappears after a pause or a
            // rotation.
            updateProgress(mInstallerTask.getInstallStatus());
        } else {
            // Show the confirmation
            mLastDialogShown = CONFIRM_DIALOG_ID;
            showDialog(CONFIRM_DIALOG_ID);
        }
    }

    @Override
    public void onPause() {
        // Dialogs are dismissed and the listener is dropped while paused; onResume restores both
        // from the task's status.
        dismissLastDialogShown();
        if (mInstallerTask != null) {
            mInstallerTask.clearListener();
        }
        super.onPause();
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Hands the task to the next instance and clears the field so this instance's onDestroy
        // does not clean up a task still in use.
        Object savedTask = mInstallerTask;
        mInstallerTask = null;
        return savedTask;
    }

    @Override
    public void onDestroy() {
        if (mInstallerTask != null) {
            mInstallerTask.cleanup();
        }
        super.onDestroy();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        log.debug("Dismiss Dialog");
        finish();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only the confirm dialog has two outcomes; the alert's OK and the progress and spinner
        // Cancel buttons all finish the activity.
        if (dialog == mConfirmDialog) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    dismissLastDialogShown();
                    // The null check prevents a second task if OK fires again; with no bundle
                    // found, nothing starts.
                    if (mInstallerTask == null && mBundle != null) {
                        mInstallerTask =
                                new InstallerTask(this, this, mBundle.getPackageName(),
                                        mBundle.getUri());
                        mInstallerTask.execute();
                        // Reports the new task's initial status at once so the first progress
                        // dialog appears before the task's own updates arrive.
                        updateProgress(mInstallerTask.getInstallStatus());
                    }
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    finish();
                    break;
            }
        } else {
            finish();
        }
    }
}

/*
 * Shows a modal progress screen until an intent with ACTION_FINISH arrives, then hides the
 * progress bar, enables the button and shows the completion text; the button closes the screen.
 * The finish action may be the intent that starts the activity, handled in onCreate, or be
 * delivered to a running instance through onNewIntent. Back is ignored, so the button is the only
 * way out.
 */
package com.evdaro.zone.lib.core;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.apache.log4j.Logger;

/**
 * Refresh dialog
 * 
 */
public class RefreshDialogActivity extends Activity {

    private Logger log = Logger.getLogger(RefreshDialogActivity.class);

    ProgressBar mProgress;
    TextView mTxt;
    Button mBtn;

    /**
     * Action that switches this screen to its completed state, whether it starts the activity or
     * reaches a running one.
     */
    public static final String ACTION_FINISH = "com.evdaro.zone.lib.core.RefreshDialogActivity.ACTION_FINISH";

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        log.debug("onCreate " + getIntent().getAction());
        setContentView(R.layout.refresh_dialog_activity);

        // Display modal dialog
        mProgress = (ProgressBar) findViewById(R.id.progress_bar1);
        mTxt = (TextView) findViewById(R.id.text1);
        mBtn = (Button) findViewById(R.id.button1);
        mBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                finish();
            }
        });

        if (ACTION_FINISH.equals(getIntent().getAction())) {
            // Covers the case where the completion arrives before the progress screen was ever
            // shown.
            if ((!isFinishing()) && (mBtn != null)) {
                updateUI();
            }
        }
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);

        log.debug("onNewIntent " + intent.getAction());

        if (ACTION_FINISH.equals(intent.getAction())) {
            // Skips updating the views of an activity that is already closing.
            if (!isFinishing()) {
                updateUI();
            }
        }
    }

    private void updateUI() {
        mProgress.setVisibility(View.GONE);
        // Enabling the button is what lets the user leave, since onBackPressed ignores back.
        mBtn.setEnabled(true);
        mTxt.setText(R.string.refresh_complete);
    }

    /**
     * Back is swallowed so the screen stays until the refresh completes and the button is pressed.
     */
    @Override
    public void onBackPressed() {
        // Do nothing
        return;
    }
}

/*
 * Shows a title and message taken from the starting intent's extras, with one button that closes
 * the activity. Back presses are ignored, so that button is the only way out, and a new intent
 * delivered to a running instance is only logged, not shown.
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
 * Implements the activity used to display a message and close.
 */
public class GenericDialogActivity extends Activity {

	private Logger log = Logger.getLogger(GenericDialogActivity.class);
	

	public static final String ACTION_MAIN = "com.evdaro.zone.lib.core.GenericDialogActivity.ACTION_MAIN";
	public static final String EXTRA_TITLE = "EXTRA_TITLE";
	public static final String EXTRA_MESSAGE = "EXTRA_MESSAGE";
	
	TextView 		mTitle;
	TextView 		mMessage;
	Button 		  	mBtn;
	ProgressBar 	mProgress;
	

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
		// Called before setContentView, as the platform requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
        log.debug("onCreate "+getIntent().getAction());
        
        setContentView(R.layout.generic_dialog_activity);
        
        mTitle = (TextView)findViewById(R.id.title);
		// A missing title extra leaves the text empty, so the view is made visible only for a
		// non-empty title and otherwise keeps the layout's visibility.
		mTitle.setText( getIntent().getStringExtra(EXTRA_TITLE) );

		if (mTitle.getText().length() > 0 )
			mTitle.setVisibility(View.VISIBLE);
        
        mMessage = (TextView)findViewById(R.id.message);
        // The message is set without a visibility check, so its view shows whatever the layout
        // defines even when the extra is missing.
        mMessage.setText( getIntent().getStringExtra(EXTRA_MESSAGE) );
        
        mBtn = (Button)findViewById(R.id.button1);
        mBtn.setOnClickListener(new View.OnClickListener(){public void onClick(View v) { finish(); }});        
        
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        log.debug("onNewIntent "+intent.getAction());
    }

    @Override
    public void onBackPressed(){
        //Prevent back press.
    }
}

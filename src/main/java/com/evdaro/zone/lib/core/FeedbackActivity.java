/*
 * Full-screen form that collects a free-text comment, appends it as one line to a private app
 * file, and then returns to the page that opened it. onCreate reads the "currentPageId" extra and,
 * if it is present, builds an intent for that page through Action. The intent is flagged to start
 * a new task and clear the old one. Both buttons start that intent when it exists and then finish.
 * The static helpers save, read and delete the same file and need only a Context. launchIntent,
 * ctxt and comment are static, so a launch without the extra keeps any intent an earlier instance
 * built.
 */
package com.evdaro.zone.lib.core;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.evdaro.zone.lib.core.action.Action;
import com.evdaro.zone.lib.core.action.Params;
import com.evdaro.zone.lib.util.Messaging;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.HashSet;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Dialog to collect and store feedback from the user.
 *
 */
public class FeedbackActivity extends PageActivity {
	
	/**
	 * Log
	 */
	private final static Logger log = Logger.getLogger(FeedbackDialog.class);
	
	private static Prefs prefs = null;
	
	private static Intent launchIntent;
	
	private String prevPageId = null;
	
	private static Context ctxt;
	
	/**
	 * FeedbackDialog declares the same file name, so both append to one file, in different line
	 * formats.
	 */
	public final static String FEEDBACK_RATING_FILENAME = "Feedback_Rating.txt";
	
	/**
	 * Replaced with a new set on every read, so callers holding an earlier set keep their old
	 * contents.
	 */
	private static Set<String> sComments;
	private static TextView comment; 

	/**
	 * OnCreate.  Pluck prevPageId from bundle for home navigation.  
	 * Display the feedback title and comment field.
	 */
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback_activity);
		
		prefs = new Prefs(getApplicationContext());
		ctxt = getApplicationContext();
		
		Bundle extras = getIntent().getExtras();
		mZoneActionBar.setActionBarTitle(getResources()
                .getString(R.string.feedback_header));
		TextView feedbackTitle = (TextView) findViewById(R.id.feedbacktitle);
        feedbackTitle.setText(Html.fromHtml(getString(R.string.feedback_text2)));
        comment = (EditText) findViewById(R.id.commentText);
        
		// Without extras, or without "currentPageId", no return intent is built here, and the
		// buttons only finish this activity.
		if (extras != null) {
			prevPageId = extras.getString("currentPageId");
			log.debug("FeedbackFormActivityDialog :: prevPageId == "	+ prevPageId);
			
			if (prevPageId != null) {
				Params params = new Params("page", prevPageId, null, null, null);
				
				launchIntent = Action.instance().createIntent(getBaseContext(), params);
				// NEW_TASK together with CLEAR_TASK makes the target page the root of a new task,
				// removing this activity and the rest of the back stack.
				launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			}
		}        
		
		
        // Keeps the soft keyboard from opening automatically when the form appears.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        Button dismissButton = (Button) findViewById(R.id.cancel_button);
        dismissButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {                   
                    // Return to the page the feedback was opened from.
                    if (launchIntent != null) {
                        startActivity(launchIntent);
                    }
                    finish();
            }
        });
        Button okButton = (Button) findViewById(R.id.submit_button);
		okButton.setOnClickListener(new View.OnClickListener() {
            @Override
			public void onClick(View v) {
		log.debug("FeedbackFormActivityDialog ::  Comment == " + comment.getText());
		// The comment is saved before navigating. A save failure throws RuntimeException, so the
		// return intent, the toast and finish() are not reached.
		saveFeedbackToFile(ctxt, comment.getText().toString());             
		if (launchIntent != null) {
            startActivity(launchIntent);
        }
		Messaging.showToast(FeedbackActivity.this, "Feedback received.  Thank you!");                   
		finish();
			}               
		});
	}

	/**
	 * Save Feedback comment to file.
	 * 
	 * @param context
	 * @param feedback
	 */
    public static void saveFeedbackToFile(Context context, String feedback) {           
        // Line breaks are flattened so each submission fits on exactly one line. For example,
        // "good\r\nwork" is stored as "good  work" followed by "\n". MODE_APPEND keeps earlier
        // entries.
        try {
            PrintStream ps = new PrintStream(context.openFileOutput(FEEDBACK_RATING_FILENAME, Context.MODE_APPEND));
            ps.append(feedback.replace("\n", " ").replace("\r", " "));
            ps.append("\n");       
            ps.close();                                                          
        } 
        catch (Exception ex) {
            log.warn("FeedbackActivity - Exception in saveFeedbackToFile.", ex);
            throw new RuntimeException(ex);
        }                                
    }
	
    /**
     * Read saved feedback from file.
     * 
     * @param context
     * @return
     */
    public static Set<String> readFeedbackFromLocalFile(Context context) {
		
		String line;
		
		// Each line becomes one set entry, so identical comments collapse into one and file order
		// is lost. A missing file yields an empty set rather than an error.
		sComments = new HashSet<String>();
		
		try {
			FileInputStream fis = context.openFileInput(FEEDBACK_RATING_FILENAME);
			InputStreamReader ir = new InputStreamReader(fis);
			BufferedReader br = new BufferedReader(ir);
			
			while ((line = br.readLine()) != null) {
				sComments.add(line);
				log.debug("FeedbackActivity :: Feedback :: readFeedbackFromLocalFile (" + line + ")");
			}
		} 
		catch (FileNotFoundException e) {
		} 
		catch (IOException e) {
			e.printStackTrace();
		}
		return sComments;
	}
	
    public static void deleteFeedbackFile(Context context){
    	// Removes entries written by both this class and FeedbackDialog, since they share the file
    	// name. The next save creates the file again.
    	context.deleteFile(FEEDBACK_RATING_FILENAME);
    	log.debug("FeedbackActivity :: Feedback :: deleteFeedbackFile ");
    }

	/**
	 * This activity lays out its own views and shows no page items, so the page-view hooks do
	 * nothing.
	 */
	@Override
	protected void clearView() {
		
	}

	@Override
	public void addToView(DisplayableItem item) {
		
	}

	@Override
	public void updateItemView(DisplayableItem item) {
		
	}

	@Override
	protected void refreshView() {
		
	}
	
	
}

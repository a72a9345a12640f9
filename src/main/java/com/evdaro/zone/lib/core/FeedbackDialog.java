/*
 * Activity that hosts a non-cancelable rating dialog and appends the rating, summary and comment
 * as one record to the same private file FeedbackActivity uses. onCreate builds the return intent
 * from the "currentPageId" extra in the same way FeedbackActivity does, and then shows
 * MyDialogFragment. The fragment's buttons read launchIntent and ctxt from the static fields this
 * activity sets, so onCreate must run before either button is pressed. Back presses are ignored,
 * so only the dialog's buttons leave it. readFeedbackFromLocalFile and deleteFeedbackFile are
 * static and need only a Context.
 */
package com.evdaro.zone.lib.core;

import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.evdaro.zone.lib.core.action.Action;
import com.evdaro.zone.lib.core.action.Params;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;

import org.apache.log4j.Logger;

/**
 * Dialog to collect and store rating feedback from the user.
 *
 */
public class FeedbackDialog extends FragmentActivity {
	
	/**
	 * Log
	 */
	private final static Logger log = Logger.getLogger(FeedbackDialog.class);
	
	private static Prefs prefs = null;
	
	private static Intent launchIntent;
	
	private String prevPageId = null;
	
	private static Context ctxt;
	
	public final static String FEEDBACK_RATING_FILENAME = "Feedback_Rating.txt";

	/**
	 * OnCreate.  Pluck prevPageId from bundle for home navigation.  Display the rating dialog.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		prefs = new Prefs(getApplicationContext());
		ctxt = getApplicationContext();
		
		setContentView(R.layout.feedback_dialog_main);
		Bundle extras = getIntent().getExtras();
		
		if (extras != null) {
			prevPageId = extras.getString("currentPageId");
			log.debug("FeedbackFormActivityDialog :: prevPageId == "	+ prevPageId);
			
			// With no page id, launchIntent keeps whatever value a previous instance left in the
			// static field, possibly null.
			if (prevPageId != null) {
				Params params = new Params("page", prevPageId, null, null, null);
				
				launchIntent = Action.instance().createIntent(getBaseContext(), params);
				launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// NEW_TASK together with CLEAR_TASK makes the target page the root of a new task,
				// so starting it also removes this host activity.
				launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			}
		}        
		
		DialogFragment newFragment = MyDialogFragment.newInstance();
		// Not cancelable, so neither back nor an outside touch dismisses the dialog, and only its
		// two buttons close it.
		newFragment.setCancelable(false);
		newFragment.show(getFragmentManager(), "dialog");
	}
	
    /**
     * Override onbackpressed to prevent user from dismissing dialog.
     */
    public void onBackPressed() {
    }
	
	/**
     * Custom dialog representing rating/feedback field.
     *
     */
    public static class MyDialogFragment extends DialogFragment {
    
    	private RatingBar mRatingBar;
    	private EditText  mSummary;
    	private EditText  mComment;
    	private TextView  mRatedText;
    	
    	/**
    	 * Takes no arguments. The fragment gets its state from the outer class's static fields.
    	 */
    	static MyDialogFragment newInstance() {
    		MyDialogFragment f = new MyDialogFragment();
    		return f;
    	}
    	
	    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {            

            getDialog().setTitle("Rate this app");            
            View v = inflater.inflate(R.layout.feedback_dialog, container, false);            
            mSummary = (EditText) v.findViewById(R.id.editText);  
            // Plain text input with suggestions turned off, for both the summary and the comment.
            mSummary.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
            mComment = (EditText) v.findViewById(R.id.editText2);  
            mComment.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
            mRatedText = (TextView) v.findViewById(R.id.textView2);            
            mRatingBar = (RatingBar) v.findViewById(R.id.ratingBar);
            mRatingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {                   
                @Override
                public void onRatingChanged(RatingBar ratingBar, float rating,
                        boolean fromUser) {                                                                                      
                        System.out.println("rating value == "+String.valueOf(rating));                                                                                                                                     
                        // Any rating above zero shows "Rated", and a rating of exactly zero shows
                        // "Unrated".
                        if (rating > 0.0f)
                            mRatedText.setText("Rated");
                        else 
                           mRatedText.setText("Unrated");       
                }
            });            
            Button dismissButton = (Button) v.findViewById(R.id.button);
            dismissButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {                   
                        // Return to the page the dialog was opened from.
                        if (launchIntent != null) {
                            startActivity(launchIntent);
                        } else if (getActivity() != null) {
                            getActivity().finish();
                        }
                        dismiss();
                }
            });
            Button okButton = (Button) v.findViewById(R.id.button2);
            okButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
	                log.debug("FeedbackFormActivityDialog ::  RatingBar == " + mRatingBar.getRating());
	                log.debug("FeedbackFormActivityDialog ::  Summary == " + mSummary.getText());
	                log.debug("FeedbackFormActivityDialog ::  Comment == " + mComment.getText());
	                // The rating is stored through String.valueOf(float), so three stars becomes
	                // "3.0" and three and a half becomes "3.5".
	                saveFeedbackToFile(ctxt, String.valueOf(mRatingBar.getRating()), mSummary.getText().toString(), mComment.getText().toString());             
	                if (launchIntent != null) {
			            startActivity(launchIntent);
			        } else if (getActivity() != null) {
			            getActivity().finish();
			        }
	                dismiss();
				}               
            });
            return v;
	    }       
    }

    /**
     * Save feedback comments and rating to file.
     * 
     * @param context
     * @param rating
     * @param summary
     * @param comment
     */
    public static void saveFeedbackToFile(Context context, String rating, String summary, String comment) {           
        try {                       
            PrintStream ps = new PrintStream(context.openFileOutput(FEEDBACK_RATING_FILENAME, Context.MODE_APPEND));
            ps.append(rating + "\u00a1");
            ps.append(summary + "\u00a1");
            ps.append(comment + "\u00a1");  
            ps.append("\n");                                            
            ps.close();                                                          
        } 
        catch (Exception ex) {
            log.warn("Error saving file version of downloaded content.", ex);
            // Any failure is rethrown unchecked, so the OK handler that called this does not
            // navigate or dismiss.
            throw new RuntimeException(ex);
        } 
    }
    
	private static void saveFeedbackToFile2(String rating, String summary, String comment) {
	     Thread t = new Thread(new Runnable() {

            @Override
            public void run() {
            } 
        });       
        t.start();
    }     
	
	public static StringBuilder readFeedbackFromLocalFile(Context context) {
		
		// Each line is appended followed by "]". For example, records "a" and "b" read back as
		// "a]b]". A missing file gives an empty builder.
		StringBuilder sb = new StringBuilder();
		
		String line;

		try {
			FileInputStream fis = context.openFileInput(FEEDBACK_RATING_FILENAME);
			InputStreamReader ir = new InputStreamReader(fis);
			BufferedReader br = new BufferedReader(ir);
			
			while ((line = br.readLine()) != null) {
				sb.append(line);
				sb.append("]");
			}
		} 
		catch (FileNotFoundException e) {
		} 
		catch (IOException e) {
			e.printStackTrace();
		}
		log.debug("CoreZoneParser :: Feedback :: readFeedbackFromLocalFile (" + sb.toString() + ")");
		return sb;
	}
	
    public static void deleteFeedbackFile(Context context){
    	// Deletes the file shared with FeedbackActivity, so comments written there are lost too.
    	// The next save creates it again.
    	context.deleteFile(FEEDBACK_RATING_FILENAME);
    	log.debug("CoreZoneParser :: Feedback :: deleteFeedbackFile ");
    }
}

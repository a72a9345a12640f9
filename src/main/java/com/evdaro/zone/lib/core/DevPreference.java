/*
 * Lets the user enter four values (MDN, MEID, NAI and reseller id) and stores them through Prefs.
 * onCreate wires three controls. The checkbox copies defaults from DevPreferenceData into the text
 * fields, or blanks the fields when it is unchecked. The reset button blanks both the stored Prefs
 * values and the fields. The set button copies the fields into the m*String fields, runs
 * validate() on them, and only on success writes them to Prefs and closes the activity. Those
 * m*String fields are shared between the set handler and validate(), so they must be filled before
 * validate() is called.
 */
package com.evdaro.zone.lib.core;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import com.evdaro.psdg.android.commons.Util;
import com.evdaro.zone.lib.core.data.DevPreferenceData;

/**
 * it is the Dev perference view. From here the user can set the hard coded values, such the MDN, MEID, NaI,
 * Reseller Id.
 * 
 *
 */
public class DevPreference extends Activity {
    
    /** The m dev pref data. */
    private DevPreferenceData mDevPrefData;
    
    /** The m meid string. */
    private String mMeidString;
    
    /** The m mdn string. */
    private String mMdnString;
    
    /** The m nai string. */
    private String mNaiString;
    
    /** The m reseller string. */
    private String mResellerString;
    
    /** The m set button. */
    private Button mSetButton;
    
    /** The m reset. */
    private Button mReset;
    
    /** The m default. */
    private CheckBox mDefault;
    
    /** The m mdn text. */
    private EditText mMdnText;
    
    /** The m meid text. */
    private EditText mMeidText;
    
    /** The m nai text. */
    private EditText mNaiText;
    
    /** The m reseller text. */
    private EditText mResellerText;

    /* (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dev_preference);
        mMdnText = (EditText) findViewById(R.id.mdntext);
        mMeidText = (EditText) findViewById(R.id.meidtext);
        mNaiText = (EditText) findViewById(R.id.naitext);
        mResellerText = (EditText) findViewById(R.id.resellertext);
        mDefault = (CheckBox) findViewById(R.id.populatedefault);
        mReset = (Button) findViewById(R.id.prefreset);
        mSetButton = (Button) findViewById(R.id.set);

        // The hints reuse the field label strings, lowercased with the default locale, so each
        // empty field shows its own label as a prompt.
        mMdnText.setHint(getString(R.string.mdn).toLowerCase());
        mMeidText.setHint(getString(R.string.meid).toLowerCase());
        mNaiText.setHint(getString(R.string.nai).toLowerCase());
        mResellerText.setHint(getString(R.string.reseller).toLowerCase());

        // Get the default values using the method initialize() from DevPreferenceData
        mDevPrefData = DevPreferenceData.initialize(this);
        
        // OnCheckedListener impletmented for setting the default value by using the mDefault checkbox.
        mDefault.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // mDevPrefData may be null. In that case checking the box cannot fill anything and
                // goes to the else branch below.
                if (buttonView == mDefault) {
                    if (isChecked) {
                        if (mDevPrefData != null) {
                            mMdnText.setText(mDevPrefData.getMdn());
                            mMeidText.setText(mDevPrefData.getMeid());
                            mNaiText.setText(mDevPrefData.getNai());
                            mResellerText.setText(mDevPrefData.getReseller());
                        } else {
                            // setChecked(false) fires this listener again with isChecked false,
                            // which runs the clearing branch, so the box and all four fields end
                            // up empty.
                            showToast(getString(R.string.no_default_data));
                            mDefault.setChecked(false);
                        }
                    } else {
                        // Unchecking discards whatever the user typed, not only the defaults that
                        // checking filled in.
                        mMdnText.setText("");
                        mMeidText.setText("");
                        mNaiText.setText("");
                        mResellerText.setText("");
                    }
                }
            }
        });
        
        // OnClickListener implemented for resetting the stored and entered values.
        mReset.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Reset writes empty strings to all four stored values and clears the fields, but
                // leaves the activity open.
                Prefs pref = new Prefs(DevPreference.this);
                pref.setMdn("");
                pref.setMeidString("");
                pref.setNai("");
                pref.setResellerId("");
                mMdnText.setText("");
                mMeidText.setText("");
                mNaiText.setText("");
                mResellerText.setText("");
                showToast(getString(R.string.reset_message));
            }
        });
        
        // OnClickListener implemented for setting the user input values. 
        mSetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // These shared fields must be filled here, because validate() reads them rather
                // than the views.
                mMdnString = mMdnText.getText().toString();
                mMeidString = mMeidText.getText().toString();
                mNaiString = mNaiText.getText().toString();
                mResellerString = mResellerText.getText().toString();
                // On failure nothing is written to Prefs and the activity stays open, with
                // validate() having shown the toast.
                if(validate()){
                    Prefs pref = new Prefs(DevPreference.this);
                    pref.setMdn(mMdnString);
                    pref.setMeidString(mMeidString);
                    pref.setNai(mNaiString);
                    pref.setResellerId(mResellerString);
                    finish();
                }
            }
        });
    }
    

    /**
     * Validate the dev preference values.
     *
     * @return true, if successful
     */
    private boolean validate() {
        // Fields are checked in a fixed order and only the first empty one is reported. For
        // example, with MDN filled and both MEID and NAI empty, the message is the MEID label
        // followed by " is Empty. Please enter a valid value".
        boolean returnValue = true;
        String warnMessage = " is Empty. Please enter a valid value";
        if (Util.isEmptyString(mMdnString)) {
            warnMessage = getString(R.string.mdn) + warnMessage;
            returnValue = false;
        } else if(Util.isEmptyString(mMeidString)) {
            warnMessage = getString(R.string.meid) + warnMessage;
            returnValue = false;
        } else if(Util.isEmptyString(mNaiString)) {
            warnMessage = getString(R.string.nai) + warnMessage;
            returnValue = false;
        } else if(Util.isEmptyString(mResellerString)) {
            warnMessage = getString(R.string.reseller) + warnMessage;
            returnValue = false;
        }
        if(!returnValue) {
            showToast(warnMessage);
        }
        return returnValue;
    }


    /**
     * Show toast.
     *
     * @param message the message
     */
    private void showToast(String message) {
        // A long toast is used for both the validation warning and the reset confirmation.
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

}

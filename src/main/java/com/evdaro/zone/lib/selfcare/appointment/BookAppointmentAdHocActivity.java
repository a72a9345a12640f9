/*
 * Collects the first name, last name and phone for an ad hoc appointment, prefilled from the
 * device user profile, then opens the confirmation screen. onCreate disables submit, shows a veil,
 * starts a profile loader and binds the form fields. onLoadFinished fills those fields and hides
 * the veil. Every text change in the form runs inputSanityCheck, which enables submit only while
 * first name, last name and phone are all non-empty. On submit, validate checks the phone, and
 * then the names, the digits-only phone and the current time are written to the shared
 * AppointmentItem before the confirmation activity starts.
 */
package com.evdaro.zone.lib.selfcare.appointment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.evdaro.psdg.android.commons.Util;
import com.evdaro.zone.lib.core.eai.EaiResponseData;
import com.evdaro.zone.lib.core.user.contacts.UserContact;
import com.evdaro.zone.lib.core.user.contacts.UserProfileLoader;
import com.evdaro.zone.lib.selfcare.R;
import com.evdaro.zone.lib.util.Messaging;
import com.evdaro.zone.lib.util.Utils;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Book appointment screen for AdHoc appointment creation case.
 */
public class BookAppointmentAdHocActivity extends AppointmentBaseActivity
        implements LoaderManager.LoaderCallbacks<UserContact.UserProfile> {

    /**
     * View references come from the layout set in onCreate, so they are null until onCreate has
     * run; submit is bound in onCreate and the rest in initViews.
     */
    protected TextView mFirstNameTextView;
    protected TextView mLastNameTextView;
    protected EditText mPhoneTextView;
    protected AutoCompleteTextView mEmailTextView;
    protected TextView mReenterEmailTextView;
    protected CheckBox mNotificationCheck;
    protected Spinner mCalendarSpinner;
    protected RadioGroup mCanContactButton;
    protected Button mSubmitButton;
    protected ScrollView mScrollView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before any findViewById call below, since those look up views in
        // this layout.
        setContentView(R.layout.activity_book_appointment);

        setTitleLayout(R.string.appt_screen_4_title, R.string.appt_screen_4_text,
                R.drawable.ic_make_appt);

        mSubmitButton = (Button) findViewById(R.id.makeappt);
        mSubmitButton.setOnClickListener(mSubmitClickListener);
        // Submit starts disabled; in this class only inputSanityCheck turns it back on, after a
        // text change leaves all three mandatory fields non-empty.
        handleButtonState(mSubmitButton, false);

        final Button cancelButton = (Button) findViewById(R.id.cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The veil stays up until onLoadFinished receives a non-null profile; a null profile
        // leaves it shown.
        showVeil();

        // Loader id 0 and empty args are ignored by onCreateLoader, which always returns a
        // UserProfileLoader.
        getSupportLoaderManager().initLoader(0, Bundle.EMPTY, this);

        // The watchers attached here make onLoadFinished's setText calls re-run inputSanityCheck,
        // so a fully prefilled form enables submit without user typing.
        initViews();
    }

    protected void initViews() {
        mFirstNameTextView = (TextView) findViewById(R.id.firstname);
        mLastNameTextView = (TextView) findViewById(R.id.lastname);
        mPhoneTextView = (EditText) findViewById(R.id.phone);
        mEmailTextView = (AutoCompleteTextView) findViewById(R.id.email);
        mReenterEmailTextView = (TextView) findViewById(R.id.reenterEmail);
        mNotificationCheck = (CheckBox) findViewById(R.id.notificationcheck);
        mCalendarSpinner = (Spinner) findViewById(R.id.calendar_spinner);
        mCanContactButton = (RadioGroup) findViewById(R.id.canContact);
        mScrollView = (ScrollView) findViewById(R.id.parentScrollView);

        setTextWatcher(mFirstNameTextView, mTextEditorWatcher);
        setTextWatcher(mLastNameTextView, mTextEditorWatcher);
        // The phone field gets its own watcher, which reformats the number as well as running the
        // sanity check.
        setTextWatcher(mPhoneTextView, mPhoneNumberTextWatcher);
        setTextWatcher(mEmailTextView, mTextEditorWatcher);
        setTextWatcher(mReenterEmailTextView, mTextEditorWatcher);
    }

    /**
     * Protected so a subclass can change how watchers attach; the phone watcher also calls it to
     * re-attach itself after rewriting the text.
     */
    protected void setTextWatcher(TextView textView, TextWatcher watcher) {
        textView.addTextChangedListener(watcher);
    }

    protected View.OnClickListener mSubmitClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (validate()) {
                AppointmentItem item = getAppointmentItem();

                String firstName = mFirstNameTextView.getText().toString();
                item.setFirstName(firstName);

                String lastName = mLastNameTextView.getText().toString();
                item.setLastName(lastName);

                // stripSeparators drops the formatting added by the phone watcher, e.g. "(555)
                // 123-4567" is stored as "5551234567".
                String phone = PhoneNumberUtils.stripSeparators(
                        mPhoneTextView.getText().toString());
                item.setPhone(phone);

                // The stored time is the moment of submit in milliseconds since the epoch.
                long currentTime = Calendar.getInstance().getTimeInMillis();
                item.setTime(currentTime);

                showAppointmentConfirmation(item);
            }
        }
    };

    /**
     * Only the phone is checked here; non-empty names are ensured only by the submit button's
     * enabled state. On failure the error is shown on the phone field.
     */
    protected boolean validate() {
        boolean valid = true;

        if (!Utils.isPhoneValid(mPhoneTextView.getText().toString())) {
            valid = false;
            mPhoneTextView.setError(getString(R.string.book_appt_invalid_phone));
        }

        return valid;
    }

    /**
     * requestCode is passed to getString, so it must be a string resource id. Of the three
     * callbacks, only onNeutralClick acts, and it cancels the dialog.
     */
    protected void showAlert(final int requestCode) {
        Messaging.showDialog(this, getString(R.string.error_title),
                getString(requestCode), false, -1,
                R.string.button_ok, -1, new Messaging.MessagingInterface() {
                    @Override
                    public void onPositiveClick(DialogInterface dialog) {
                        // Noop
                    }

                    @Override
                    public void onNeutralClick(DialogInterface dialog) {
                        dialog.cancel();
                    }

                    @Override
                    public void onNegativeClick(DialogInterface dialog) {
                        // Noop
                    }
                });
    }

    /**
     * This activity is not finished, so it stays on the back stack beneath the confirmation
     * screen.
     */
    protected void showAppointmentConfirmation(AppointmentItem apptItem) {
        final Intent intent = new Intent(this, AppointmentConfirmationActivity.class);
        this.startActivity(intent);
    }

    @Override
    public void onEaiResultSuccess(String eaiUrl, ArrayList<? extends EaiResponseData> response) {
        // Noop Method
    }

    /**
     * Formats a phone number into the following format (nnn) nnn-nnnn.
     *
     * @param phoneNumber The phone number to format (only digits).
     * @return The formatted phone number.
     */
    private String formatPhoneNumber(String phoneNumber) {
        // Only an input of exactly 10 characters is reformatted, e.g. "5551234567" becomes "(555)
        // 123-4567"; any other length is returned unchanged.
        String formattedNumber = phoneNumber;
        if (phoneNumber.length() == 10) {
            formattedNumber = "(" + phoneNumber.substring(0, 3) + ") "
                    + phoneNumber.substring(3, 6) + "-" + phoneNumber.substring(6,
                    phoneNumber.length());
        }
        return formattedNumber;
    }

    /**
     * This method is called for every input field changed. It checks if the mandatory fields are
     * non-empty and enables the submit button accordingly.
     */
    protected void inputSanityCheck() {
        // Email is not among the mandatory fields, so an empty email does not keep submit
        // disabled.
        if (Utils.isStringValid(mFirstNameTextView.getText().toString())
                && Utils.isStringValid(mLastNameTextView.getText().toString())
                && Utils.isStringValid(mPhoneTextView.getText().toString())) {
            handleButtonState(mSubmitButton, true);
        } else {
            handleButtonState(mSubmitButton, false);
        }
    }

    /**
     * Sets the enabled state of the submit button.
     * @param submitBtn submit button.
     * @param enable whether the button should set to enable or disable state.
     */
    protected void handleButtonState(Button submitBtn, boolean enable) {
        submitBtn.setEnabled(enable);
    }

    /**
     * This watcher is shared by first name, last name, email and re-enter email, and it rechecks
     * the form after each edit.
     */
    protected final TextWatcher mTextEditorWatcher = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            inputSanityCheck();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Ignore
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Ignore
        }
    };

    /**
     * afterTextChanged is overridden without calling super, so this class's own logic replaces the
     * parent's formatting.
     */
    protected final PhoneNumberFormattingTextWatcher mPhoneNumberTextWatcher = new
            PhoneNumberFormattingTextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    // The check runs on the text as typed, before any rewrite below.
                    inputSanityCheck();

                    if (s != null) {
                        // Separators are stripped first. Ten digits are then formatted, while
                        // other lengths are written back as bare digits, e.g. "555-12" becomes
                        // "55512".
                        String string = PhoneNumberUtils.stripSeparators(s.toString());
                        if (string.length() == 10) {
                            string = formatPhoneNumber(string.toString());
                        }

                        // An empty result is not written back, so a cleared field stays empty.
                        if (string.length() > 0) {
                            // The listener is removed before setText so that the rewrite does not
                            // re-enter afterTextChanged. The cursor is then moved to the end, and
                            // the listener is re-attached for the next edit.
                            mPhoneTextView.removeTextChangedListener(this);
                            mPhoneTextView.setText(string);
                            mPhoneTextView.setSelection(string.length());
                            setTextWatcher(mPhoneTextView, mPhoneNumberTextWatcher);
                        }
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    // Ignore
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Ignore
                }
            };

    @Override
    public Loader<UserContact.UserProfile> onCreateLoader(int id, Bundle args) {
        // The loader id and args are not used; one loader type serves this screen.
        return new UserProfileLoader(this);
    }

    @Override
    public void onLoadFinished(Loader<UserContact.UserProfile> loader,
            UserContact.UserProfile userProfile) {
        // With a null profile the fields stay empty and the veil is not hidden.
        if (userProfile != null) {
            // The phone number comes from Utils.getMdn rather than from the profile; setting it
            // below runs the phone watcher, which formats a 10-digit number.
            String phoneNumber = Utils.getMdn(this);
            String firstName = userProfile.primaryFirstName();
            String lastName = userProfile.primaryLastName();
            String emailId = userProfile.primaryEmail();
            // When the primary email is empty, the first of the possible emails is used as a
            // fallback, provided the list has any.
            if (Util.isEmptyString(emailId) && userProfile.possibleEmails().size() > 0) {
                emailId = userProfile.possibleEmails().get(0);
            }

            if (Utils.isStringValid(firstName)) {
                mFirstNameTextView.setText(firstName);
            }

            if (Utils.isStringValid(lastName)) {
                mLastNameTextView.setText(lastName);
            }

            if (Utils.isStringValid(phoneNumber)) {
                mPhoneTextView.setText(phoneNumber);
            }

            // The same email fills the re-enter field, which is then disabled, so the two fields
            // match without being typed twice.
            if (Utils.isStringValid(emailId)) {
                mEmailTextView.setText(emailId);
                mReenterEmailTextView.setText(emailId);
                mReenterEmailTextView.setEnabled(false);
                // The dropdown offers every possible email from the profile, not just the one
                // prefilled.
                String[] emails = userProfile.possibleEmails().toArray(
                        new String[userProfile.possibleEmails().size()]);
                setAutoCompleteAdapter(mEmailTextView, emails);
            }

            hideVeil();
        }
    }

    @Override
    public void onLoaderReset(Loader<UserContact.UserProfile> loader) {
        // Ignore
    }

    private void setAutoCompleteAdapter(AutoCompleteTextView emailView, String[] emails) {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                this, android.R.layout.simple_dropdown_item_1line, emails);
        // Picking a suggestion copies the chosen email into the re-enter field and keeps that
        // field disabled, so the two fields stay equal.
        emailView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mReenterEmailTextView.setText(mEmailTextView.getText());
                mReenterEmailTextView.setEnabled(false);
            }
        });
        emailView.setAdapter(adapter);
    }
}

package com.evdaro.zone.lib.selfcare.appointment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.evdaro.zone.lib.core.eai.EaiResponseData;
import com.evdaro.zone.lib.core.eai.IEaiResponseListener;
import com.evdaro.zone.lib.selfcare.R;
import com.evdaro.zone.lib.selfcare.appointment.data.AppointmentReasonData;
import com.evdaro.zone.lib.selfcare.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity displays list of appointment reasons.
 */


public class AppointmentReasonActivity extends AppointmentBaseActivity implements
		AdapterView.OnItemClickListener, IEaiResponseListener {

    /**
     * Bundle key under which the full reason list survives recreation.
     */
    private static final String KEY_REASON = "reason";

	/** The m adapter. */
	private AppointmentListAdapter mAdapter;

	/** The m list view. */
	private ListView mListView;

	/** The m reason data list. */
	private List<AppointmentReasonData> mReasonDataList;

	/**
	 * On create.
	 * 
	 * @param savedInstanceState
	 *            the saved instance state
	 * @see com.evdaro.zone.lib.selfcare.appointment.AppointmentBaseActivity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_appointment_type);
		setTitleLayout(R.string.appt_screen_2_title, R.string.appt_screen_2_text,
				R.drawable.ic_make_appt);
		initListView();
		// The veil stays up until showAppointmentReason hides it.
		showVeil();
		ArrayList<AppointmentReasonData> responseData = null;
		// A restored list is shown without a new request. The server is asked only when nothing
		// was saved.
		if (savedInstanceState != null) {
			responseData = savedInstanceState.getParcelableArrayList(KEY_REASON);
	        if (responseData != null) {
	            showAppointmentReason(responseData);
	        }
		}
		if (responseData == null) {
			mManager.getApptReason(this);
		}
	}

	/**
	 * On save instance state.
	 * 
	 * @param outState
	 *            the out state
	 * @see android.app.Activity#onSaveInstanceState(android.os.Bundle)
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		if (mReasonDataList != null && outState != null) {
			// The raw cast holds because showAppointmentReason always assigns an ArrayList.
			outState.putParcelableArrayList(KEY_REASON, (ArrayList) mReasonDataList);
		}
		super.onSaveInstanceState(outState);
	}

	/**
	 * Inits the list view.
	 */
	private void initListView() {
		mListView = (ListView) findViewById(R.id.apptTypeView);
		mAdapter = new AppointmentListAdapter(this);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
	}

	/**
	 * On item click.
	 * 
	 * @param parent
	 *            the parent
	 * @param view
	 *            the view
	 * @param position
	 *            the position
	 * @param id
	 *            the id
	 * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView,
	 *      android.view.View, int, long)
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Get inner selected object
		AppointmentListAdapter.AppointmentReasonItem item = (AppointmentListAdapter.AppointmentReasonItem) mAdapter
				.getItem(position);
		// Reason rows carry their AppointmentReasonData as the item object.
		AppointmentReasonData appointmentReasonData = (AppointmentReasonData) item
				.getObject();

		// Set reason in appointment item object
		AppointmentItem apptItem = getAppointmentItem();
		apptItem.setReasonCode(appointmentReasonData.getCode());
		apptItem.setReasonText(appointmentReasonData.getText());
		apptItem.setDuration(appointmentReasonData.getDuration());
		
		// Walk-ins go straight to ad hoc booking with no store reporting. Every other type,
		// including the unset -1, goes to time slot selection.
		if(apptItem.getAppointmentType() == AppointmentItem.WALKIN_APPT ) {
		    Intent intent = new Intent(AppointmentReasonActivity.this,
                    BookAppointmentAdHocActivity.class);
            startActivity(intent);
		} else {
		    //store the selected reason text, in the store reporting
            Utils.setStoreReporting(getApplicationContext(),
                    "appt_purpose",
                    appointmentReasonData.getText());
            // Go to Time Slot Select Activity
            Intent intent = new Intent(AppointmentReasonActivity.this,
                    AppointmentTimeSelectActivity.class);
            startActivity(intent);
		}
	}

	/**
	 * On eai result success.
	 * 
	 * @param action
	 *            the action
	 * @param responseData
	 *            the response data
	 * @see com.evdaro.zone.lib.core.eai.IEaiResponseListener#onEaiResultSuccess(java.lang.String,
	 *      java.util.ArrayList)
	 */
	@Override
	@SuppressWarnings("unchecked")
	public void onEaiResultSuccess(final String action, final ArrayList<? extends EaiResponseData> responseData) {
	    if (action.equals("queryAppointmentReason")) {
	        // Adapter and views must be changed on the UI thread, so the update is posted there.
	        runOnUiThread(new Runnable(){
				@Override
				public void run() {
	                showAppointmentReason((List<AppointmentReasonData>) responseData);
				}
	        });
	    }
	}

    /**
     * Shows the result.
	 *
     * @param responseData
     *            the appointment reasons to show
	 */
    private void showAppointmentReason(List<AppointmentReasonData> responseData) {
        // The cast requires the response to be an ArrayList. The full unfiltered list is kept for
        // saving state.
        mReasonDataList = (ArrayList<AppointmentReasonData>)responseData;
        for (AppointmentReasonData reasonData : mReasonDataList) {
            // Only reasons the selected store supports become rows.
            if (storeSupportsReason(reasonData)) {
                AppointmentListAdapter.AppointmentReasonItem item = new AppointmentListAdapter.AppointmentReasonItem();
                item.setTitle(reasonData.getText());
                item.setText(reasonData.getDetail());
                item.setType(AppointmentListAdapter.AppointmentReasonItem.SMALL_RIGHT_IMAGE_TYPE);
                item.setResourceId(R.drawable.right_caret);
                item.setObject(reasonData);
                mAdapter.addItem(item);
            }
        }
        // The cancel button is always added last, even when no reason is supported.
        AppointmentListAdapter.AppointmentReasonItem item = new AppointmentListAdapter.AppointmentReasonItem();
        item.setType(AppointmentListAdapter.AppointmentReasonItem.BUTTON_TYPE);
        mAdapter.addItem(item);
        mAdapter.notifyDataSetChanged();
        hideVeil();
    }

	/**
	 * Store supports reason.
	 * 
	 * @param reason
	 *            the reason
	 * @return true, if successful
	 */
	private boolean storeSupportsReason(AppointmentReasonData reason) {
		// Without store info no reason is supported, leaving only the cancel button.
		return getStoreInfo() != null &&
				getStoreInfo().supportsAppointmentReason(reason.getCode());
	}
}

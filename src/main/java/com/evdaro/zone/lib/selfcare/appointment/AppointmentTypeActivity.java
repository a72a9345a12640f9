/*
 * Offers the choice between a future appointment and a walk-in visit. Two choice rows carry an
 * Integer code as their payload, and a third row of type 3 gets none. A tap stores the code on the
 * shared appointment item, opens the matching next screen and sends a reporting event.
 */
package com.evdaro.zone.lib.selfcare.appointment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.evdaro.zone.lib.core.eai.EaiResponseData;
import com.evdaro.zone.lib.selfcare.R;
import com.evdaro.zone.lib.selfcare.utils.Utils;

import java.util.ArrayList;

public class AppointmentTypeActivity extends AppointmentBaseActivity implements AdapterView.OnItemClickListener {

    private ListView mListView;

    private AppointmentListAdapter mAdapter;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appointment_type);
        setTitleLayout(R.string.appt_screen_1_title, R.string.appt_screen_1_text, R.drawable.ic_make_appt);
        initListView();
    }

    private void initListView() {
        mListView = (ListView) findViewById(R.id.apptTypeView);
        mAdapter = new AppointmentListAdapter(this);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);

        // Add items to the ListView
        final AppointmentListAdapter.AppointmentReasonItem item = new AppointmentListAdapter.AppointmentReasonItem();
        item.setTitle(getString(R.string.appt_screen_1_future_title));
        item.setText(getString(R.string.appt_screen_1_future_text));
        item.setType(1);
        item.setResourceId(R.drawable.right_caret);
        // The payload 1 marks a future appointment and is matched in onItemClick.
        item.setObject(1);
        mAdapter.addItem(item);

        final AppointmentListAdapter.AppointmentReasonItem item1 = new AppointmentListAdapter.AppointmentReasonItem();
        item1.setTitle(getString(R.string.appt_screen_1_walkin_title));
        item1.setText(getString(R.string.appt_screen_1_walkin_text));
        item1.setType(1);
        item1.setResourceId(R.drawable.right_caret);
        // The payload 0 marks a walk-in.
        item1.setObject(0);
        mAdapter.addItem(item1);

        final AppointmentListAdapter.AppointmentReasonItem item2 = new AppointmentListAdapter.AppointmentReasonItem();
        // No title, text or payload is set on this row.
        item2.setType(3);
        mAdapter.addItem(item2);
    }

    @Override
    public void onItemClick(final AdapterView<?> arg0, final View view, final int position, final long arg3) {
        AppointmentListAdapter.AppointmentReasonItem item = (AppointmentListAdapter.AppointmentReasonItem) mAdapter.getItem(position);
        // The payloads are autoboxed ints, so this cast holds, and the comparisons below unbox the
        // value.
        Integer getApptType = (Integer) item.getObject();
        AppointmentItem apptItem = getAppointmentItem();

        // The type is stored on the shared appointment item before the next screen starts, so that
        // screen sees it. Reporting follows the navigation. The cancel row has no type.
        if (getApptType == null) {
            return;
        } else if (getApptType == 0) {
            // A walk-in opens the ad-hoc booking form, while a future appointment opens the reason
            // screen instead.
            apptItem.setAppointmentType(0);
            Intent intent = new Intent(this, BookAppointmentAdHocActivity.class);
            startActivity(intent);
            Utils.setStoreReporting(getApplicationContext(), "plan_visit_walkin", null);

        } else if (getApptType == 1) {
            apptItem.setAppointmentType(1);
            Intent intent = new Intent(this, AppointmentReasonActivity.class);
            startActivity(intent);
            Utils.setStoreReporting(getApplicationContext(), "plan_visit_appt", null);

        }


    }

    /**
     * This screen sends no request, so there is nothing to handle.
     */
    @Override
    public void onEaiResultSuccess(String action, ArrayList<? extends EaiResponseData> responseData) {

    }

}

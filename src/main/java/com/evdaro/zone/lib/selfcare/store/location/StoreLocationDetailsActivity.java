/*
 * Shows the details of one store passed in through the launching Intent: name, address, hours,
 * distance, service type, service icons and an optional ready-now notice. It also offers buttons
 * to call, navigate or book an appointment. onCreate reads the store extra first, and
 * populateStoreInfo, findButtons and findIcons all read mStoreInfo, so they must run after it is
 * set. Each button click also sends a reporting event through Utils, and taps on the page's item
 * list run the action built by the tapped item.
 */
package com.evdaro.zone.lib.selfcare.store.location;

import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdaro.zone.lib.core.AdapterPageActivity;
import com.evdaro.zone.lib.core.DisplayableItem;
import com.evdaro.zone.lib.core.action.Action;
import com.evdaro.zone.lib.core.action.Params;
import com.evdaro.zone.lib.selfcare.R;
import com.evdaro.zone.lib.selfcare.appointment.AppointmentItem;
import com.evdaro.zone.lib.selfcare.appointment.AppointmentTypeActivity;
import com.evdaro.zone.lib.selfcare.store.eai.StoreInfoResponseData;
import com.evdaro.zone.lib.selfcare.store.views.StationaryAdapterView;
import com.evdaro.zone.lib.selfcare.utils.Utils;

import java.util.List;

public class StoreLocationDetailsActivity extends AdapterPageActivity implements AdapterView.OnItemClickListener {

	protected List<DisplayableItem> mListItems;
	protected Typeface robotobold;
	protected TextView nameField;
	protected TextView addressField;
	protected TextView hoursField;
	protected TextView fullServiceField;
	protected Button callButton;
	protected Button directionsButton;
	protected Button appointmentButton;
	protected TextView distanceField;
	/**
	 * Set once in onCreate from the Parcelable extra; the populate and icon steps dereference it
	 * without a null check.
	 */
	protected StoreInfoResponseData mStoreInfo;
	protected ImageView businessIcon;
	protected ImageView salesIcon, repairIcon, spanishIcon, paymentIcon;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// set the action bar title
		String title = getString(R.string.find_a_store_title);
		mZoneActionBar.setActionBarTitle(title);

		Intent receivedIntent = getIntent();
		// The key must match the one the launching screen used with putExtra, or this yields null.
		mStoreInfo = (StoreInfoResponseData) receivedIntent
				.getParcelableExtra("com.evdaro.zone.lib.selfcare.utils.storeExtraKey");

		populateStoreInfo();
		findButtons();
		findIcons();
		
		// The layout's list view must be a StationaryAdapterView, or this cast throws
		// ClassCastException.
		StationaryAdapterView adapterView = (StationaryAdapterView) this
				.findViewById(getAdapterViewId());
		adapterView.setOnItemClickListener(this);

	}

	@Override
	protected int getLayoutId() {
		return R.layout.store_details_activity;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Public, and it looks the views up again on each call before filling them, so it can be
	 * rerun.
	 */
	public void populateStoreInfo() {

		// initialize objects on this page, not including buttons
		nameField = (TextView) this.findViewById(R.id.nameField);
		addressField = (TextView) this.findViewById(R.id.addressField);
		distanceField = (TextView) this.findViewById(R.id.info_distanceField);
		hoursField = (TextView) this.findViewById(R.id.hoursField);
		fullServiceField = (TextView) this.findViewById(R.id.fullServiceField);

		// Full-service stores show one label, and every other store shows the sales-only label.
		boolean isFullService = mStoreInfo.isFullService();

		// Set the values in the GUI
		String fullServiceText = null;
		if (isFullService)
			fullServiceText = getString(R.string.full_service_store_label);
		else
			fullServiceText = getString(R.string.sales_only_label);
		fullServiceField.setText(fullServiceText);
		hoursField.setText(mStoreInfo.getStoreHours());
		nameField.setText(mStoreInfo.getLocationName());

		// Exceptions from building the address are only logged, which leaves the address view with
		// its layout text.
		try {
			addressField.setText(mStoreInfo.addressString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		// Distance is shown as given with " mi" appended, for example "2.4 mi". When it is null
		// the field keeps its layout text.
		if (mStoreInfo.getDistance() != null) {
			distanceField.setText(mStoreInfo.getDistance() + " mi");
		}
		
		// The ready-now text is parsed as HTML so markup in the string resource renders. When the
		// store lacks support, the view keeps its layout visibility.
		if (mStoreInfo.isReadyNowSupported()) {
			TextView readyNowField = (TextView) findViewById(R.id.readynow);
			readyNowField.setText(Html.fromHtml(getString(R.string.ready_now)));
			readyNowField.setVisibility(View.VISIBLE);
			
		}

	}

	private void findButtons() {
		callButton = (Button) this.findViewById(R.id.callButton);
		directionsButton = (Button) this.findViewById(R.id.directionsButton);
		appointmentButton = (Button) this.findViewById(R.id.appointmentButton);

		callButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				callStore();

				// Reported after callStore, so a store without a phone still records the tap.
				Utils.setStoreReporting(getApplicationContext(), "store_detail_call", null);
			}
		});

		directionsButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Reported before navigation starts; the two -1 arguments are passed to
				// openNavigation as they stand.
				Utils.setStoreReporting(getApplicationContext(), "store_detail_nav", null);
				Utils.openNavigation(StoreLocationDetailsActivity.this, -1, -1,
						mStoreInfo.getLatitude(), mStoreInfo.getLongitude());
			}
		});

		appointmentButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				makeAppointment();

				Utils.setStoreReporting(getApplicationContext(), "store_detail_visit", null);
			}
		});
	}

	// show each service icon, dimmed when the store does not offer that service
	protected void findIcons() {
		initializeIcon(R.id.salesIcon, R.drawable.ic_sales,
				mStoreInfo.hasSalesService());
		initializeIcon(R.id.repairIcon, R.drawable.ic_repair,
				mStoreInfo.hasRepairService());
		initializeIcon(R.id.paymentIcon, R.drawable.ic_bill_payment,
				mStoreInfo.isBillPaySupported());
		initializeIcon(R.id.spanishIcon, R.drawable.ic_speak_spanish,
				mStoreInfo.isSpanishSupported());
	}

	/**
	 * Takes both a view id and a drawable id so the layout needs no fixed image; the view must be
	 * an ImageView for the cast to hold.
	 */
	protected void initializeIcon(int viewId, int res, boolean isEnabled) {
		Drawable drawable = this.getResources().getDrawable(res);

		View view = this.findViewById(viewId);
		((ImageView) view).setImageDrawable(drawable);

		// if service not supported...
		float alpha = (isEnabled ? 1.0f : .15f);

		// based on which the alpha changes.
		view.setAlpha(alpha);
	}

	// =============================================
	// =
	// = Call Store
	// =
	// =============================================

	protected void callStore() {
		// ACTION_CALL places the call directly, without a dialer step, which on Android needs the
		// call-phone permission.
		if (storeHasValidPhone() == false)
			return;

		Intent intent = new Intent(Intent.ACTION_CALL);
		// The phone is used exactly as returned, with "tel:" in front.
		intent.setData(Uri.parse("tel:" + mStoreInfo.getStorePhone()));
		startActivity(intent);
	}

	// =============================================
	// =
	// = Make Appointment
	// =
	// =============================================

	protected void makeAppointment() {
		// The store travels inside an AppointmentItem under the appointment item key, so the
		// appointment type screen gets the same store this page shows.
		Intent appointmentIntent = new Intent(this, AppointmentTypeActivity.class);
		AppointmentItem item = new AppointmentItem();
		item.setStoreInfo(mStoreInfo);
		
		appointmentIntent.putExtra("com.evdaro.zone.lib.selfcare.appointment.item", item);
		startActivity(appointmentIntent);
	}

	/**
	 * True only when a store is loaded and its phone is not null; an empty phone string still
	 * counts as valid.
	 */
	protected boolean storeHasValidPhone() {
		return !(mStoreInfo == null || mStoreInfo.getStorePhone() == null);
	}

	@Override
	protected int getAdapterViewId() {
		return R.id.page_item_list;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// Get the action params of the tapped item
		Params param = mListAdapter.get(position).createActionParams();

		// Execute the action
		Action.instance().doAction(this, param);
	}
}

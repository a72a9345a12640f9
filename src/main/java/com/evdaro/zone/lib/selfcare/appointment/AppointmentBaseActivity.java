/*
 * Shared base for the appointment screens that wraps each subclass layout in a common frame with a
 * loading veil and a title header, and carries one AppointmentItem from screen to screen. onCreate
 * restores the item from saved state, falling back to the launching Intent, and startActivity puts
 * it into every outgoing Intent, so the next screen reads the same data. Subclasses call
 * setContentView after super.onCreate and switch the veil on and off around requests made through
 * mManager. They receive results through the IEaiResponseListener methods, and by default a failed
 * request closes the screen.
 */
package com.evdaro.zone.lib.selfcare.appointment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdaro.zone.lib.core.DisplayableItem;
import com.evdaro.zone.lib.core.PageActivity;
import com.evdaro.zone.lib.core.eai.EaiErrorHandler;
import com.evdaro.zone.lib.core.eai.IEaiResponseListener;
import com.evdaro.zone.lib.selfcare.R;
import com.evdaro.zone.lib.selfcare.store.eai.StoreInfoResponseData;

public abstract class AppointmentBaseActivity extends PageActivity implements IEaiResponseListener
{
	public static final String PAGE_NAME = "Appointment";
	
	public static final String APPOINTMENT_EXTRA_INTENT_KEY = "com.evdaro.zone.lib.selfcare.appointment.item";

	protected AppointmentItem mAppointmentItem;
    protected AppointmentManager mManager;
    
    private ViewGroup mContentView;
    private View mVeilView;
    private View mTitleView;
    
    private StoreInfoResponseData mStoreInfo;
    /**
     * Cleared by hideTitle so that later hideVeil calls leave the header hidden.
     */
    private boolean bNeedTitle = true;
    
    @Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		// The frame is set through super because setContentView here is overridden to add views
		// into that frame instead.
		super.setContentView(R.layout.appointment_base_activity);	
		retrieveAppointmentItem(savedInstanceState);
		
		setErrorHandler(new EaiErrorHandler(this));
		// mManager is given the error handler set just above, so that handler must be in place
		// first.
		mManager = new AppointmentManager(this, getZoneErrorHandler());
		
		mContentView = (ViewGroup)findViewById(R.id.content_view);
        mVeilView = findViewById(R.id.veilframe);
        mTitleView = findViewById(R.id.appt_title_layout);
        
		// getAppointmentItem creates an empty item when neither saved state nor the Intent held
		// one, so this line never fails for lack of an item.
		mStoreInfo = getAppointmentItem().getStoreInfo();
		
		setTitle();
	}
	
	private void setTitle()
	{
		// The generic title is set first and stays when there is no item or its type is neither 1
		// nor 0.
		mZoneActionBar.setActionBarTitle(getString(R.string.appt_main_title));
		
		if (mAppointmentItem != null)
		{
			int type = mAppointmentItem.getAppointmentType();
			
			// 1: future appointment, 0: walk-in
			if (type == 1)
			{
				mZoneActionBar.setActionBarTitle(getString(R.string.appt_screen_1_future_title));
			}
			else if (type == 0)
			{
				mZoneActionBar.setActionBarTitle(getString(R.string.appt_screen_1_walkin_title));
			}
		}
	}
	
	@Override
	protected String getPageName() 
	{
		return PAGE_NAME;
	}
    
    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
    	// Saving the item lets a recreated screen rebuild from its own state rather than from the
    	// launching Intent.
    	if(outState != null && mAppointmentItem != null)
		{
			outState.putParcelable(APPOINTMENT_EXTRA_INTENT_KEY, mAppointmentItem);
		}
    	
    	super.onSaveInstanceState(outState);
    }
    
    protected void showVeil()
    {
    	showVeil(true);
    }
    
    /**
     * With hideContent false only the veil appears, over content and header that stay visible.
     */
    protected void showVeil(boolean hideContent)
    {
    	mVeilView.setVisibility(View.VISIBLE);
    	
    	if(hideContent)
    	{
    		mContentView.setVisibility(View.GONE);
    		mTitleView.setVisibility(View.GONE);
    	}
    }
    
	protected void hideVeil() 
	{
		mVeilView.setVisibility(View.GONE);
		mContentView.setVisibility(View.VISIBLE);
		
		if(bNeedTitle)
		{
			mTitleView.setVisibility(View.VISIBLE);
		}
    }
	
	protected void hideTitle()
	{
		bNeedTitle = false;
		mTitleView.setVisibility(View.GONE);
	}
	
	@Override
	public void setContentView(int view) 
	{
		// Inflates with no parent and appends the result to the content frame. This works only
		// after onCreate here has found mContentView, and a second call stacks both layouts.
		View rootView = getLayoutInflater().inflate(view, null);
		mContentView.addView(rootView);
	}
	
	protected void setTitleLayout(int title, int description, int image)
	{
		mTitleView.setBackgroundColor(this.getResources().getColor(R.color.lighterGray));
		
		TextView titleView = (TextView)this.findViewById(R.id.feature_title);
		titleView.setText(getString(title));
		
		TextView descView = (TextView)this.findViewById(R.id.feature_text);
		descView.setText(getString(description));
		descView.setTextColor(this.getResources().getColor(R.color.lightGray));
		
		ImageView iconView = (ImageView)this.findViewById(R.id.feature_icon);
		iconView.setImageResource(image);
	}

    @Override
    public void updateItemView(DisplayableItem item) { }

    @Override
    public void addToView(DisplayableItem item) { }

    @Override
    protected void refreshView() { }

    @Override
    protected void clearView() { }

    /**
     * Saved state takes priority; the Intent is read only when no saved item was found.
     */
    private void retrieveAppointmentItem(Bundle savedInstance)
	{
		if (savedInstance != null) 
		{
			mAppointmentItem = savedInstance
					.getParcelable(APPOINTMENT_EXTRA_INTENT_KEY);
		}

		if (mAppointmentItem == null)
		{
			mAppointmentItem = getIntent().getParcelableExtra(
					APPOINTMENT_EXTRA_INTENT_KEY);
		}
	}
    
    protected AppointmentItem getAppointmentItem()
    {
    	if(mAppointmentItem == null)
    	{
    		mAppointmentItem = new AppointmentItem();
    	}
    	
    	return mAppointmentItem;
    }
    
    protected StoreInfoResponseData getStoreInfo()
    {
    	return mStoreInfo;
    }
    
    @Override
    public void startActivity(Intent intent)
	{
		// Attaching the item here is how it reaches the next screen; a null intent is passed on
		// unchanged.
		if(intent != null)
		{
			intent.putExtra(APPOINTMENT_EXTRA_INTENT_KEY, mAppointmentItem);
		}
		
		super.startActivity(intent);
	}
    
    @Override
	public void onEaiResultFailed(String action, int errorCode, String errorMessage) 
	{
		onEaiResultFailed(action, errorCode, errorMessage, true);
	}
    
    /**
     * With finish false the failure is ignored here and the screen stays open, so each subclass
     * chooses per action.
     */
    protected void onEaiResultFailed(String action, int errorCode, String errorMessage, boolean finish)
    {
    	if(finish)
    	{
    		finish();
    	}
    }

}

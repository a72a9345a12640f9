package com.evdaro.zone.lib.selfcare.core.dashboard;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evdaro.psdg.android.commons.Prefs;
import com.evdaro.zone.lib.core.DisplayableActivity;
import com.evdaro.zone.lib.core.PageActivity;
import com.evdaro.zone.lib.core.PageItem;
import com.evdaro.zone.lib.core.PageItemContainer;
import com.evdaro.zone.lib.core.PageItemFactory;
import com.evdaro.zone.lib.core.data.Item;
import com.evdaro.zone.lib.core.data.Page;
import com.evdaro.zone.lib.core.style.TextViewStyle;
import com.evdaro.zone.lib.guardian.diagnostic.TestStatus;
import com.evdaro.zone.lib.selfcare.R;
import com.evdaro.zone.lib.selfcare.core.data.DiagnosticSnapshot;
import com.evdaro.zone.lib.selfcare.core.data.ResultsController;
import com.evdaro.zone.lib.selfcare.core.data.SelfCareContentProvider;
import com.evdaro.zone.lib.selfcare.core.service.DTCUpdateListener;
import com.evdaro.zone.lib.selfcare.core.service.SelfCareEventService;
import com.evdaro.zone.lib.selfcare.core.testcases.TestCase1002;
import com.evdaro.zone.lib.selfcare.utils.Utils;

import java.util.ArrayList;

import org.apache.log4j.Logger;
import org.json.JSONException;
import org.json.JSONObject;

/*****************************************************************************************
 ** This dashboard item is designed to keep the customer informed of any events 
 ** that relate to Phone Software or PRL updates.
 *****************************************************************************************/
public class SystemUpdateItem extends PageItem 
                              implements DTCUpdateListener 
{

    public static final String ITEM_TYPE = "system_update_item";

    private static Logger log = Logger.getLogger(SystemUpdateItem.class);
    private static int LAYOUT_ID = R.layout.dashboard_list_item;
    /**
     * setTag(int, Object) requires an application resource id as its key, which is why a string
     * resource id is used.
     */
    private static int TAG_ID = R.string.system_update_view_holder;
    private static TextViewStyle sTitleStyle = new TextViewStyle("feature_title");
    private static TextViewStyle sTextStyle = new TextViewStyle("feature_text");

    /** Holds a reference to the <code>Handler</code> to update this view. */
    protected Handler sRefreshHandler;

    // Holds all the test-case ids in this item.
    private ArrayList<String> sCaseIdList = new ArrayList<String>();

    private String sCurrentPrl = "";
    private String sDtcPrl = null;		
    private String sCurrentVersion = "";
    private String sDtcStatus = "";
    private boolean mDisplayed = false;
    
    // remember the last timestamp when logging pushed test cases
    private long mLastLoggedTimestamp = 0;
    
    /**************************************************************************************
     ** Instance generator.
     **************************************************************************************/
    protected SystemUpdateItem(Page page, Item item) 
    {
        super(page, item);
        
        // Add corresponding Test Cases
        addCaseId("401");
        addCaseId("403");
    }


    @Override
    public void onCreate(DisplayableActivity context, Bundle savedInstanceState) 
    {
        super.onCreate(context, savedInstanceState);

        // Load the latest results for this Dashboard Item
        ResultsController.getInstance().getLastChangedRecord(context);

        // A Handler built with no arguments binds to the looper of the thread running onCreate.
        // msg.what is passed on as the status.
        sRefreshHandler = new Handler()
        {
            public void handleMessage(Message msg)
            {
                log.debug("handleMessage called - db status [" + msg.what + "]");
                onContentChange(msg.what);
            }
        };
        
        // These captures set the baseline that hasPrlChanged and hasVersionChanged compare against
        // on resume.
        captureCurrentPrl();
        sCurrentVersion = Build.DISPLAY;
        
        context.addToView(this);
        context.addToLifecycle(this);
    } // end onCreate() method


    /**************************************************************************************
     ** Specific onResume() implementation for this Item.
     **************************************************************************************/
    public void onResume() 
    {
        super.onResume(); 

        SelfCareContentProvider.addListener(this);

        // || short-circuits. When the PRL changed, hasVersionChanged is not called and
        // sCurrentVersion keeps its old value, so a version change is detected on a later resume.
        boolean hasChanged = hasPrlChanged() || hasVersionChanged();
        if ( hasChanged )
        	SelfCareEventService.launchTestCase(getContext(), "400", null);
        
        // only update dashboard if this is second/subsequent pass
        if (mDisplayed) {
        	getContext().updateItemView(this);              		
        }
        
        // next pass will be upon resuming from another Activity, which
        // might have updated the PRL version and/or software version information
        mDisplayed = true;
    } // end onResume() method

    
    /**************************************************************************************
     **************************************************************************************/
    public void onPause() 
    {
    	mDisplayed = false;
        SelfCareContentProvider.removeListener(this);
        super.onPause(); 
    }
    

    @Override
    public void onDestroy() 
    {
    	mDisplayed = false;
        SelfCareContentProvider.removeListener(this);
        super.onDestroy(); 
    }
    
    
    /**************************************************************************************
     ** Returns the ViewType, which is the LAYOUT ID.
     **************************************************************************************/
    public int getViewType() 
    {
        return LAYOUT_ID;
    }
   

    @Override
    public View getView(final int position, final View convertView, ViewGroup parent) 
    {
        View row = convertView;
        
        PageActivity context = getContext();
        ViewHolder holder;
        if (row == null) 
        {
            row = context.getLayoutInflater().inflate( LAYOUT_ID, null );
            holder = new ViewHolder(row);
        } 
        else 
        {
            // A recycled row may carry no holder under TAG_ID. In that case one is built from the
            // row.
            holder = (ViewHolder) row.getTag(TAG_ID);
            if ( holder == null ) 
            {
                holder = new ViewHolder(row);
            }
        } // end if
        
        Item item = getItem();

        holder.summary_icon.setImageResource(R.drawable.ic_update_software);
        // A recycled row may still hold another item's click listener.
        row.setOnClickListener(null);
        row.setClickable(false);

        /******************************************************************************************
         ** Set status fields based on compliance with test results.
         ******************************************************************************************/
        ResultsController.ResultsContainer rcPrl;
        ResultsController.ResultsContainer rcSw;
        String statePrl = context.getString(R.string.prl_unavailable_label);
        
        // The PRL state comes from the "state" key of result 401's JSON description. It stays
        // unavailable when the result is null, the key is missing, or the JSON fails to parse.
        rcPrl = ResultsController.getInstance().getDashboardResult("401");
        if (rcPrl != null) {
            log.debug("Checking PRL update result:" + rcPrl.getTestStatus());
            try {
                JSONObject jsonObj = new JSONObject(rcPrl.getDescription());
                if (jsonObj.has("state") ) {
                    statePrl = jsonObj.getString("state");
                }
                else {
                    log.debug("getView - TestCase401 state in results from PRL test was unknown");                	
                }
            } catch (JSONException e) {
            	log.info("getView - TestCase401 results from PRL test generated JSONException from: " + rcPrl.getDescription());
            }
        }
        else {
            log.debug("getView - TestCase401 results from PRL test were null");        	
        }
        
        // TestCase403 DTC
        String stateSw = context.getString(R.string.prl_unavailable_label);
        rcSw = ResultsController.getInstance().getDashboardResult("403");
        if (rcSw != null) {
            log.debug("Printing SW update Item result:" + rcSw.getTestStatus());

            // PASS is matched case-sensitively, while WARNING ignores case. Any other status shows
            // as unavailable.
            if (rcSw.getTestStatus().equals(TestStatus.PASS.toString())) {
                stateSw = context.getString(R.string.prl_current_label);
            }
            else if(rcSw.getTestStatus().equalsIgnoreCase(TestStatus.WARNING.toString())) {
            	stateSw = context.getString(R.string.prl_update_now);
            }
            else {
            	stateSw = context.getString(R.string.prl_unavailable_label);
                log.debug("getView - TestCase401 status in results from SW test was unknown - status [" + rcSw.getTestStatus() + "]");                
            }
        }
        else {
            log.debug("getView - TestCase401 results from SW test were null");        	
        }
        
        // Both current gives pass; either one needing an update gives warning;
        // anything else is shown as unavailable.
        String stateText = context.getString(R.string.prl_unavailable_label);
        int iIndicatorFlag = -1; // 0 - pass, 1 - warning 
        
        // The states are compared, ignoring case, with the localized label texts, so the "state"
        // in 401 must equal one of those texts. A PRL update takes precedence over a software
        // update. If one side is current and the other unavailable, the result is unavailable.
        if ( statePrl.equalsIgnoreCase(context.getString(R.string.prl_current_label)) &&
             stateSw.equalsIgnoreCase(context.getString(R.string.prl_current_label)) 
           ) 
        {
            stateText = context.getString(R.string.prl_current_label);
            holder.status_icon.setImageResource(R.drawable.sym_connected_40px);
            iIndicatorFlag = 0;
        }
        else 
        if ( statePrl.equalsIgnoreCase( context.getString(R.string.prl_update_now) ) ) 
        {
            stateText = context.getString(R.string.prl_update_now);
            holder.status_icon.setImageResource(R.drawable.sym_warning_40px);
            iIndicatorFlag = 1;
        }
        else 
        if ( stateSw.equalsIgnoreCase( context.getString(R.string.prl_update_now) ) ) 
        {
            stateText = context.getString(R.string.prl_update_now);
            holder.status_icon.setImageResource(R.drawable.sym_warning_40px);
            iIndicatorFlag = 1;
        }
        else 
        {
        	stateText = context.getString(R.string.prl_unavailable_label);
            holder.status_icon.setImageResource(R.drawable.sym_na_40px);
            iIndicatorFlag = -1;
            log.debug("getView - TestCase401 state in results from PRL and SW tests was unknown - PRL state [" + statePrl + "] - SW state [" + stateSw + "]");                
        }

        /*****************************************************************************************
         ** Set the title, time and status text
         *****************************************************************************************/
        holder.title.setText(Html.fromHtml(item.getTitle()));
        // 86400000 ms is one day.
        holder.item_datetime.setText(Utils.promotedDateString(System.currentTimeMillis(), 86400000L, "h:mm a", "MM/dd h:mm"));
        // This text is a fixed literal, not a string resource, so it is not localized.
        holder.status_line.setText("Software, PRL, etc.");
        holder.state_line.setText(stateText);
        
        // log test case 1002 for a warning at most once per snapshot
        long timestamp = DiagnosticSnapshot.instance().getSnapshotTimestamp();
        boolean areSnapshotsEnabled = DiagnosticSnapshot.instance().isEnabled();
        if (areSnapshotsEnabled && (iIndicatorFlag == 1)) {		
        	// A warning is pushed as test case 1002 at most once per snapshot timestamp. Later
        	// renders with the same timestamp skip it.
        	if ((mLastLoggedTimestamp == 0) || (mLastLoggedTimestamp < timestamp)) {
	        	JSONObject paramObj = TestCase1002.buildParamObject(timestamp, iIndicatorFlag);
	        	DiagnosticSnapshot.instanceSync().pushTestCaseResults(getContext(), "1002", paramObj);
        		mLastLoggedTimestamp = timestamp;	// remember it
        	}
        }
        else {
        	// After any render that is not a warning, the next warning logs again, even within the
        	// same snapshot.
        	mLastLoggedTimestamp = 0;		// reset
        }

        return row;
    } // end getView() method


    /**************************************************************************************
     ** This method sets the handler for the page item so it can handle its own events.
     **
     ** @param handler - The handler instance to use.
     **************************************************************************************/
    public void setHandler(Handler handler)
    {
        // onCreate assigns a new handler, so one set here before onCreate is replaced there.
        sRefreshHandler = handler;
    } // end setHandler() method


    /**************************************************************************************
     ** This method returns the handler for the page item so it can handle its 
     ** own events.
     **************************************************************************************/
    public Handler getHandler()
    {
        return sRefreshHandler;
    } // end getHandler() method


    /**************************************************************************************
     ** This method sets the list of test cases the page item supports.
     **
     ** @param caseIdList - A list of test cases supported for this item.
     **************************************************************************************/
    public void setCaseIdList(ArrayList<String> caseIdList)
    {
        if ( caseIdList != null )
        {
            // The list is kept by reference, not copied. A null argument leaves the current list
            // in place.
            sCaseIdList = caseIdList;
        }
    } // end setCaseIdList() method


    /**************************************************************************************
     ** This method returns the list of test cases supported by the Item.
     **
     ** @return Returns a list of test cases supported by this item.
     **************************************************************************************/
    public ArrayList<String> getCaseIdList()
    {
        return sCaseIdList;
    } // end getCaseIdList() method


    /**************************************************************************************
     ** This method adds a test case to the list of test cases supported by the 
     ** page item.
     **
     ** @param caseId - The case id of the test case to add to the list.
     **************************************************************************************/
    public void addCaseId(String caseId)
    {
        if ( (sCaseIdList != null) && (caseId != null) )
        {
            // Duplicates are not checked, so an id can appear twice.
            sCaseIdList.add(caseId);
        }
    } // end addCaseId() method


    /**************************************************************************************
     ** This method returns the flag indicating whether the list of test cases
     ** contains the test case id specified.
     **
     ** @param caseId - The case id of the test case to locate.
     ** @return Returns true if item supports the specified test case id. Otherwise, false.
     **************************************************************************************/
    public boolean hasCaseId(String caseId)
    {
        boolean hasCaseId = false;

        // A null id always yields false.
        if ( (sCaseIdList != null) && (caseId != null) )
        {
            if ( sCaseIdList.contains(caseId) )
            {
                hasCaseId = true;
            }
        }

        return hasCaseId;
    } // end hasCaseId() method


    /**************************************************************************************
     ** Reloads the latest results and refreshes this item's view.
     **************************************************************************************/
    public void onContentChange(int status)
    {
        // Refresh the Data-Base
        ResultsController.getInstance().getLastChangedRecord(getContext());

        // Refresh the item View.
        getContext().updateItemView(this);
    } // end onContentChange() method
    
    
	// Read the current PRL from the device preferences.
	public String captureCurrentPrl() 
	{
        try {
            // Prefs can throw; any exception falls back to the "PRL" marker.
            sCurrentPrl = new Prefs(getContext()).getPrl();
            log.info("onCreate - current PRL is [" + sCurrentPrl + "]");
        } catch (Exception e) {
            // hasPrlChanged treats this marker as "unknown" and reports no change.
            sCurrentPrl = "PRL";        	
            log.debug("onCreate - unable to get current PRL [" + sCurrentPrl + "], probably because this APK is unsigned");
        }
        return sCurrentPrl;
	}


	// Return true if the PRL version has changed
	// since it was last evaluated.
	public boolean hasPrlChanged()
	{
		boolean hasChanged = false;
		// The previous value is saved before captureCurrentPrl overwrites the field. Each call
		// therefore moves the baseline, and a given change is reported only once.
		String  currPrl = sCurrentPrl;
		
		captureCurrentPrl();
		
		// The field has already been refreshed at this point, so an unknown read still resets the
		// baseline.
		if (	(sCurrentPrl == null) 
				|| (currPrl == null) 
				|| (sCurrentPrl.equals("PRL")) ) 
			return false;
		
		if ( !sCurrentPrl.equals(currPrl) )
			hasChanged = true;			
		
		if (	(!hasChanged) && (sDtcPrl != null) && (!sDtcPrl.equals(sCurrentPrl)) )				
			hasChanged = true;

		return hasChanged;
	}
	
	
	// Return true if the device build version has changed
	// since it was last evaluated.
	public boolean hasVersionChanged()
	{
		boolean hasChanged = false;
		// Like the PRL check, this saves the previous value and then refreshes the field from
		// Build.DISPLAY. A difference is reported once.
		String  currVersion = sCurrentVersion;
		String  currDtc = sDtcStatus;
		
		sCurrentVersion = Build.DISPLAY;
		
		if ( (sCurrentVersion == null) || (currVersion == null) )
			return false;
		
		if ( !sCurrentVersion.equals(currVersion) )
			hasChanged = true;
		
		if ( (!hasChanged) && (sDtcStatus != null) && (!sDtcStatus.equals(currDtc)) )		
			hasChanged = true;

		return hasChanged;
	}
 
    
    /**************************************************************************************
     ** Private class used to work with the Item view for creating the list 
     ***************************************************************************************/
    private static class ViewHolder 
    {

        TextView title;
        TextView status_line;
        TextView state_line;
        TextView item_datetime;
        ImageView summary_icon;
        ProgressBar animation;
        ImageView status_icon;

        /**
         * The holder tags itself onto the row so getView can reuse it. Text styles are applied
         * once per inflated row, not on each bind.
         */
        ViewHolder(View row) 
        {
            title = (TextView) row.findViewById(R.id.item_title);
            status_line = (TextView) row.findViewById(R.id.status_line);
            state_line = (TextView) row.findViewById(R.id.state_line);
            item_datetime = (TextView) row.findViewById(R.id.item_datetime);
	        summary_icon = (ImageView) row.findViewById(R.id.summary_icon);
            animation = (ProgressBar) row.findViewById(R.id.progress_indicator);
	        status_icon = (ImageView) row.findViewById(R.id.status_icon);

            sTitleStyle.apply(title);
	        sTextStyle.apply(status_line);
	        sTextStyle.apply(state_line);
	        sTextStyle.apply(item_datetime);

	        row.setTag(TAG_ID, this);
        } // end ViewHolder constructor
        
    } // end ViewHolder class
        

    /**************************************************************************************
     ** Factory that is responsible for handling SystemUpdateItem.
     **************************************************************************************/
    public static class Factory extends PageItemFactory 
    {
        @Override
        public void createPageItem(Page page, Item item, PageItemContainer container, Intent launchIntent) 
        {
            container.addPageItem( page, item, new SystemUpdateItem(page, item) );
        }
        
    } // end Factory class

    
} // end SystemUpdateItem class

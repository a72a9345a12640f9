/*
 * Shows a dashboard row with the device's build string and a software-update state taken from the
 * stored result of case "403". In onCreate it loads the last changed record and builds a Handler
 * that sends each message to onContentChange. It also restores the baseline build string from the
 * default shared preferences and registers the item with the activity's view and lifecycle. On
 * each resume the item listens to the content provider and launches case "400" when
 * hasVersionChanged reports a new build or a changed status; pause and destroy stop the listening.
 * getView reads the "403" result on every bind, and the ViewHolder turns it into a state label.
 */
package com.evdaro.zone.lib.selfcare.core.dashboard;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdaro.psdg.android.commons.Util;
import com.evdaro.zone.lib.core.DisplayableActivity;
import com.evdaro.zone.lib.core.ItemBackgroundViewHolder;
import com.evdaro.zone.lib.core.PageActivity;
import com.evdaro.zone.lib.core.PageItem;
import com.evdaro.zone.lib.core.PageItemContainer;
import com.evdaro.zone.lib.core.PageItemFactory;
import com.evdaro.zone.lib.core.data.Item;
import com.evdaro.zone.lib.core.data.Page;
import com.evdaro.zone.lib.core.style.TextViewStyle;
import com.evdaro.zone.lib.guardian.diagnostic.TestStatus;
import com.evdaro.zone.lib.selfcare.R;
import com.evdaro.zone.lib.selfcare.core.data.ResultsController;
import com.evdaro.zone.lib.selfcare.core.data.SelfCareContentProvider;
import com.evdaro.zone.lib.selfcare.core.service.DTCUpdateListener;
import com.evdaro.zone.lib.selfcare.core.service.SelfCareEventService;

import java.util.ArrayList;

import org.apache.log4j.Logger;

public class SoftwareUpdateItem extends PageItem implements DTCUpdateListener {
	public static final String ITEM_TYPE = "swupdate_item";
	
	/**
	 * Key under which the ViewHolder is stored on the row, so a recycled row can reuse its
	 * looked-up child views.
	 */
	private static final int TAG_ID = R.string.software_update_item_view_holder;
	
	/**
	 * Preference key for the build string saved at the last check; hasVersionChanged overwrites it
	 * on every resume.
	 */
	private static final String PREF_LAST_VERSION = ITEM_TYPE + "_last_version";
	
	private static Logger log = Logger.getLogger(SoftwareUpdateItem.class);

	private static TextViewStyle sTitleStyle = new TextViewStyle("feature_title");
	private static TextViewStyle sTextStyle = new TextViewStyle("feature_text");
	
	private int mLayoutId = R.layout.software_update_list_item;
	
	
	protected Handler     sRefreshHandler;
	/**
	 * Case IDs this item answers to as a DTCUpdateListener; the constructor adds "403", so the
	 * list is never empty after construction.
	 */
	private ArrayList<String> sCaseIdList = new ArrayList<String>();
	private String        sCurrentVersion = "";
	/**
	 * Status read from the "403" result in the last getView, or null when there was no result;
	 * hasVersionChanged compares against it.
	 */
	private String      sDtcStatus = "";
	/**
	 * onResume asks for a redraw only when this flag is still true from an earlier resume; pause
	 * and destroy clear it, so a normal pause/resume cycle skips that redraw.
	 */
	private boolean       mDisplayed = false;	
	protected SoftwareUpdateItem(Page page, Item item) {
		super(page, item);
		addCaseId("403");
	}

	@Override
	public void onCreate(DisplayableActivity context, Bundle savedInstanceState) {
		super.onCreate(context, savedInstanceState);
		ResultsController.getInstance().getLastChangedRecord(context);
		// The message code is only logged; onContentChange ignores it and simply reloads and
		// redraws.
		sRefreshHandler = new Handler() {
			@Override
		    public void handleMessage(Message msg) {
				log.debug("handleMessage called - db status [" + msg.what + "]");
				onContentChange(msg.what);	    
		    }
		};
		// The baseline is the build string saved at the last check, or the current one if none
		// was saved yet.
		sCurrentVersion = PreferenceManager.getDefaultSharedPreferences(context).getString(PREF_LAST_VERSION, Build.DISPLAY);
		context.addToView(this);
		context.addToLifecycle(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		log.debug("onResume called");
		SelfCareContentProvider.addListener(this);
		// hasVersionChanged also saves the current build string, so the check and the new baseline
		// happen in one call.
		if (hasVersionChanged()) {
			// The version has changed, so rerun the test case.
			log.debug("onResume - version has changed, launching test case");
			SelfCareEventService.launchTestCase(getContext(), "400", null);
		}
		if (mDisplayed) {
			getContext().updateItemView(this);
		}
		mDisplayed = true;
	}
	
	@Override
	public void onPause() {
		mDisplayed = false;
		SelfCareContentProvider.removeListener(this);
		super.onPause();
	}
	
	@Override
	public void onDestroy() {
		mDisplayed = false;	
		SelfCareContentProvider.removeListener(this);
		super.onDestroy();
	}
	
	@Override
	public int getViewType() {
		return mLayoutId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View   row = convertView;
		PageActivity activity = getContext();
		ViewHolder holder;
		// A recycled row whose tag has no holder under TAG_ID gets a fresh holder, which re-finds
		// its children and tags itself.
		if(row == null) {
			row = activity.getLayoutInflater().inflate(mLayoutId, null);
			holder = new ViewHolder(row);
		} else {
			holder = (ViewHolder)row.getTag(TAG_ID);
			if(holder == null) {
				holder = new ViewHolder(row);
			}
		}

		// Reading the result on every bind keeps the label current; a missing result leaves
		// sDtcStatus null, which shows "Unavailable".
		ResultsController.ResultsContainer rc = ResultsController.getInstance().getDashboardResult("403");
		if (rc != null) {
			sDtcStatus = rc.getTestStatus();
		} else {
			sDtcStatus = null;
		}
		Item item = getItem();
		holder.setTitle(item);
		holder.setStatusLine(item);
		holder.setStateLine(item,sDtcStatus);
		holder.summaryIcon.setImageResource(R.drawable.ic_update_software);
		return row;
	}

	/**
	 * Replaces the handler built in onCreate, so later messages are handled by whatever the caller
	 * passes.
	 */
	@Override
	public void setHandler(Handler handler) {
		sRefreshHandler = handler;
	}
	
	@Override
	public Handler getHandler() {
		return sRefreshHandler;
	}
	
	@Override
	public void setCaseIdList(ArrayList<String> caseIdList) {
		// A null list is ignored, so the existing list stays and addCaseId and hasCaseId keep
		// working.
		if (null != caseIdList) {
			sCaseIdList = caseIdList;
		}
	}
	
	@Override
	public ArrayList<String> getCaseIdList() {
		return sCaseIdList;
	}
	
	@Override
	public void addCaseId(String caseId) {
		if (null != sCaseIdList && null != caseId) {
			sCaseIdList.add(caseId);
		}
	}
	
	@Override
	public boolean hasCaseId(String caseId) {
		boolean hasCaseId = false;
		if (null != sCaseIdList && null != caseId) {
			hasCaseId = sCaseIdList.contains(caseId);
		}
		return hasCaseId;
	}
	
	/**
	 * Reloads the last changed record and asks the activity to rebuild this row, which runs
	 * getView again and picks up the new "403" result.
	 */
	public void onContentChange(int status) {
		ResultsController.getInstance().getLastChangedRecord(this.getContext());
		getContext().updateItemView(this);
	}
	
	/**
	 * Finds the row's child views once, styles the text views that exist, hides the datetime view
	 * and tags the row with itself; every setter skips a view the layout lacks.
	 */
	private static class ViewHolder extends ItemBackgroundViewHolder {
		TextView title;
		TextView statusText;
		TextView stateText;
		ImageView summaryIcon;
		TextView itemDatetime;

		ViewHolder(View row) {
			super(row);
			title = (TextView)row.findViewById(R.id.item_title);
			if(title != null) {
				sTitleStyle.apply(title);
			}
			statusText = (TextView)row.findViewById(R.id.status_line);
			if(statusText != null) {
				sTextStyle.apply(statusText);
			}
			stateText = (TextView)row.findViewById(R.id.state_line);
			if(stateText != null) {
				sTextStyle.apply(stateText);
			}
			summaryIcon = (ImageView)row.findViewById(R.id.summary_icon);
			itemDatetime = (TextView)row.findViewById(R.id.item_datetime);
			if (itemDatetime != null) {
				itemDatetime.setVisibility(View.GONE);
			}
			
			row.setTag(TAG_ID,this);
		}
		
		void setTitle(Item item) {
			if(title != null) {
				title.setText(item.getTitle());
			}		
		}
		
		void setStatusLine(Item item) {
			if(statusText != null) {
				// The line shows the live Build.DISPLAY, not the saved baseline; an empty build
				// string leaves the old text in place.
				String currentVersion = Build.DISPLAY;
				if(Util.isNonEmptyString(currentVersion)) {
					statusText.setText(currentVersion);
				}
			}
		}
		
		void setStateLine(Item item, String dtcStatus) {
			if(stateText != null) {
				if (dtcStatus != null) {
					log.debug("Printing SW update Item result [" + dtcStatus + "]");
					// PASS maps to "Current" and WARNING to "Update Now"; any other status, for
					// example FAIL, maps to "Unavailable", as does a null status.
					if (dtcStatus.equals(TestStatus.PASS.toString())) {
						stateText.setText("Current");
					} else if (dtcStatus.equals(TestStatus.WARNING.toString())) {
						stateText.setText("Update Now");
					} else {
						stateText.setText("Unavailable");
					}
				} else {
					stateText.setText("Unavailable");
				}
			}
		}
	}
	
	public static class Factory extends PageItemFactory {
		@Override
		public void createPageItem(Page page, Item item, PageItemContainer container, Intent intent) {
			container.addPageItem(page, item, new SoftwareUpdateItem(page, item));
		}
	}

	/**
	 * Example: baseline "A.1" and Build.DISPLAY "A.2" returns true and saves "A.2", so the next
	 * call returns false unless the status test fires; a null on either side skips the version
	 * comparison.
	 */
	public boolean hasVersionChanged() {
		boolean hasChanged = false;
		String currVersion = sCurrentVersion;
		String dtcStatus = sDtcStatus;
		sCurrentVersion = Build.DISPLAY;
		// commit() writes synchronously, so the new baseline is saved before the comparison.
		PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putString(PREF_LAST_VERSION, sCurrentVersion).commit();
		if ((null != sCurrentVersion) && (null != currVersion))  {
			if (!sCurrentVersion.equals(currVersion)) {
				hasChanged = true;
			}
		}
		if (!hasChanged) {
			if ((null != sDtcStatus) && (!sDtcStatus.equals(dtcStatus))) {
				hasChanged = true;		
			}
		}
		return hasChanged;
	}
}

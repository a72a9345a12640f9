package com.evdaro.zone.lib.selfcare.core.dashboard;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdaro.psdg.android.commons.Prefs;
import com.evdaro.zone.lib.core.DisplayableActivity;
import com.evdaro.zone.lib.core.ItemBackgroundViewHolder;
import com.evdaro.zone.lib.core.PageActivity;
import com.evdaro.zone.lib.core.PageItem;
import com.evdaro.zone.lib.core.PageItemContainer;
import com.evdaro.zone.lib.core.PageItemFactory;
import com.evdaro.zone.lib.core.data.Item;
import com.evdaro.zone.lib.core.data.Page;
import com.evdaro.zone.lib.core.style.TextViewStyle;
import com.evdaro.zone.lib.selfcare.R;
import com.evdaro.zone.lib.selfcare.core.data.ResultsController;
import com.evdaro.zone.lib.selfcare.core.data.SelfCareContentProvider;
import com.evdaro.zone.lib.selfcare.core.service.DTCUpdateListener;
import com.evdaro.zone.lib.selfcare.core.service.SelfCareEventService;

import java.util.ArrayList;

import org.apache.log4j.Logger;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The PRL update item view implementation is responsible for rendering the
 * item view itself.  The static content includes the item title.  The
 * dynamic content includes a status line (the PRL version) and a state line
 * taken from the latest PRL update result.
 */
public class PrlUpdateItem extends PageItem implements DTCUpdateListener

{

    /**
     * The item type identifier.
     */
    public static final String ITEM_TYPE = "prl_update";

    /**
     * The application log4j logger instance.
     */
    private static Logger log = Logger.getLogger(PrlUpdateItem.class);

    /**
     * The handler to update the view when a DTC finishes
     */
    protected Handler sRefreshHandler;

    /**
     * A list of diagnostic case id's we are monitoring the state for.
     */
    private ArrayList<String> sCaseIdList = new ArrayList<String>();

    /**
     * The layout declaration.
     */
    private int mLayoutId = R.layout.software_update_list_item;


    /**
     * The view holder tag id.
     */
    private static final int TAG_ID = R.string.prl_update_item_view_holder;

    /**
     * The title text style.
     */
    private static TextViewStyle sTitleStyle = new TextViewStyle("feature_title");

    /**
     * The text style.
     */
    private static TextViewStyle sTextStyle = new TextViewStyle("feature_text");

    /**
     * PRL last read from Prefs, or "PRL" when it could not be read. hasPrlChanged overwrites it on
     * every call.
     */
    private String sCurrentPrl = "";

    /**
     * Version taken from the last case 401 result during getView, or "PRL" when there is none. It
     * stays empty until the first getView.
     */
    private String sDtcPrl = "";

    /**
     * Whether the item has been displayed; the view is only refreshed on
     * resume after the first display.
     */
    private boolean mDisplayed = false;


    /**
     * Instantiates a new diagnostic item.
     *
     * @param pPage the container page.
     * @param pItem the item data.
     */
    protected PrlUpdateItem(final Page pPage, final Item pItem) {
        super(pPage, pItem);
        // Results for case 401 drive this row's version and state.
        addCaseId("401");
    }

    /**
     * fires when the activity is created.
     */
    @Override
    public void onCreate(final DisplayableActivity pContext, final Bundle pExtras) {
        super.onCreate(pContext, pExtras);
        // get the latest record and store in cache
        ResultsController.getInstance().getLastChangedRecord(pContext);
        //Handler for we will use to send DB async task result back and update the view.
        sRefreshHandler = new Handler(){
             public void handleMessage(Message msg){
                 log.debug("handleMessage called - db status [" + msg.what + "]");
                 onContentChange(msg.what);
             }
         };
         //Feature is being created, capture base PRL version to determine update
         captureCurrentPrl();
        pContext.addToView(this);
        pContext.addToLifecycle(this);
    }

    /**
     * fires when the activity is resumed.
     */
    @Override
    public void onResume() {
        super.onResume();
        log.debug("OnResume called");
        // listen for case updates while resumed
        SelfCareContentProvider.addListener(this);

        //this method determines if PRL has been updated by checking sCurrentPrl is the
        //same as captureCurrentPrl.
        if(hasPrlChanged()) {
            //Send DTC 400 to report the PRL change.
            SelfCareEventService.launchTestCase(getContext(), "400", null);
        }

        // update the view on resume
        if(mDisplayed) {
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
        SelfCareContentProvider.removeListener(this);
        super.onDestroy();
    }

    @Override
    public int getViewType() {
        return mLayoutId;
    }

    @Override
    public View getView(final int pPosition,  final View pConvertView, final ViewGroup pParent) {
        View row = pConvertView;
        PageActivity context = getContext();
        ViewHolder holder;

        if (row == null) {
            row = context.getLayoutInflater().inflate(mLayoutId, null);
            holder = new ViewHolder(row);
        } else {
            holder = (ViewHolder) row.getTag(TAG_ID);

            if (holder == null) {
                holder = new ViewHolder(row);
            }
        }

        Item item = getItem();
        holder.setTitle(item);
        // pass the status and state to the view holder
        // to display to the user.
        ResultsController.ResultsContainer rc = ResultsController.getInstance().getDashboardResult("401");
        if (rc != null) {
            log.debug("Printing PRL update Item result:" + rc.getTestStatus());

            // Shown when there is no result, when the description is not JSON, or when it has no
            // "version" key.
            sDtcPrl = "PRL";

            try {
                JSONObject jsonObj = new JSONObject(rc.getDescription());

                if(jsonObj.has("version")) {
                    sDtcPrl = jsonObj.getString("version");
                }
            }catch(JSONException e) {
                //do nothing
            }
        }else {
            sDtcPrl = "PRL";
        }
        holder.setStatusLine(item,sDtcPrl);
        holder.setStateLine(item, rc);
        holder.summaryIcon.setImageResource(R.drawable.ic_update_prl);
        return row;
    }

    @Override
    public void setHandler(Handler pNewHandler) {
        sRefreshHandler = pNewHandler;
    }

    @Override
    public Handler getHandler() {
        return sRefreshHandler;
    }

    @Override
    public void setCaseIdList(ArrayList<String> pCaseIdList) {
        // A null list is ignored and the current list is kept.
        if (pCaseIdList != null)
            sCaseIdList = pCaseIdList;
    }

    @Override
    public ArrayList<String> getCaseIdList() {
        return sCaseIdList;
    }

    @Override
    public void addCaseId(String pCaseId) {
        if(sCaseIdList != null && pCaseId != null)
        {
            sCaseIdList.add(pCaseId);
        }
    }

    @Override
    public boolean hasCaseId(String pCaseId) {
        boolean hasCaseId = false;
        if (sCaseIdList != null) {
            if(pCaseId != null) {
                if(sCaseIdList.contains(pCaseId)){
                    hasCaseId = true;
                }
            }
        }
        return hasCaseId;
    }

    /**
     * The status is not used beyond logging; the cache is reloaded and the row redrawn.
     */
    public void onContentChange(int status) {
        // get the latest record and store in cache
        ResultsController.getInstance().getLastChangedRecord(getContext());
        getContext().updateItemView(this);
    }

    /**
     * Stores and returns the PRL from Prefs. Any exception stores and returns "PRL" instead.
     */
    public String captureCurrentPrl() {

        try{
            sCurrentPrl = (new Prefs(getContext())).getPrl();
            log.info("onCreate - current PRL is [" + sCurrentPrl + "]");
        }catch(Exception e) {
            //returning current prl as PRL
            sCurrentPrl = "PRL";
            log.debug("onCreate - unable to get current PRL [" + sCurrentPrl + "]" +
                ", probably because this APK is unsigned");
        }

        return sCurrentPrl;
    }

    /**
     * True when the readable PRL differs from the previous reading or from the last DTC version.
     * For example, previous "123" and now "124" gives true. Both "123" with DTC version "122" also
     * gives true. A current value of "PRL" always gives false. An empty sDtcPrl before the first
     * getView makes any readable PRL count as changed.
     */
    public boolean hasPrlChanged() {
        boolean hasChanged = false;
        String currPrl = sCurrentPrl;
        captureCurrentPrl();

        if(sCurrentPrl != null && currPrl != null) {

            //if it is "PRL" then means we could not capture it.
            if(!sCurrentPrl.equals("PRL")) {

                //if the PRL are not equal, then the PRL changed to current.
                //captureCurrentPrl sets as current prl everytime we query its state.
                if(!sCurrentPrl.equals(currPrl)) {
                    hasChanged = true;
                }

                //Secondary check against the PRL version of the last DTC result.
                if(!hasChanged) {
                    if(sDtcPrl != null) {
                        if(!sDtcPrl.equals(sCurrentPrl)) {
                            hasChanged =true;
                        }
                    }
                }
            }
        }
        return hasChanged;
    }
    /**
     * The PRL content item view holder.
     */
    private static class ViewHolder extends ItemBackgroundViewHolder {

        /**
         * The text view to hold the feature title.
         */
        TextView title;

        /**
         * The text view to hold the PRL version
         */
        TextView statusText;

        /**
         * The text view to hold the status of the last update
         */
        TextView stateText;

        /**
         * The icon image view.
         */
        ImageView summaryIcon;

        /**
         * Constructs the holder object around the view.
         *
         * @param pRoot the root view for the item.
         */
        ViewHolder(final View pRoot) {
            super(pRoot);

            //Find items
            title       = (TextView)pRoot.findViewById(R.id.item_title);
            // Null checks let the holder work with layouts that lack any of these views.
            if(title != null)
                sTitleStyle.apply(title);

            statusText  = (TextView)pRoot.findViewById(R.id.status_line);
            if(statusText != null)
                sTextStyle.apply(statusText);

            stateText  = (TextView)pRoot.findViewById(R.id.state_line);
            if(stateText != null)
                sTextStyle.apply(stateText);

            summaryIcon = (ImageView)pRoot.findViewById(R.id.summary_icon);

            //setTag
            pRoot.setTag(TAG_ID, this);
        }

        /**
         * Sets the title for the item.
         *
         * @param pItem the data item
         */
        void setTitle(final Item pItem) {
            if(title != null)
                title.setText(pItem.getTitle());
        }

        /**
         * sets the status line for the diagnostic item.
         *
         * @param pItem the data item.
         * @param prlVersion the PRL version to show.
         */
        void setStatusLine(final Item pItem, String prlVersion) {
            if(statusText != null)
                statusText.setText(prlVersion);
        }

        /**
         * Sets the state line of the diagnostic item.
         *
         */
        void setStateLine(final Item pItem, ResultsController.ResultsContainer rc) {
            if(stateText != null) {
                // Kept when there is no result, when the description is not JSON, or when it has
                // no "state" key.
                String state = "Unavailable";
                if(rc != null) {
                    log.debug("Printing PRL update Item result:" + rc.getTestStatus());
                    try {
                        JSONObject jsonObj = new JSONObject(rc.getDescription());
                        if(jsonObj.has("state")) {
                            state = jsonObj.getString("state");
                        }
                    }catch(JSONException e) {
                        //do nothing
                    }
                }
                stateText.setText(state);
            }
        }
    }


    /**
     * The prl update item factory.
     */
    public static class Factory extends PageItemFactory {

        @Override
        public void createPageItem(final Page pPage, final Item pItem, final PageItemContainer pItemContainer, final Intent pIntent) {
            // Adds a new PrlUpdateItem for every item this factory is asked to create.
            pItemContainer.addPageItem(pPage, pItem, new PrlUpdateItem(pPage, pItem));
        }

    }
}

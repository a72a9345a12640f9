/*
 * Shows an alert row with an optional title and text, and on click opens the page identified by
 * PAGE_WDS, passing this item's query type, document type, search value and search title as JSON.
 * An alert is built either from a page Item through the Factory or directly from strings, in which
 * case createItem makes an Item of type and template "alert" with action type "none". getView
 * records the row's position and registers the item as the row's click listener; onClick then
 * builds parameters with createActionParams, runs them through Action and reports the click at
 * that recorded position.
 */
package com.evdaro.zone.lib.guardian.power_settings;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdaro.psdg.android.commons.Util;
import com.evdaro.zone.lib.core.CoreZone;
import com.evdaro.zone.lib.core.DisplayableActivity;
import com.evdaro.zone.lib.core.ItemBackgroundViewHolder;
import com.evdaro.zone.lib.core.PageActivity;
import com.evdaro.zone.lib.core.PageItem;
import com.evdaro.zone.lib.core.PageItemContainer;
import com.evdaro.zone.lib.core.PageItemFactory;
import com.evdaro.zone.lib.core.action.Action;
import com.evdaro.zone.lib.core.action.Params;
import com.evdaro.zone.lib.core.data.Content;
import com.evdaro.zone.lib.core.data.Item;
import com.evdaro.zone.lib.core.data.Page;
import com.evdaro.zone.lib.core.style.TextViewStyle;
import com.evdaro.zone.lib.guardian.R;

import org.json.JSONException;
import org.json.JSONObject;

public class StatusItem extends PageItem implements View.OnClickListener {
	public final static String ITEM_TYPE = "alert";
	
	public final static String PAGE_WDS = "wds_page"; //WDS page
	private static final String TAG = "Guardian";

    private static int LAYOUT_ID = R.layout.alert_item;
    private static final int TAG_ID = R.string.status_item_view_holder;
    private static TextViewStyle sTitleStyle = new TextViewStyle("feature_title");
    private static TextViewStyle sTextStyle = new TextViewStyle("feature_text");
	
    /**
     * Only stored and returned here; every constructor sets it to false.
     */
    private boolean mVisible = false;
    /**
     * Set on every getView, so onClick reports the position from the most recent binding.
     */
    private int mPosition;
	
	private String mQueryType = "wds",
			mDocType = "",
			mSearchValue = "",
			mSearchTitle = ""; 
		
    // construction
    protected StatusItem(Page page, Item pageItem) {
		super(page, pageItem);
		
		// Resets all search fields to empty; the string-based constructors run this first and then
		// set their own values over it.
		setVisible(false);
		setQueryType("");
		setDocType("");
		setSearchValue("");
		setSearchTitle("");
	}
    
	/**
	 * Builds the Item from the strings; the search fields stay empty, so a click sends a blank
	 * query type, document type, value and title.
	 */
	public StatusItem(Page page, String key, String title, String text, String url) {
		
		this(page, createItem(key, title, text, url));
		
		setVisible(false);
		setQueryType("");
		setDocType("");
		setSearchValue("");
		setSearchTitle("");
	}
	
	/**
	 * Sets the search value and title but leaves the query type and document type empty.
	 */
	public StatusItem(Page page, String key, String title, String text, String searchValue, String searchTitle, String url) {
		
		this(page, createItem(key, title, text, url));
		
		setVisible(false);
		setQueryType("");
		setDocType("");
		setSearchValue(searchValue);
		setSearchTitle(searchTitle);
	}
	
	/**
	 * Also sets the document type; the query type stays empty.
	 */
	public StatusItem(Page page, String key, String title, String text, String docType, String searchValue, String searchTitle, String url) {
		
		this(page, createItem(key, title, text, url));
		
		setVisible(false);
		setQueryType("");
		setDocType(docType);
		setSearchValue(searchValue);
		setSearchTitle(searchTitle);
	}
	
	/**
	 * The full form sets all four search fields and is the only one that sets a query type.
	 */
	public StatusItem(Page page, String key, String title, String text, String queryType, String docType, String searchValue, String searchTitle, String url) {
		
		this(page, createItem(key, title, text, url));
		
		setVisible(false);
		setQueryType(queryType);
		setDocType(docType);
		setSearchValue(searchValue);
		setSearchTitle(searchTitle);
	}
	
    public void setVisible(boolean isVisible) {
        mVisible = isVisible;
    }
    
    public boolean isVisible() {
        return mVisible;
    }
    
    public void setQueryType(String queryType) {
        // Null is stored as an empty string, so the JSON in createActionParams carries a string
        // for this key.
        mQueryType = (queryType==null) ? "" : queryType;
    }
    
    public String getQueryType() {
        return mQueryType;
    }
    
    public void setDocType(String docType) {
        mDocType = (docType==null) ? "" : docType;
    }
    
    public String getDocType() {
        return mDocType;
    }
    
    public void setSearchValue(String searchValue) {
        mSearchValue = (searchValue==null) ? "" : searchValue;
    }
    
    public String getSearchValue() {
        return mSearchValue;
    }
    
    public void setSearchTitle(String searchTitle) {
        // Unlike the other setters, this keeps null as it is; JSONObject.put with a null value
        // leaves the searchTitle key out of the click parameters.
        mSearchTitle = searchTitle;
    }
    
    public String getSearchTitle() {
        return mSearchTitle;
    }
	
	public static com.evdaro.zone.lib.core.data.Item createItem(String key, String title, String text, String url)
	{
		// The key becomes the Item's id and the url its uri; the null arguments leave those fields
		// unset.
		com.evdaro.zone.lib.core.data.Item item = new com.evdaro.zone.lib.core.data.Item(
				key, //Id
				ITEM_TYPE, //type
				ITEM_TYPE, //template
				title, //title
				null,
				text, //text
				null,
				"none", // action type
				null,
				url, //uri
				null,
				null,
				null
		);
		
		return item;
	}
	
    @Override
    public void onCreate(DisplayableActivity activity, Bundle savedInstanceState) {
        super.onCreate(activity, savedInstanceState);
    }

	@Override
	public int getViewType() {
		return LAYOUT_ID;
	}

    /**
     * Created new view or reuses existing
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        PageActivity activity = getContext();
        
        // Remembered for onClick, which reports the click at this position.
        mPosition = position;
        
        ViewHolder holder = null;
		
        if (row == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            row = inflater.inflate(getViewType(), null);
            holder = new ViewHolder(row);
        } else {
            holder = (ViewHolder)row.getTag(TAG_ID);
            if (holder == null) {
                holder = new ViewHolder(row);
            }
        }
        
        final Item item = getItem();
        
		// title
		String title = item.getTitle();
		// An empty or missing title or text is hidden with GONE, so it takes no space and a
		// recycled row shows no stale text.
		if(Util.isNonEmptyString(title)) {
		    holder.alert_title.setText(title);
		    holder.alert_title.setVisibility(View.VISIBLE);
		} else {
		    holder.alert_title.setVisibility(View.GONE);
		}
		
		// text
		String text = item.getText();
        if(Util.isNonEmptyString(text) ) {
            holder.alert_text.setText(text);
            holder.alert_text.setVisibility(View.VISIBLE);
        } else {
            holder.alert_text.setVisibility(View.GONE);
        }
		
		// The item itself handles row clicks, so a recycled row is rebound to whichever StatusItem
		// drew it last.
		row.setOnClickListener(this);
        
        return row;
    }
    
    @Override
    public Params createActionParams() {
        // Without loaded content this returns null, and the click passes null parameters to
        // Action.
        final Content content = CoreZone.getContent();
        Params params = null;
        if (content != null){
            Page page = content.getPage(PAGE_WDS);
            // When the content has no PAGE_WDS page, a new Page with that id and the help label as
            // title is created; only its id is used below.
            if (page == null) {
                String title =getContext().getString(R.string.help_label);
                page = new Page(PAGE_WDS, "wds_item", null, title, null, null);
            }
            try {
                JSONObject json = new JSONObject();
                json.put("queryType", getQueryType());
                json.put("docType", getDocType());
                json.put("searchValue", getSearchValue());
                json.put("searchTitle", getSearchTitle());
                
                String id = page.getId();
                String json_data = json.toString();
                Bundle extra_data = new Bundle();
                // The extra title is the title of the page this alert sits on, not of the page
                // being opened.
                extra_data.putString("com.evdaro.extra.TITLE",  getPage().getTitle());
                
                // Any exception while building leaves params null; it is logged and null is
                // returned.
                params = new Params("page", id, json_data, null, extra_data);
            } catch (JSONException e) {
                Log.e(TAG, "", e);
            } catch (Throwable t) {
                Log.e(TAG, "StatusItem Exception:", t);
            } 
        }
        return params;
    }
    
	public void onClick(View v) {
		
		// Parameters are rebuilt on each click, so changes to the search fields made after binding
		// still take effect.
		Action.instance().doAction(getContext(), createActionParams());
		
		getContext().reportItemClicked(mPosition, getUserViewableItem());
	}
    
    public static class Factory extends PageItemFactory {
        @Override
        public void createPageItem(Page page, Item pageItem,
                PageItemContainer container, Intent intent) {
            
            // Wraps the page item directly, and its search fields all start empty.
            container.addPageItem(page, pageItem, new StatusItem(page, pageItem));
        }
    }
    
    static class ViewHolder extends ItemBackgroundViewHolder {
        TextView alert_title;
        TextView alert_text;
        ImageView imageView;

        /**
         * Title and text are styled only if the layout contains them; the holder is stored under
         * TAG_ID for reuse by getView.
         */
        ViewHolder(View row) {
            super(row);
            alert_title = (TextView)row.findViewById(R.id.alert_title);
            if (alert_title != null) {
                sTitleStyle.apply(alert_title);
            }
            alert_text = (TextView)row.findViewById(R.id.alert_text);
            if (alert_text != null) {
                sTextStyle.apply(alert_text);
            }
            imageView = (ImageView)row.findViewById(R.id.feature_icon);
                    
            row.setTag(TAG_ID,  this);
        }
    }
	
}

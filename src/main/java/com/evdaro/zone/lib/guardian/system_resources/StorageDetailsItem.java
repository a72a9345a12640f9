/*
 * Base for storage detail rows that redraw whenever new system resource data arrives. onCreate
 * obtains the shared SystemResources instance and registers the item with the activity's view and
 * lifecycle. onResume and onPause then add and remove it as a listener, so updates reach it only
 * while it is resumed. Subclasses read the latest sample through getMostRecentData or acquire one
 * with getInitialSystemResource. The nested factory picks the concrete row from the item template.
 */
package com.evdaro.zone.lib.guardian.system_resources;

import android.content.Intent;
import android.os.Bundle;

import com.evdaro.zone.lib.core.DisplayableActivity;
import com.evdaro.zone.lib.core.PageItem;
import com.evdaro.zone.lib.core.PageItemContainer;
import com.evdaro.zone.lib.core.PageItemFactory;
import com.evdaro.zone.lib.core.data.Item;
import com.evdaro.zone.lib.core.data.Page;
import com.evdaro.zone.lib.core.style.TextViewStyle;
import com.evdaro.zone.lib.guardian.R;
import com.evdaro.zone.lib.guardian.data.FilesystemInfo;
import com.evdaro.zone.lib.guardian.data.GuardianData;

import java.text.DecimalFormat;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Abstract base class for storage details stage
 * 
 */
public abstract class StorageDetailsItem extends PageItem implements SystemResourceListener
{
    public static final String ITEM_TYPE = "storage_details";
    public static final String TEMPLATE_APP = "apps";
    public static final String TEMPLATE_MEDIA = "media";

    /**
     * MediaStorageItem returns MEDIA_LAYOUT_ID as its view type and inflates it for its rows.
     */
    protected static int APP_LAYOUT_ID = R.layout.storage_details_app;
    protected static int MEDIA_LAYOUT_ID = R.layout.storage_details_media;
    /**
     * String resource id used as the key for View.setTag, which requires a resource id so that
     * keys stay unique.
     */
    protected static int TAG_ID = R.string.storage_details_view_holder;
    /**
     * Up to two decimals with no grouping; for example 12.3456 formats as 12.35.
     */
    protected static final DecimalFormat sDecimalFormat = new DecimalFormat("###.##");
    protected static TextViewStyle sTitleStyle = new TextViewStyle("feature_title");
    protected static TextViewStyle sTextStyle = new TextViewStyle("feature_text");
    protected static TextViewStyle sLabelStyle = new TextViewStyle("my_device_label");
    protected Logger log = Logger.getLogger(StorageDetailsItem.class);
    private SystemResources mSystemResources = null;

    protected StorageDetailsItem(Page page, Item item)
    {
        super(page, item);
    }

    /* (non-Javadoc)
     * @see com.evdaro.zone.lib.core.PageItem#onCreate(com.evdaro.zone.lib.core.DisplayableActivity, android.os.Bundle)
     */
    @Override
    public void onCreate(DisplayableActivity context, Bundle savedInstanceState)
    {
        super.onCreate (context, savedInstanceState);
        // onResume and onPause dereference mSystemResources, so onCreate has to run first.
        mSystemResources = SystemResources.instance (context);
        context.addToView (this);
        context.addToLifecycle (this);
    }
    
    /* (non-Javadoc)
     * @see com.evdaro.zone.lib.core.PageItem#onResume()
     */
    @Override
    public void onResume()
    {
        super.onResume();
        mSystemResources.addListener (this);
    }
    
    /* (non-Javadoc)
     * @see com.evdaro.zone.lib.core.PageItem#onPause()
     */
    @Override
    public void onPause()
    {
        super.onPause();
        mSystemResources.removeListener (this);
    }
    
    @Override
    public void onNewSystemResourceData (SystemResourceData data)
    {
        // The row redraws, and the drawing code reads the newest sample itself through
        // getMostRecentData.
        getContext().updateItemView (this);
    }
    
    protected SystemResourceData getMostRecentData()
    {
        return mSystemResources.getMostRecentData();
    }

	/**
	 * Retrieve and return initial system resource data
	 * 
	 * @return the acquired data, or null if acquiring it failed
	 */
	public SystemResourceData getInitialSystemResource() 
	{
		SystemResourceData result = null;
		try
		{
			result = SystemResourceData.acquire (getContext(), System.currentTimeMillis(), null);
		}
		catch (Exception e)
		{
			// Any failure is logged at debug level and reported as null rather than thrown.
			log.debug ("Reacquire system resource exception:" + e.getMessage());
		}
		return result;
	}
    
    /**
     * Factory for storage details items
     * 
     */
    public static class Factory extends PageItemFactory
    {
        /**
         * @see com.evdaro.zone.lib.core.PageItemFactory#createPageItem(com.evdaro.zone.lib.core.data.Page,
         *   com.evdaro.zone.lib.core.data.Item, com.evdaro.zone.lib.core.PageItemContainer, android.content.Intent)
         */
        @Override
        public void createPageItem(Page page, Item item, PageItemContainer container, Intent params)
        {
            // Templates other than apps and media add no item.
            if (TEMPLATE_APP.equals (item.getTemplate()))
            {
                container.addPageItem (page, item, new AppStorageItem (page, item));
            }
            else if (TEMPLATE_MEDIA.equals (item.getTemplate()))
            {
                List<FilesystemInfo> list = GuardianData.instance().getFilesystemOrder();
                // With a known filesystem order and detected mount points, each filesystem gets
                // its own row; otherwise one MediaStorageItem covers external storage.
                if (list.size() > 0 && FilesystemMounts.instance().areMountPointsDetected()) 
                {
                	// If mount points not supported, we will take the legacy old way on the "else" below
	                // Add separate storage detail for each mount point
	                for (FilesystemInfo info : list)
	                {
	                	// Every row shares the same Item and differs only by filesystem path.
	                	container.addPageItem (page, item, new AuxillaryStorageItem (page, item, info.getPath()));
	                }
                }
                else
                {
                    container.addPageItem (page, item, new MediaStorageItem (page, item));
            	}
            }
        }
    }
}

/*
 * Resource overview row that also manages a separate memory problem status row on the page. On
 * each system resource update it reads the inherited isMemoryProblem flag. When the flag is set,
 * it creates the status item once and moves it in front of this item. When the flag is clear, it
 * removes the status item and drops the reference, so a later problem builds a new one. Either way
 * this row is redrawn, and a nested factory creates the item for the page.
 */
package com.evdaro.zone.lib.guardian.system_resources;

import android.content.Intent;
import android.os.Bundle;

import com.evdaro.zone.lib.core.DisplayableActivity;
import com.evdaro.zone.lib.core.PageActivity;
import com.evdaro.zone.lib.core.PageItemContainer;
import com.evdaro.zone.lib.core.PageItemFactory;
import com.evdaro.zone.lib.core.data.Item;
import com.evdaro.zone.lib.core.data.Page;
import com.evdaro.zone.lib.guardian.R;
import com.evdaro.zone.lib.guardian.mydevice.ResourcesSummaryItem;
import com.evdaro.zone.lib.guardian.power_settings.StatusItem;

/**
 * Implementation of system resources overview item
 * 
 */
public class ResourceOverviewItem extends ResourcesSummaryItem
{
    public static final String ITEM_TYPE = "resource_overview";
    /**
     * Non-null only while the memory problem row is on the page.
     */
    StatusItem mMemoryProblemItem = null;

    protected ResourceOverviewItem(Page page, Item item)
    {
        super(page, item, false);
    }

    /* (non-Javadoc)
     * @see com.evdaro.zone.lib.core.PageItem#onCreate(com.evdaro.zone.lib.core.DisplayableActivity, android.os.Bundle)
     */
    @Override
    public void onCreate(DisplayableActivity context, Bundle savedInstanceState)
    {
        super.onCreate (context, savedInstanceState);
        // Set after the superclass onCreate so it overrides whatever that call sets.
        mShowStatusIcon = false;
    }

    /* (non-Javadoc)
     * @see com.evdaro.zone.lib.guardian.system_resources.SystemResourceListener#onNewSystemResourceData(com.evdaro.zone.lib.guardian.system_resources.SystemResourceData)
     */
    @Override
    public void onNewSystemResourceData(SystemResourceData data) 
    {
    	// Check for alert condition that needs to be displayed.
    	PageActivity context = getContext();
        if (isMemoryProblem)
    	{
            if (mMemoryProblemItem == null)
            {
                initializeStatusItem();
                // Created only when absent, so repeated updates during one problem do not add
                // duplicate rows.
                context.moveBefore (mMemoryProblemItem, this, true);
            }
    	}
    	else
    	{
            // Runs on every update without a problem, including when no status row exists.
            context.remove (mMemoryProblemItem, true);
    		mMemoryProblemItem = null;
    	}
        context.updateItemView (this);
    }

    private void initializeStatusItem()
    {
        Page page = getPage();
        PageActivity context = getContext();

        // The id is the page id with memory_problem appended, making it unique per page.
        mMemoryProblemItem = new StatusItem(page,
                                           page.getId() + "memory_problem",
                                           context.getString (R.string.resources_memory_problem_label),
                                           context.getString (R.string.resources_memory_problem_text), 
                                           null, 
                                           context.getString (R.string.wds_search_low_memory), 
                                           null);
        // Initialized with the current activity and no saved state before it is moved onto the
        // page.
        mMemoryProblemItem.onCreate (context, null);        
    }
    
    /**
     * Factory for system resources overview item
     * 
     */
    public static class Factory extends PageItemFactory
    {
        /**
         * @see com.evdaro.zone.lib.core.PageItemFactory#createPageItem(com.evdaro.zone.lib.core.data.Page,
         *      com.evdaro.zone.lib.core.data.Item,
         *      com.evdaro.zone.lib.core.PageItemContainer, android.content.Intent)
         */
        @Override
        public void createPageItem(Page page, Item item, PageItemContainer container, Intent params)
        {
            // Every item of this type gets one ResourceOverviewItem.
            container.addPageItem(page, item, new ResourceOverviewItem(page, item));
        }
    }
}

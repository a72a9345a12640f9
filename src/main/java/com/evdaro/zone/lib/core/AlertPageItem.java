package com.evdaro.zone.lib.core;

import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evdaro.zone.lib.core.action.Params;
import com.evdaro.zone.lib.core.data.Item;
import com.evdaro.zone.lib.core.data.Page;

/**
 * The Alert PageItem instance represents a single instance of an item being displayed on a page.
 * In this case presentation is a simple 2-row text display to provide a Title and Description.
 */
public class AlertPageItem extends PageItem implements View.OnClickListener
{
	public static final String ITEM_TYPE = "alert";
	
	/**
	 * The layout id also serves as the view type.
	 */
	private static int LAYOUT_ID = R.layout.alert_item;
	
	private Runnable mRunnable = null;
	
	private boolean mViewed = false;
	
	/**
	 * Null leaves the row's background as the layout has it.
	 */
	private Integer mBackgroundColor = null;
	
	protected AlertPageItem(Page page, Item item)
	{
		super(page, item);
	}

	public AlertPageItem(Page page, String key, String title, String text, Runnable runnable)
	{
		this(page, createItem(key, title, text));
		
		mRunnable = runnable;
	}
	
	/**
	 * An alert that has a date and time, kept as the item's header, and that the user has or has
	 * not seen yet.
	 */
	public AlertPageItem(Page page, String key, String title, String text, String datetime, boolean viewed,
			Runnable runnable)
	{
		this(page, key, title, text, runnable);
		
		getItem().setHeader(datetime);
		mViewed = viewed;
	}
	
	private static Item createItem(String key, String title, String text)
	{
		// Item built for alerts created in code, with type "alert" in both type fields. Only key,
		// title and text vary.
		Item result = new Item(key, ITEM_TYPE, ITEM_TYPE, title, null, text, null, "none", null, null, null, null, null);
		
		return result;
	}
	
	@Override
	public int getViewType()
	{
		return LAYOUT_ID;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
        View result = convertView;
        if (result == null)
        {
        	result = getContext().getLayoutInflater().inflate(getViewType(), null);
        }
        
        Item item = getItem();

        TextView title = (TextView) result.findViewById(R.id.alert_title);
        String titleStr = item.getTitle();
        // A null title or text is shown as "" instead of being passed to Html.fromHtml.
        if (titleStr == null)
        {
        	titleStr = "";
        }
        title.setText(Html.fromHtml(titleStr));

        TextView text = (TextView) result.findViewById(R.id.alert_text);
        String textStr = item.getText();
        if (textStr == null)
        {
        	textStr = "";
        }
        text.setText(Html.fromHtml(textStr));
        
        if (mBackgroundColor != null)
        {
        	result.setBackgroundColor(mBackgroundColor);
        }

        // Only rows with a runnable are given a click listener.
        if (mRunnable != null)
        {
        	result.setOnClickListener(this);
        }
        else
        {
        	result.setOnClickListener(null);
        }
        
        return result;
	}
	
	@Override
	public void onClick(View v)
	{
		if (mRunnable != null)
		{
			mRunnable.run();
		}
	}

	public void setRunnable(Runnable runnable)
	{
		mRunnable = runnable;
	}
	
	public boolean getViewed()
	{
		return mViewed;
	}
	
	public void setBackgroundColor(int color)
	{
		mBackgroundColor = color;
	}

	@Override
	public Params createActionParams()
	{
		// Nop: primary action is the view itself
		return null;	
	}

	/**
	 * Items created from content get no runnable. Only the public constructor or setRunnable
	 * supplies one.
	 */
	public static class Factory extends PageItemFactory
	{
		public void createPageItem(Page page, Item item, PageItemContainer parent, Intent intent)
		{
			parent.addPageItem(page, item, new AlertPageItem(page, item));
		}
	}
}

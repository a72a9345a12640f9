/*
 * A DashboardItem whose installed-state view shows the item's icon, its title and one line of
 * text. When the dashboard from getDashboard has a last response with a "subscribers" array, the
 * text becomes the subscribers' formatted numbers joined by ", ". Otherwise the item's own text is
 * shown. Either way, the text is rendered as HTML through ViewHolder.
 */
package com.evdaro.zone.lib.core.tpi;

import android.content.Intent;
import android.telephony.PhoneNumberUtils;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdaro.zone.lib.core.DisplayableActivity;
import com.evdaro.zone.lib.core.ItemBackgroundViewHolder;
import com.evdaro.zone.lib.core.PageActivity;
import com.evdaro.zone.lib.core.PageItemContainer;
import com.evdaro.zone.lib.core.PageItemFactory;
import com.evdaro.zone.lib.core.R;
import com.evdaro.zone.lib.core.data.Image;
import com.evdaro.zone.lib.core.data.Item;
import com.evdaro.zone.lib.core.data.Page;
import com.evdaro.zone.lib.core.style.TextViewStyle;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONObject;

public class NumberListDashboardItem extends DashboardItem
{
	public static final String ITEM_TYPE = "number_list_dashboard";
	public static final int MINIMUM_USAGE = 5;
	private static final String DISABLED_TAG = ":disabled";
	/**
	 * Key under which the ViewHolder is stored on the row, so a recycled row can give it back.
	 */
	private static final int TAG_ID = R.string.number_list_dashboard_view_holder;

	private static TextViewStyle sTitleStyle = new TextViewStyle("feature_title");
	private static TextViewStyle sTextStyle = new TextViewStyle("feature_text");

	private Logger log = Logger.getLogger(NumberListDashboardItem.class);
	private DisplayableActivity mContext = null;
	private Boolean mIsInstalled = null;
	private int mLayoutId = R.layout.number_list_dashboard_item;

	public static class Factory extends PageItemFactory
	{
		@Override
		public void createPageItem(Page page, Item item, PageItemContainer container, Intent intent)
		{
			container.addPageItem(page, item, new NumberListDashboardItem(page, item));
		}
	}

	public NumberListDashboardItem(Page page, Item item)
	{
		super(page, item);
	}

	@Override
	public int getViewTypeInstalled()
	{
		return mLayoutId;
	}
	
	@Override
	public View getViewInstalled(int position, View convertView, ViewGroup parent)
	{
		View row = convertView;
		PageActivity context = getContext();

		NumberListDashboardItem.ViewHolder holder;
		if (row == null) {
			row = context.getLayoutInflater().inflate(mLayoutId, null);
			holder = new NumberListDashboardItem.ViewHolder(row);
		} 
		else {
			holder = (NumberListDashboardItem.ViewHolder)row.getTag(TAG_ID);
			if (holder == null)
				holder = new NumberListDashboardItem.ViewHolder(row);
		}
		Item item = getItem();
        holder.setIcon(item);
        holder.setTitle(item);
        
       	// The fallback text, which is kept whenever there is no dashboard, no response or no
       	// subscriber array, or when parsing fails.
       	String text = item.getText();
       	// If the format is not proper then it displays the text in XML message 
        	// This is intentional as we need to cover the customizations from the XML side 
        try {
        	Dashboard mDashboard = getDashboard();
        	if (mDashboard != null) {
        		DashboardResponse response = mDashboard.getLastResponse();
        		if (response != null)
        		{
        			JSONArray subs = response.getData().optJSONArray("subscribers");
        			if (subs != null)
        			{
        				StringBuilder msg = new StringBuilder();
		        		int count = subs.length();
		        		// The delimiter is empty before the first number and ", " after it, so two
		        		// entries give "A, B" with no leading comma, and an empty array gives "".
		        		String delim = "";
		        		for (int x = 0; x < count; x++)
		        		{
		        			JSONObject obj = subs.getJSONObject(x);
		        			String number = obj.getString("number");
		        			number = PhoneNumberUtils.formatNumber(number);
		        			msg.append(delim).append(number);
		        			delim = ", ";
		        		}
		        		text = msg.toString();
        			}	        					
        		}
        	}
        }
        catch (Throwable t) 
        {
        	log.error("Number List Dashboard formatting", t);
        }
        // The joined numbers also go through Html.fromHtml in setText.
        holder.setText(text);
        
        return row;
	}
	
	private static class ViewHolder extends ItemBackgroundViewHolder
	{
		ImageView icon;
		TextView title;
		TextView text;

		ViewHolder(View row)
		{
			super(row);
			icon = (ImageView)row.findViewById(R.id.feature_icon);
			title = (TextView)row.findViewById(R.id.feature_title);
			if (title != null)
				sTitleStyle.apply(title);
			text = (TextView)row.findViewById(R.id.feature_text);
			if (text != null)
				sTextStyle.apply(text);
			row.setTag(TAG_ID, this);
		}

		void setIcon(Item item)
		{
			if (icon != null)
			{
				Image image = item.getImage();
				if (image != null && image.getBitmap() != null) 
				{
					icon.setImageBitmap(image.getBitmap());	
				}
				else
				{
					icon.setImageResource(R.drawable.transparent);
				}
			}
		}

		void setTitle(Item item)
		{
			if (title != null)
			{
				title.setText(item.getTitle());
			}
		}

		void setText(Item item)
		{
			setText(item.getText());
		}

		/**
		 * A null string clears the field to empty text instead of being passed to Html.fromHtml.
		 */
		void setText(String decodedText)
		{
			if (text != null)
			{
				if (decodedText != null)
					text.setText(Html.fromHtml(decodedText));
				else
					text.setText("");
			}
		}
	}
}

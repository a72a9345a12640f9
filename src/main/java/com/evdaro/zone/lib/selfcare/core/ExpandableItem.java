/*
 * Shows a page row with a title, text, optional icon and count badge, and on each tap inserts a
 * list of child page items directly below itself or removes them again. onCreate chooses the
 * children by the item's template: alert rows read from SelfCareContentProvider for three
 * notification templates, power-setting rows (led by an apply or restore button in the low-power
 * case), or one battery chart. getView redraws the row and badge from mItemList. The click
 * listener toggles the children and marks the template's notification groups as viewed. onCreate
 * must run before getView or a click, since it sets mContext, mItemList and currentTemplate.
 */
package com.evdaro.zone.lib.selfcare.core;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdaro.zone.lib.core.AlertPageItem;
import com.evdaro.zone.lib.core.DisplayableActivity;
import com.evdaro.zone.lib.core.ItemBackgroundViewHolder;
import com.evdaro.zone.lib.core.PageActivity;
import com.evdaro.zone.lib.core.PageItem;
import com.evdaro.zone.lib.core.PageItemContainer;
import com.evdaro.zone.lib.core.PageItemFactory;
import com.evdaro.zone.lib.core.data.Item;
import com.evdaro.zone.lib.core.data.Page;
import com.evdaro.zone.lib.core.style.TextViewStyle;
import com.evdaro.zone.lib.guardian.data.GuardianData;
import com.evdaro.zone.lib.guardian.data.PowerSettingData;
import com.evdaro.zone.lib.guardian.power_settings.ApplyButton;
import com.evdaro.zone.lib.guardian.power_settings.PowerSetting;
import com.evdaro.zone.lib.guardian.power_settings.PowerSettingItem;
import com.evdaro.zone.lib.guardian.power_settings.PowerUsage;
import com.evdaro.zone.lib.guardian.power_settings.PowerUsageCalculator;
import com.evdaro.zone.lib.selfcare.R;
import com.evdaro.zone.lib.selfcare.core.dashboard.BatteryCubicChartItem;
import com.evdaro.zone.lib.selfcare.core.data.SelfCareContentProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

public class ExpandableItem extends PageItem {

	   public static final String ITEM_TYPE = "expandable_item";

	   /**
	    * Instances come from Factory below. Child lists, context and template are filled in by
	    * onCreate, not here.
	    */
	   protected ExpandableItem(Page page, Item item) {
		        super(page, item);
	   }

		private Logger log = Logger.getLogger(ExpandableItem.class);

		/**
		 * These template names are compared against Item.getTemplate() in onCreate, getView, the
		 * click listener and updateNotificationItemList. The storage, battery and power-usage ones
		 * select alert lists; the rest build fixed child rows.
		 */
		private static final String TEMPLATE_STORAGE_EXPANDABLE_ITEM = "storage_expandable_template";
		private static final String TEMPLATE_BATTERY_EXPANDABLE_ITEM = "battery_expandable_template";
		
		private static final String TEMPLATE_POWER_USAGE_EXPANDABLE_ITEM = "power_expandable_template";
		private static final String TEMPLATE_LOW_POWER_SETTING_EXPANDABLE_ITEM = "low_power_setting_exp_template";
		
		private static final String TEMPLATE_POWER_SETTING_EXPANDABLE_ITEM = "power_setting_exp_template";
		
		private static final String TEMPLATE_BATTERY_CHART_EXPANDABLE_ITEM = "power_chart_exp_template";		

		/**
		 * Also returned as the view type, so every ExpandableItem shares the same recycled row
		 * layout.
		 */
		private static int LAYOUT_ID = R.layout.expandable_item;
		/**
		 * Key under which the ViewHolder is stored on a row with setTag, so getView can reuse it.
		 */
		private static final int TAG_ID = R.string.wds_item_view_holder;

		private static TextViewStyle sTitleStyle = new TextViewStyle("feature_title");
		private static TextViewStyle sTextStyle = new TextViewStyle("feature_text");
		
		/**
		 * Fully transparent, and applied to each alert child so the child draws no colour of its
		 * own.
		 */
		private static final int EXPANDED_ITEM_BACKGROUND_COLOR = Color.parseColor("#00000000");

		private Context mContext;
		/**
		 * Children inserted below this row while it is open. Alert templates replace the whole
		 * list in updateNotificationItemList; the click listener reverses it on open and reverses
		 * it back on close.
		 */
		public List<PageItem> mItemList;
		/**
		 * Zero means no icon; getView only sets the icon when this is nonzero.
		 */
		private int mIconId = 0;
		private boolean mPressed = false;
		/**
		 * True while the children are on the page; only onDrawerPressed changes it.
		 */
		private boolean isExpandableItemOpen = false;
		/**
		 * Cleared for the setting and chart templates, so getView leaves their badge and text
		 * alone.
		 */
		private boolean isUpdateBadgeAllowed = true;
		
		/**
		 * Holds the last group code passed to getNotificationList; for the storage template that
		 * is the second of its two codes.
		 */
		protected String currentTestCase = "";
		private String currentTemplate = "";

		@Override
		public void onCreate(DisplayableActivity context, Bundle savedInstanceState) {
			super.onCreate(context, savedInstanceState);
			log.debug("ExpandableItem onCreated() called");

			// Registers with the activity's view and lifecycle before any children are built.
			context.addToView(this);
			context.addToLifecycle(this);
			mContext = context;
			mItemList = new ArrayList<PageItem>();

			Item item = getItem();
			// A template matching no branch leaves mItemList empty and mIconId at 0.
			currentTemplate = item.getTemplate();

			if(TEMPLATE_BATTERY_EXPANDABLE_ITEM.equals(currentTemplate)
					|| TEMPLATE_STORAGE_EXPANDABLE_ITEM.equals(currentTemplate)
					|| TEMPLATE_POWER_USAGE_EXPANDABLE_ITEM.equals(currentTemplate)){
				
				// Loads the alert children now; the recent-alerts icon is set inside.
				updateNotificationItemList();
			}
			else if(TEMPLATE_POWER_SETTING_EXPANDABLE_ITEM.equals(currentTemplate)){
				mIconId = R.drawable.ic_current_settings;
				isUpdateBadgeAllowed = false;
				
				// Enum.valueOf throws IllegalArgumentException if PowerUsage has no constant with
				// this name.
				PowerUsage usageLevel = PowerUsage.valueOf("CURRENT_SETTING");
				GuardianData guardianData = GuardianData.instance();
				Page page = getPage();
				
				// Children keep the guardian order. A setting is skipped when no factory exists
				// for its key, the factory returns null, or the setting is not supported on this
				// device.
				for (PowerSettingData psd : guardianData.getPowerSettingOrder()) {
					PowerSetting.Factory factory = PowerSetting.getFactory(psd.getKey());
					if (factory != null) {
						PowerSetting powerSetting = factory.create(context, psd, usageLevel);
						if(powerSetting != null){
							// Each child row is given its own item from item.clone() rather than
							// the parent's item.
							Item itemClone = item.clone();
							if (powerSetting.isSupported(context)) {
								PowerSettingItem psi = new PowerSettingItem(page, itemClone, powerSetting);
								psi.setBackgroundResource(R.drawable.disabled_item_background);
								mItemList.add(psi);
							}
						}
					}
				}
			}
			else if(TEMPLATE_LOW_POWER_SETTING_EXPANDABLE_ITEM.equals(currentTemplate)){
				mIconId = R.drawable.ic_select_power_mode;
				isUpdateBadgeAllowed = false;

				PowerUsageCalculator mPowerUsageCalculator = new PowerUsageCalculator();
				mPowerUsageCalculator.update();
				PowerUsage usage = mPowerUsageCalculator.getCalculatedUsage();
				
				int buttonIcon;
				PowerUsage usageLevel;
				Page page = getPage();
				Item itemClone = item.clone();

                // If the calculator reports LOW_POWER, the button targets SAVED_SETTING and reads
                // Restore; otherwise it targets LOW_POWER and reads Apply. The setting rows built
                // below use the same usageLevel, so they show the values that the button would
                // apply.
                if (PowerUsage.LOW_POWER == usage) {
                    usageLevel = PowerUsage.valueOf("SAVED_SETTING");
                    itemClone.setExtra("Restore");
                    itemClone.setText("Restore your saved settings.");
                    itemClone.setTitle("Restore Power Settings");
                    buttonIcon = R.drawable.ic_restore_power_settings;
                } else {
                    usageLevel = PowerUsage.valueOf("LOW_POWER");
                    itemClone.setExtra("Apply");
                    itemClone.setText("Change settings to extend your battery life by turning off features that affect battery life.");
                    itemClone.setTitle("Low Power");
                    buttonIcon = R.drawable.ic_low_power;
                }

                // Added first, so it ends up directly under this row, above the setting rows.
                ApplyButton lowPowerButton = new ApplyButton(page, itemClone, usageLevel, buttonIcon);
                mItemList.add(lowPowerButton);
				mIconId = R.drawable.ic_select_power_mode;

				GuardianData guardianData = GuardianData.instance();

				for (PowerSettingData psd : guardianData.getPowerSettingOrder()) {
					PowerSetting.Factory factory = PowerSetting.getFactory(psd.getKey());
					if (factory != null) {
						PowerSetting powerSetting = factory.create(context, psd, usageLevel);
						if(powerSetting != null){
							itemClone = item.clone();
							if (powerSetting.isSupported(context)) {
								PowerSettingItem psi = new PowerSettingItem(page, itemClone, powerSetting);
								psi.setBackgroundResource(R.drawable.disabled_item_background);
								mItemList.add(psi);
							}
						}
					}
				}

			}
			else if(TEMPLATE_BATTERY_CHART_EXPANDABLE_ITEM.equals(currentTemplate)){
				mIconId = R.drawable.ic_power_usage_chart;
				isUpdateBadgeAllowed = false;
				Page page = getPage();
				// The chart is given the parent's own item, not a clone.
				BatteryCubicChartItem chart = new BatteryCubicChartItem(page, item);
				mItemList.add(chart);
			}
		}

		@Override
		public int getViewType() {
			return LAYOUT_ID;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			log.debug("Expandable's UpdateView called.");
			View row = convertView;
			PageActivity context = getContext();
			ViewHolder holder;
				// A recycled row normally carries its holder under TAG_ID; a new holder is built
				// when the row is new or carries none.
				if (row == null) {
					row = context.getLayoutInflater().inflate(LAYOUT_ID, null);
					holder = new ViewHolder(row);
				} else {
					holder = (ViewHolder) row.getTag(TAG_ID);
					if (holder == null) {
						holder = new ViewHolder(row);
					}
				}

				// Reset on every redraw; only a click sets it back to true.
				mPressed = false;
				Item item = getItem();
				holder.setText(item);
				holder.setTitle(item);
				if (mIconId != 0) {
					holder.summary_icon.setImageResource(mIconId);
					holder.summary_icon.setVisibility(View.VISIBLE);
				}

				// Stays 0 for templates outside the three alert ones, so the else branch below
				// then reaches only its no-recent-alerts path, and only when the badge is allowed.
				int listItemSize = 0;

				if(currentTemplate.equals(TEMPLATE_BATTERY_EXPANDABLE_ITEM)
						|| currentTemplate.equals(TEMPLATE_STORAGE_EXPANDABLE_ITEM)
						|| currentTemplate.equals(TEMPLATE_POWER_USAGE_EXPANDABLE_ITEM)){
					
					listItemSize = mItemList.size();
					int alertNotViewedCount = 0;

					// Count the notifications not yet viewed
					for (Iterator iterator = mItemList.iterator(); iterator.hasNext();) {

						// The cast holds because alert templates fill mItemList only with
						// AlertPageItems; any other child type would throw ClassCastException
						// here.
						AlertPageItem pageItem = (AlertPageItem) iterator.next();
						if (!pageItem.getViewed()) {
							alertNotViewedCount += 1;
						}
					}
					// Example: three alerts with one unviewed gives badge "1" and the
					// recent-alerts text. All viewed gives no badge, since setNotifyText hides 0,
					// and the history text. None gives the no-alerts text, a flat background and a
					// hidden expand button.
					if (listItemSize > 0) {
						if (isUpdateBadgeAllowed) {
							holder.setNotifyText(alertNotViewedCount);
							holder.button.setVisibility(View.VISIBLE);
							if (alertNotViewedCount == 0) {
								// The text is written into the shared Item, so later redraws and
								// other readers of the item see it too.
								item.setText(context.getString(R.string.recent_alerts_history));
							} else {
								item.setText(context.getString(R.string.recent_alerts));
							}

							holder.setText(item);
						}
					} else {
						item.setText(context.getString(R.string.no_recent_alerts));
						holder.setText(item);
						row.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.no_change_button_layout));
						holder.button.setVisibility(View.GONE);
					}
				}
				else {
					if (isUpdateBadgeAllowed) {
						if (listItemSize > 0) {
							holder.setNotifyText(listItemSize);
							item.setText(context.getString(R.string.recent_alerts));
							holder.button.setVisibility(View.VISIBLE);
						} else {
							item.setText(context.getString(R.string.no_recent_alerts));
							holder.setText(item);
							row.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.no_change_button_layout));
							holder.button.setVisibility(View.GONE);
						}
					}
				}

				// The same listener instance is attached on every redraw, so its state lives in
				// this item's fields.
				row.setOnClickListener(onDrawerPressed);
				return row;
		}

		public View.OnClickListener onDrawerPressed = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PageActivity context = getContext();
				int index = 0;
				int count = mItemList.size();
				mPressed = true;

				// Each child is placed directly after this row, so inserting the reversed list
				// puts the children on screen in their original order. The third argument is true
				// only for the last child.
				if (isExpandableItemOpen == false) {
					Collections.reverse(mItemList);
					log.debug("Caret Pressed Down.");

					for (PageItem pageItem : mItemList) {
						// Children are created anew with no saved state on every open.
						pageItem.onCreate(context, null);
						context.moveAfter(pageItem, ExpandableItem.this, ++index == count);
					}
					isExpandableItemOpen = true;

				} else {
					// Closing removes the children, restores their original order, then reloads
					// the alert list so the viewed flags marked on opening show up. Non-alert
					// templates keep the same child objects for the next open.
					isExpandableItemOpen = false;
					log.debug("Caret Pressed Up.");

					for (PageItem pageItem : mItemList) {
						context.remove(pageItem, true);
					}
					Collections.reverse(mItemList);

					updateNotificationItemList();
				}
				
				// The storage template marks two groups, so its two update counts are summed. The
				// total is only logged. Marking happens on both open and close.
				int retVal = 0;
				if (TEMPLATE_STORAGE_EXPANDABLE_ITEM.equals(currentTemplate)) {
					retVal = SelfCareContentProvider.updateNotificationGroupAsViewed(context, "700");
					retVal += SelfCareContentProvider.updateNotificationGroupAsViewed(context, "702");
				}else if (TEMPLATE_POWER_USAGE_EXPANDABLE_ITEM.equals(currentTemplate)) {
					retVal = SelfCareContentProvider.updateNotificationGroupAsViewed(context, "902");
				}else if (TEMPLATE_BATTERY_EXPANDABLE_ITEM.equals(currentTemplate)) {
					retVal = SelfCareContentProvider.updateNotificationGroupAsViewed(context, "903");
				}
				log.debug("Records Updated: " + retVal);
				// Scrolls back to this row after the children are inserted or removed.
				context.scrollToPosition(context.getCurrentPosition(ExpandableItem.this));
			}
		};

		/**
		 * Alert templates get a brand-new list rather than a cleared one; other templates leave
		 * mItemList untouched.
		 */
		private void updateNotificationItemList() {

			if (TEMPLATE_BATTERY_EXPANDABLE_ITEM.equals(currentTemplate)) {

				mItemList = new ArrayList<PageItem>();
				mIconId = R.drawable.ic_recent_alerts;

				List<PageItem> lstCase903 = getNotificationList("903", "_key");

				if (lstCase903 != null && lstCase903.size() > 0) {
					mItemList.addAll(lstCase903);
				}
			} else if (TEMPLATE_STORAGE_EXPANDABLE_ITEM.equals(currentTemplate)) {

				mItemList = new ArrayList<PageItem>();
				mIconId = R.drawable.ic_recent_alerts;

				// The suffix is appended to each notification id to form the child's id, so an id
				// X becomes X_key1 in one group and X_key2 in the other, keeping the two groups'
				// ids apart.
				List<PageItem> lstCase700 = getNotificationList("700", "_key1");
				List<PageItem> lstCase702 = getNotificationList("702", "_key2");

				// The first group's alerts are added before the second group's, so they appear
				// above them.
				if (lstCase700 != null && lstCase700.size() > 0) {
					mItemList.addAll(lstCase700);
				}
				if (lstCase702 != null && lstCase702.size() > 0) {
					mItemList.addAll(lstCase702);
				}
			} else if (TEMPLATE_POWER_USAGE_EXPANDABLE_ITEM.equals(currentTemplate)) {

				mItemList = new ArrayList<PageItem>();
				mIconId = R.drawable.ic_recent_alerts;

				List<PageItem> lstCase902 = getNotificationList("902", "_key");

				if (lstCase902 != null && lstCase902.size() > 0) {
					mItemList.addAll(lstCase902);
				}
			}
		}

		/**
		 * Returns an empty list, never null, when the provider returns null. Each notification
		 * becomes an AlertPageItem carrying its id plus the key suffix, title, text, datetime and
		 * viewed flag.
		 */
		private List<PageItem> getNotificationList(String testCase, String key) {
			
			List<PageItem> rList = new ArrayList<PageItem>();
			Iterable<SelfCareNotification> notificationList = SelfCareContentProvider.getNotification(mContext, testCase);
			if (notificationList != null) {

				currentTestCase = testCase;
				Page page = getPage();
				for (SelfCareNotification notification : notificationList) {

					AlertPageItem alertItem = new AlertPageItem(page, notification.getId() + key, notification.getTitle(),
															    notification.getText(), notification.getDatetime(), 
																notification.getViewed(), null);
					alertItem.setBackgroundColor(EXPANDED_ITEM_BACKGROUND_COLOR);
					rList.add(alertItem);
				}
		  }
		  return rList;
	}
	

	/**
	 * Caches the row's child views. Any of them may be missing from the layout, so each setter
	 * checks for null first.
	 */
	static class ViewHolder extends ItemBackgroundViewHolder {

		ImageView summary_icon;
		TextView notify_count;
		TextView title;
		TextView text;
		ImageButton button;

		ViewHolder(View row) {
			super(row);
			summary_icon = (ImageView) row.findViewById(R.id.summary_icon);
			title = (TextView) row.findViewById(R.id.feature_title);
			if (title != null)
				sTitleStyle.apply(title);
			text = (TextView) row.findViewById(R.id.feature_text);
			if (text != null)
				sTextStyle.apply(text);
			button = (ImageButton) row.findViewById(R.id.expandable_button);
			notify_count = (TextView) row.findViewById(R.id.update_icon);
			row.setTag(TAG_ID, this);
		}

		void setTitle(Item item) {
			if (title != null) {
				title.setText(item.getTitle());
			}
		}

		/**
		 * Text is rendered as HTML through Html.fromHtml; a null text clears the view instead.
		 */
		void setText(Item item) {
			if (text != null) {
				String decodedText = item.getText();
				if (decodedText != null) {
					text.setText(Html.fromHtml(decodedText));
				} else {
					text.setText("");
				}
			}
		}

		/**
		 * Hidden first, then shown only for a positive count, so zero or a negative count leaves
		 * no badge.
		 */
		void setNotifyText(int count) {
			if (notify_count != null) {
				notify_count.setVisibility(View.GONE);

				if (count > 0) {
					notify_count.setVisibility(View.VISIBLE);
					notify_count.setText(String.valueOf(count));
				}
			}
		}
	}

	/**
	 * Wraps each matching item in a new ExpandableItem and hands it to the container; its onCreate
	 * sets up the rest.
	 */
	public static class Factory extends PageItemFactory {
		@Override
		public void createPageItem(Page page, Item item, PageItemContainer container, Intent intent) {
			container.addPageItem(page, item, new ExpandableItem(page, item));
		}
	}
}

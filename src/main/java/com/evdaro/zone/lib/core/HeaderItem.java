/*
 * Builds a list row that shows an item's title for page items of type "header" or "bundle_header".
 * onCreate decides whether the row is added to the page at all. The Factory creates one row per
 * item. onCreate filters by account bundle criteria or bundle eligibility before calling
 * addToView. getView inflates or reuses the header_item layout and applies the shared style. Rows
 * are clickable only for the "link" template.
 */
package com.evdaro.zone.lib.core;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evdaro.zone.lib.core.data.AccountData;
import com.evdaro.zone.lib.core.data.BundlesData;
import com.evdaro.zone.lib.core.data.Item;
import com.evdaro.zone.lib.core.data.Page;
import com.evdaro.zone.lib.core.data.SprintBundle;
import com.evdaro.zone.lib.core.style.TextViewStyle;

public class HeaderItem extends PageItem {
	public static final String ITEM_TYPE = "header";	// Item.type = ITEM_TYPE
	public static final String BUNDLE_ITEM_TYPE = "bundle_header";
	private static final String TEMPLATE_LINK = "link";
	private static final String BUNDLE_TEMPLATE = "bundles/";
	private boolean mEnabled;
	
	private static TextViewStyle sTextViewStyle = new TextViewStyle("header_item");
	
	///////////////////////////////////////////////////////
	// HeaderItem.Factory
	///////////////////////////////////////////////////////

	public static class Factory extends PageItemFactory {
		@Override
		public void createPageItem(Page page, Item item,
				PageItemContainer container, Intent intent) {
			container.addPageItem(page, item, new HeaderItem(page, item));
		}
	}
	
	///////////////////////////////////////////////////////
	// HeaderItem
	///////////////////////////////////////////////////////
	
	public static Item createItem(String id, String title) {
		// Builds a plain header whose type and template are both "header". A single-segment
		// template skips the bundle checks, so this item is always shown.
		return new Item(id, ITEM_TYPE, ITEM_TYPE, title, null, null, null, null, null, null, null, null, null);
	}
	
	protected HeaderItem(Page page, Item item) {
		super(page, item);
		// Only a template exactly equal to "link" enables the row; "link:bundles/x" does not.
		mEnabled = TEMPLATE_LINK.equals(item.getTemplate());
	}

	@Override
	public boolean isEnabled() {
		return mEnabled;
	}
	
	@Override
	public void onCreate(DisplayableActivity ctx, Bundle savedInstanceState) {
		super.onCreate(ctx, savedInstanceState);
		String type = getItem().getType();

		if (ITEM_TYPE.equals(type)) {
			Item anItem = getItem();
			String[] templates = anItem.getTemplate().split(":");
			
			boolean shouldDisplayHeader = true;
			// Bundle checks run only when the template has at least two colon-separated segments.
			// Every segment that begins with "bundles/" is tested, and the last one tested
			// decides: "header:bundles/a:bundles/b" shows the row only if b passes.
			if (templates != null && templates.length > 1) { 
				String template = templates[0];
				for (String s : templates) {
					if (s.startsWith(BUNDLE_TEMPLATE)) {
						AccountData accountData = AccountData.instance(getContext());
						
						if (accountData != null && accountData.checkBundleCriteria(s)) {
							shouldDisplayHeader = true;
						} else {
							// A missing AccountData also hides the row.
							shouldDisplayHeader = false;
						}
					}
				}
				
			}
			if (shouldDisplayHeader) {
				ctx.addToView(this);
			}
			
		} else if (BUNDLE_ITEM_TYPE.equals(type)) {
			// For bundle headers the template is a comma-separated list of bundle names. The row
			// is added once if any listed bundle exists and the account is eligible for it, and
			// never if none is.
			String[] templates = getItem().getTemplate().split(",");
			AccountData accountData = AccountData.instance(getContext());

			for (String template : templates) {
				SprintBundle bundle = BundlesData.instance().getBundle(template);
				
				if (bundle != null && bundle.isAccountEligibleFor(accountData)) {
					ctx.addToView(this);
					return;		// displayed once for the first eligible bundle
				}
			}
		}
	}

	@Override
	public int getViewType() {
		return R.layout.header_item;
	}
	
	@Override
	public View getView(int displayPosition, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null) {
			LayoutInflater inflater = getContext().getLayoutInflater();
			row = inflater.inflate(R.layout.header_item, null);
		}
		
		TextView textView = (TextView)row.findViewById(R.id.header_title);
		textView.setText(getItem().getTitle());
		// The style object is static and shared by every header row.
		sTextViewStyle.apply(textView);
		return row;
	}
}

/*
 * Builds a preview block for an item whose action is "page". The factory creates the referenced
 * page's items into a temporary container and keeps at most a number of them given by the
 * template. It adds those to the real container, then adds a PagePreviewItem that shows the
 * linking item's title and HTML text. A static set of page URIs stops a page from previewing
 * itself, directly or through a cycle. Rows follow the list-adapter pattern: a ViewHolder is
 * stored as a keyed view tag, so recycled rows skip the lookups and styling.
 */
package com.evdaro.zone.lib.core;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evdaro.zone.lib.core.data.Content;
import com.evdaro.zone.lib.core.data.Item;
import com.evdaro.zone.lib.core.data.Page;
import com.evdaro.zone.lib.core.style.TextViewStyle;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;

import org.apache.log4j.Logger;

/**
 * Creates a preview of page. This item represents a link to page with list of
 * items inside the page.
 */
public class PagePreviewItem extends PageItem {
	private static final String DISABLED_TEMPLATE = "disabled";

	public static final String ITEM_TYPE = "page_preview";

	private Logger log = Logger.getLogger(PagePreviewItem.class);

	/**
	 * View.setTag(int, Object) requires a key that is an app resource id, so a string resource id
	 * serves as the tag key.
	 */
	private static final int TAG_ID = R.string.page_preview_item_view_holder;

	/**
	 * These styles are shared by every instance and applied once per row, when that row's
	 * ViewHolder is created.
	 */
	private static TextViewStyle sTitleStyle = new TextViewStyle("feature_title");
	private static TextViewStyle sTextStyle = new TextViewStyle("feature_text");

	private DisplayableActivity mContext = null;
	/**
	 * Always the no-image layout. It also serves as the view type, so an adapter keyed on the type
	 * only hands back rows inflated from this layout.
	 */
	private int mLayoutId;

	public PagePreviewItem(Page page, Item item) {
		super(page, item);
		mLayoutId = R.layout.feature_item_no_image;
	}

	@Override
	public void onCreate(DisplayableActivity context, Bundle savedInstanceState) {
		super.onCreate(context, savedInstanceState);
		// Keeps the activity and registers this item in its display list.
		mContext = context;
		Item item = getItem();
		item.getTemplate();
		mContext.addToView(this);
	}

	@Override
	public int getViewType() {
		return mLayoutId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		ViewHolder holder;
		PageActivity context = getContext();
		if (view == null) {
			// Inflated with a null parent, so the layout parameters on the XML root are not
			// applied.
			view = context.getLayoutInflater().inflate(mLayoutId, null);
			holder = new ViewHolder(view);
		} else {
			// A recycled view without this tag gets a fresh holder, and that holder stores itself
			// on the view.
			holder = (ViewHolder) view.getTag(TAG_ID);
			if (holder == null) {
				holder = new ViewHolder(view);
			}
		}

		Item item = getItem();

		holder.setTitle(item);
		holder.setText(item);

		return view;
	}

	private static class ViewHolder extends ItemBackgroundViewHolder {
		TextView title;
		TextView text;

		ViewHolder(View row) {
			super(row);
			title = (TextView) row.findViewById(R.id.feature_title);
			// Either TextView may be absent from the layout; the setters then leave it untouched.
			if (title != null) {
				sTitleStyle.apply(title);
			}

			text = (TextView) row.findViewById(R.id.feature_text);
			if (text != null) {
				sTextStyle.apply(text);
			}

			// Store view holder in view
			row.setTag(TAG_ID, this);
		}

		void setTitle(Item item) {
			if (title != null) {
				title.setText(item.getTitle());
			}
		}

		void setText(Item item) {
			if (text != null) {
				String decodedText = item.getText();
				if (decodedText != null) {
					// The item text is treated as HTML. Null text clears the view, so a recycled
					// row never shows stale text.
					text.setText(Html.fromHtml(decodedText));
				} else {
					text.setText("");
				}
			}
		}
	}

	/**
	 * Creator of page item.
	 */
	public static class Factory extends PageItemFactory {

		// Uris of pages whose preview items are currently being created
		private static final HashSet<String> sPagesInPreview = new HashSet<String>();

		@Override
		public void createPageItem(final Page page, final Item item, final PageItemContainer container,
				Intent intent) {
			String action = item.getAction();
			if ("page".equals(action)) {
				Content content = CoreZone.getContent();
				if (content == null) {
					return;
				}

				Page referencedPage = content.getPage(item.getUri());
				if (referencedPage == null) {
					return;
				}

				// The template holds the number of preview items; defaults to 4
				int itemCountTemplate = 4;
				// A missing or non-numeric template keeps the default of 4 and logs an error. For
				// example, template "2" limits the preview to two items, while "0" or a negative
				// number adds nothing.
				try {
					itemCountTemplate = Integer.parseInt(item.getTemplate());
				} catch (NumberFormatException ex) {
					Logger log = Logger.getLogger(PagePreviewItem.class);
					log.error("Incorrect template for PagePreviewItem: " + item.getId() + " (" + item.getTemplate() + ")",
							ex);
				}
				final int itemLimit = itemCountTemplate;

				final LinkedList<PageItem> previewItems = new LinkedList<PageItem>();

				// Collects the items built for the referenced page instead of adding them to the
				// real container; anything past itemLimit is dropped.
				PageItemContainer tmpContainer = new PageItemContainer() {
					@Override
					public void addPageItem(Page page, Item item, PageItem pageItem) {
						if (previewItems.size() < itemLimit) {
							previewItems.add(pageItem);
						}
					}
				};

				ArrayList<Item> itemsOnReferencedPage = referencedPage.getItems();
				// An empty page, or a limit of 0 or less, adds nothing at all, not even the
				// preview item.
				if (itemsOnReferencedPage.size() > 0 && itemLimit > 0) {
					// add returns false when this URI is already being previewed further up the
					// call chain, so a page that links back to itself stops here instead of
					// recursing.
					if (!sPagesInPreview.add(item.getUri())) {
						return;
					}
					try {
						for (Item itemOnReferencedPage : itemsOnReferencedPage) {
							// Items are created against the outer page, not referencedPage. One
							// create call may add several items, and the temporary container drops
							// any beyond the limit.
							PageItemFactory.create(page, itemOnReferencedPage, tmpContainer, intent);
							if (previewItems.size() >= itemLimit) {
								break;
							}
						}
					} finally {
						// The URI is removed in finally, so an exception from a nested factory
						// does not leave it blocked for later previews.
						sPagesInPreview.remove(item.getUri());
					}

					// Add collected items to page
					for (PageItem pageItem : previewItems) {
						// The collected items go in first, then the preview item, all keyed to the
						// linking item.
						container.addPageItem(page, item, pageItem);
					}

					// Add preview item
					container.addPageItem(page, item, new PagePreviewItem(page, item));
				}
			}
		}
	}
}

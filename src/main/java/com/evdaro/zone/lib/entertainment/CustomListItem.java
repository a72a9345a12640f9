/*
 * Renders a feed item as a list row with an image, a title and text, where tapping the image runs
 * the item's action. getView reuses or inflates the row layout and hands it to a ViewHolder. On
 * each call the holder rebinds every view from the PageItem, so nothing from an earlier row
 * survives recycling.
 */
package com.evdaro.zone.lib.entertainment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdaro.zone.lib.core.DisplayableActivity;
import com.evdaro.zone.lib.core.PageItem;
import com.evdaro.zone.lib.core.PageItemContainer;
import com.evdaro.zone.lib.core.PageItemFactory;
import com.evdaro.zone.lib.core.action.Action;
import com.evdaro.zone.lib.core.action.Params;
import com.evdaro.zone.lib.core.data.Image;
import com.evdaro.zone.lib.core.data.Item;
import com.evdaro.zone.lib.core.data.Page;
import com.evdaro.zone.sprint.dev.R;

public class CustomListItem extends BannerItem {

	public static final String ITEM_TYPE = "ent_list_item";

	private static final String TAG = "CustomListItem";

	private static int LAYOUT_ID = R.layout.custom_list_item;

	public CustomListItem(Page page, Item item) {
		super(page, item);
		setLayoutId(LAYOUT_ID);
	}

	@Override
	public void onCreate(DisplayableActivity context, Bundle savedState) {
		super.onCreate(context, savedState);
	}

	@Override
	public int getViewType() {
		return LAYOUT_ID;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup layout) {
		View v = convertView;
		ViewHolder holder = null;

		if (v == null) {
			// The cast only checks the layout's root type; the row is then handled as a plain
			// View.
			v = (LinearLayout) getContext().getLayoutInflater().inflate(LAYOUT_ID, null);
			holder = new ViewHolder(v);
		} else {
			holder = (ViewHolder) v.getTag();
			// A view arriving without a holder tag gets a new holder, which tags itself onto the
			// view.
			if (holder == null) {
				holder = new ViewHolder(v);
			}
		}

		holder.populateFrom(this);

		return v;
	}

	static class ViewHolder {

		private ImageView mImageView = null;
		private TextView mFeatureTitle = null;
		private TextView mFeatureText = null;

		ViewHolder(View v) {
			v.setTag(this);
			mImageView = (ImageView) v.findViewById(R.id.feature_icon);
			mFeatureTitle = (TextView) v.findViewById(R.id.feature_title);
			mFeatureText = (TextView) v.findViewById(R.id.feature_text);
		}

		void populateFrom(PageItem pageItem) {
			Image image = pageItem.getItem().getImage();
			// Clearing first drops the previous row's bitmap from a recycled view before the new
			// image is chosen.
			mImageView.setImageBitmap(null);
			// A missing Image and an Image without a bitmap both fall back to the default list
			// drawable, so the icon is not left empty.
			if (image != null) {
				Bitmap itemImage = image.getBitmap();
				if (itemImage != null) {
					mImageView.setImageBitmap(itemImage);
				} else {
					mImageView.setImageDrawable(pageItem.getContext().getResources()
							.getDrawable(R.drawable.ent_list_default));
				}
			} else {
				mImageView.setImageDrawable(pageItem.getContext().getResources()
						.getDrawable(R.drawable.ent_list_default));
			}

			// The action parameters ride on the view's tag, so the click handler reads them from
			// the clicked view rather than capturing the item.
			mImageView.setTag(pageItem.createActionParams());

			mImageView.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					Params p = (Params) v.getTag();
					// The action runs with the clicked view's own context; only the image is
					// clickable, not the title or text.
					Action.instance().doAction(v.getContext(), p);
				}
			});

			mFeatureTitle.setText(pageItem.getItem().getTitle());
			mFeatureText.setText(pageItem.getItem().getText());

		}

	}

	/**
	 * "ent_list_item"
	 * 
	 */
	public static class Factory extends PageItemFactory {
		public void createPageItem(Page page, Item item, PageItemContainer recipient, Intent intent) {
			recipient.addPageItem(page, item, new CustomListItem(page, item));
		}
	}

}

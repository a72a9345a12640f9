package com.evdaro.zone.lib.selfcare.appointment;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdaro.zone.lib.selfcare.R;
import com.evdaro.zone.lib.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * The BaseAdapter class for appointment related activities, such as
 * AppointmentReasonActivity. It supports four types of views.
 */

public class AppointmentListAdapter extends BaseAdapter {
	/** The m data. */
	private List<AppointmentReasonItem> mData = new ArrayList<AppointmentReasonItem>();

	/** The m inflater. */
	private LayoutInflater mInflater;

	/** The m activity. */
	private Activity mActivity;

	/**
	 * The inner view holder class for the list items.
	 */
	private static class ViewHolder {

		/** title of the view item. */
		TextView mTitleView;

		/** appearance text of the view item. */
		TextView mTextView;

		/** action supposed to happen when selected. */
		Button mButton;

		/** The m image view. */
		ImageView mImageView;

	};

	/**
	 * Instantiates a new appointment list adapter.
	 * 
	 * @param activity
	 *            the activity
	 */
	AppointmentListAdapter(Activity activity) {
		mActivity = activity;
		mInflater = LayoutInflater.from(mActivity);
	}

	/**
	 * Adds the inner item.
	 * 
	 * @param item
	 *            the item
	 */
	void addItem(AppointmentReasonItem item) {
		// Does not notify the list. Callers must call notifyDataSetChanged afterwards, as
		// AppointmentReasonActivity does.
		mData.add(item);
	}

	/**
	 * Gets the item view type.
	 * 
	 * @param position
	 *            the position
	 * @return the item view type
	 * @see BaseAdapter#getItemViewType(int)
	 */
	@Override
	public int getItemViewType(int position) {
		// The item's stored type is used directly as the view type. It must lie in 0 to
		// TOTAL_ITEM_TYPE - 1 for ListView recycling to work.
		return mData.get(position).getType();
	}

	/**
	 * Gets the view type count.
	 * 
	 * @return the view type count
	 * @see BaseAdapter#getViewTypeCount()
	 */
	@Override
	public int getViewTypeCount() {
		// Must stay one above the largest type constant: 4 covers types 0 to 3.
		return AppointmentReasonItem.TOTAL_ITEM_TYPE;
	}

	/**
	 * Gets the count.
	 * 
	 * @return the count
	 * @see BaseAdapter#getCount()
	 */
	@Override
	public int getCount() {
		return mData.size();
	}

	/**
	 * Gets the item.
	 * 
	 * @param position
	 *            the position
	 * @return the item
	 * @see BaseAdapter#getItem(int)
	 */
	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	/**
	 * Gets the item id.
	 * 
	 * @param position
	 *            the position
	 * @return the item id
	 * @see BaseAdapter#getItemId(int)
	 */
	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids shift when items are inserted before others.
		return position;
	}

	/**
	 * Gets the view.
	 * 
	 * @param position
	 *            the position
	 * @param convertView
	 *            the convert view
	 * @param parent
	 *            the parent
	 * @return the view
	 * @see BaseAdapter#getView(int, View, ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		int type = getItemViewType(position);

		if (convertView == null) {
			switch (type) {
			case AppointmentReasonItem.SMALL_LEFT_IMAGE_TYPE: {
				convertView = mInflater.inflate(
						R.layout.feature_item_small_image, null);
				holder = new ViewHolder();
				holder.mTitleView = (TextView) convertView
						.findViewById(R.id.feature_title);
				holder.mTextView = (TextView) convertView
						.findViewById(R.id.feature_text);
				holder.mImageView = (ImageView) convertView
						.findViewById(R.id.feature_icon);
				convertView.setTag(holder);
				break;
			}
			case AppointmentReasonItem.SMALL_RIGHT_IMAGE_TYPE:
			case AppointmentReasonItem.SMALL_RIGHT_IMAGE_2_TYPE: {
				convertView = mInflater.inflate(
						R.layout.feature_item_small_right_image, null);
				holder = new ViewHolder();
				holder.mTitleView = (TextView) convertView
						.findViewById(R.id.feature_title);
				holder.mTextView = (TextView) convertView
						.findViewById(R.id.feature_text);

				// 2 is SMALL_RIGHT_IMAGE_2_TYPE. Both right-image types share the layout, but only
				// this one gets two text lines.
				if (type == 2) {
					// Set once at inflation. Because recycled views come back only for the same
					// view type, the two-line setting never leaks to type 1 rows.
					holder.mTextView.setLines(2);
				}
				holder.mImageView = (ImageView) convertView
						.findViewById(R.id.feature_icon);
				convertView.setTag(holder);
				break;
			}
			case AppointmentReasonItem.BUTTON_TYPE: {
				convertView = mInflater.inflate(
						R.layout.appointment_list_cancel_item, null);
				holder = new ViewHolder();
				holder.mButton = (Button) convertView.findViewById(R.id.cancel);
				// The listener is attached once at inflation and finishes the hosting activity.
				holder.mButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
						mActivity.finish();
					}
				});
				convertView.setTag(holder);
				break;
			}

			}
		} else {
			// A recycled view carries the holder set at inflation. ListView passes only views of
			// the same type, so the holder fields match the layout.
			holder = (ViewHolder) convertView.getTag();
		}

		AppointmentReasonItem item = mData.get(position);
		if (holder != null) {
			// Text is only replaced when valid. Otherwise a recycled row keeps the title or text
			// it showed before.
			if (holder.mTitleView != null
					&& Utils.isStringValid(item.getTitle())) {
				holder.mTitleView.setText(item.getTitle());
			}

			if (holder.mTextView != null && Utils.isStringValid(item.getText())) {
				holder.mTextView.setText(item.getText());
				holder.mTextView.setTextColor(mActivity.getResources().getColor(R.color.lightGray));
			}

			// Button rows have no image view and are skipped.
			if (holder.mImageView != null) {
				holder.mImageView.setImageResource(item.getResourceId());
			}
		}
		return convertView;
	}

	/**
	 * The inner item class for the list items.
	 */
	static class AppointmentReasonItem {

		/** Total number of types. */
		static final int TOTAL_ITEM_TYPE = 4;

		/** item type with image on left side. */
		public static final int SMALL_LEFT_IMAGE_TYPE = 0;

		/** item type with image on the right side of the text. */
		public static final int SMALL_RIGHT_IMAGE_TYPE = 1;

		/** item type with image on the right side and the text has 2 lines. */
		public static final int SMALL_RIGHT_IMAGE_2_TYPE = 2;

		/** button type item. */
		public static final int BUTTON_TYPE = 3;

		/** The m type. */
		private int mType;

		/** The m title. */
		private String mTitle;

		/** The m text. */
		private String mText;

		/** The m resource id. */
		private int mResourceId;

		/** The m object. */
		private Object mObject;

		/**
		 * Sets the title.
		 * 
		 * @param title
		 *            the new title
		 */
		public final void setTitle(String title) {
			mTitle = title;
		}

		/**
		 * Gets the title.
		 * 
		 * @return the title
		 */
		public final String getTitle() {
			return mTitle;
		}

		/**
		 * Sets the text.
		 * 
		 * @param text
		 *            the new text
		 */
		public final void setText(String text) {
			mText = text;
		}

		/**
		 * Gets the text.
		 * 
		 * @return the text
		 */
		public final String getText() {
			return mText;
		}

		/**
		 * Sets the resource id.
		 * 
		 * @param resId
		 *            the new resource id
		 */
		public final void setResourceId(int resId) {
			mResourceId = resId;
		}

		/**
		 * Gets the resource id.
		 * 
		 * @return the resource id
		 */
		public final int getResourceId() {
			return mResourceId;
		}

		/**
		 * Sets the type.
		 * 
		 * @param type
		 *            the new type
		 */
		public final void setType(int type) {
			mType = type;
		}

		/**
		 * Gets the type.
		 * 
		 * @return the type
		 */
		public final int getType() {
			return mType;
		}

		/**
		 * Sets the object.
		 * 
		 * @param object
		 *            the new object
		 */
		public final void setObject(Object object) {
			// Payload returned to the click handler. AppointmentReasonActivity stores the
			// AppointmentReasonData here.
			mObject = object;
		}

		/**
		 * Gets the object.
		 * 
		 * @return the object
		 */
		public final Object getObject() {
			return mObject;
		}

	}
}

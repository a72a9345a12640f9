/*
 * Shows a filtered list of stores and keeps the full input list apart from the list on screen. The
 * constructor copies the given stores into mOriginalStoreList but leaves mStoreList empty. The
 * list therefore shows nothing until the filter from getFilter has run and published its results.
 * StoreLocationFilter keeps the stores whose meetsCriteria accepts the shared SimpleFilterItem
 * criteria, ignores the text constraint, and swaps the result in as mStoreList. ViewHolder caches
 * a row's four text fields and fills them from one store.
 */
package com.evdaro.zone.lib.selfcare.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.evdaro.zone.lib.selfcare.R;
import com.evdaro.zone.lib.selfcare.store.eai.StoreInfoResponseData;
import com.evdaro.zone.lib.selfcare.store.location.SimpleFilterItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class StoreListAdapter extends BaseAdapter implements Filterable {
    private Context mContext;
    /**
     * The displayed subset; publishResults replaces it as a whole, and nothing in this class edits
     * it in place.
     */
    private ArrayList<StoreInfoResponseData> mStoreList;
    /**
     * A copy of the constructor's list, where a null list gives an empty one; every filtering pass
     * starts from here.
     */
    private List<StoreInfoResponseData> mOriginalStoreList;
    
    private StoreLocationFilter mStoreLocationFilter;

    public StoreListAdapter(Context context, List<StoreInfoResponseData> list) {
        this.mContext = context;
        this.mStoreList = new ArrayList<StoreInfoResponseData>();
        this.mOriginalStoreList = new ArrayList<StoreInfoResponseData>();
        if (list != null) {
			this.mOriginalStoreList.addAll(list);
		}
    }

    @Override
    public int getCount() {
        return mStoreList.size();
    }

    @Override
    public StoreInfoResponseData getItem(int position) {
        StoreInfoResponseData item = null;
        // Returns null for a position past the end or an empty list; setStoreInfo then leaves the
        // row's text as it was.
        if (mStoreList != null && position < mStoreList.size() && mStoreList.size() > 0) {
            item = mStoreList.get(position);
        }
        return item;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.store_list_item, null);
            viewHolder = new ViewHolder();
            viewHolder.setNameField((TextView) convertView.findViewById(R.id.nameField));
            viewHolder.setAddressField((TextView) convertView.findViewById(R.id.addressField));
            viewHolder.setDistanceField((TextView) convertView.findViewById(R.id.distanceField));
            viewHolder.setFullServiceField((TextView) convertView.findViewById(R.id.fullServiceField));
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.setStoreInfo(getItem(position));

        return convertView;
    }

    /**
     * Counts every store, while getCount counts only those currently shown.
     */
    public int getTotalCount() {
        return mOriginalStoreList.size();
    }
    
    public ArrayList<StoreInfoResponseData> getFilteredList(){
    	// ArrayList.clone is shallow, so callers may change the returned list without affecting
    	// the adapter but share the store objects.
    	return (ArrayList<StoreInfoResponseData>) mStoreList.clone();
    }

	@Override
	public Filter getFilter() {
		// Created once and reused, so every filter request goes through the same Filter instance.
		if(mStoreLocationFilter == null){
			mStoreLocationFilter = new StoreLocationFilter();
		}
		return mStoreLocationFilter;
	}

	class StoreLocationFilter extends Filter {
		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {
			List<StoreInfoResponseData> resultList = (List<StoreInfoResponseData>) results.values;
			// A null result keeps the old list. An empty result replaces the list but sends an
			// invalidated notice instead of a changed one, e.g. zero matches clears the rows and
			// invalidates.
			if (resultList != null) {
				StoreListAdapter.this.mStoreList = new ArrayList<StoreInfoResponseData>(resultList);
			}
			if (resultList != null && resultList.size() >= 1) {
				StoreListAdapter.this.notifyDataSetChanged();
			} else {
				StoreListAdapter.this.notifyDataSetInvalidated();
			}
		}

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			// Runs on the Filter's worker thread and reads the criteria set at that moment; the
			// constraint text plays no part.
			FilterResults results = new FilterResults();
			Set<SimpleFilterItem> criteria = SimpleFilterItem.getCriteria();
			// Apply the filter here
			ArrayList<StoreInfoResponseData> filtered = new ArrayList<StoreInfoResponseData>();
			for(StoreInfoResponseData store : StoreListAdapter.this.mOriginalStoreList){
				if(store.meetsCriteria(criteria)){
					filtered.add(store);
				}
			}
			results.values = filtered;
			results.count = filtered.size();
			
			return results;
		}
		
	}
    public static class ViewHolder {
        TextView nameField;
        TextView addressField;
        TextView distanceField;
		TextView fullServiceField;

        public void setNameField(TextView nameField) {
            this.nameField = nameField;
        }

        public void setDistanceField(TextView distanceField) {
            this.distanceField = distanceField;
        }

        public TextView getAddressField() {
            return addressField;
        }

        public void setAddressField(TextView addressField) {
            this.addressField = addressField;
        }

        public TextView getNameField() {
            return nameField;
        }
        public void setFullServiceField(TextView fullServiceField) {
			this.fullServiceField = fullServiceField;
		}

        /**
         * A null store leaves every field unchanged, so a recycled row keeps the previous store's
         * text.
         */
        public void setStoreInfo(StoreInfoResponseData store) {
            if (store != null) {
                nameField.setText(store.getLocationName());
                addressField.setText(store.addressString());
                // The string resources are resolved through the row's own view context.
                Context c = nameField.getContext();
                String s = (store.isFullService() ?
                  c.getString(R.string.full_service_label) :
                  c.getString(R.string.sales_only_label));
                fullServiceField.setText(s);
                // Distance is shown in miles, for example 2.5 becomes "2.5 mi". It is cleared
                // when the value is null.
                if (store.getDistance() != null) {
                    distanceField.setText(store.getDistance() + " mi");
                } else {
                    distanceField.setText("");
                }
            }
        }
    }
}

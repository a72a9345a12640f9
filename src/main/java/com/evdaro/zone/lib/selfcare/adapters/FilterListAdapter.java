/*
 * Lists filter criteria as rows, each with an icon, a label and a checkbox, and keeps each
 * SimpleFilterItem's selected state in step with its checkbox. Items come either as a caller's
 * list, used as is, or as a set copied into a new list and sorted by the items' natural order.
 * getView binds each row, resolving icons by name through a static cache shared by all instances.
 * It also tags the checkbox with its item so that onCheckedChanged can update that item. The
 * filters-change listener is only stored and returned here.
 */
package com.evdaro.zone.lib.selfcare.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdaro.zone.lib.selfcare.R;
import com.evdaro.zone.lib.selfcare.store.location.SimpleFilterItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class FilterListAdapter extends BaseAdapter implements CompoundButton.OnCheckedChangeListener {
    private Context mContext;
    private List<SimpleFilterItem> mItems;
    
    /**
     * Shared across all adapters as a map from icon name to drawable id, filled lazily by getView;
     * a cached zero counts as a miss, so such names are looked up again on each bind.
     */
    private static HashMap<String, Integer> iconIdMap = new HashMap<String, Integer>();
    private OnFiltersChangeListener onFiltersChangeListener;
    
    public FilterListAdapter(Context context, List<SimpleFilterItem> criteria) {
        mContext = context;
        mItems = criteria;
    }
    public FilterListAdapter(Context context, Set<SimpleFilterItem> criteria) {
        mContext = context;
        mItems = new ArrayList<SimpleFilterItem>();
        mItems.addAll(criteria);
        Collections.sort(mItems);
    }
    
    @Override
    public int getCount() {
        return mItems.size();
    }
    
    @Override
    public SimpleFilterItem getItem(int position) {
        SimpleFilterItem item = null;
        // Out-of-range positions return null instead of throwing.
        if(position >= 0 && position < mItems.size()){
            item = mItems.get(position);
        }
        return item;
    }
    
    @Override
    public long getItemId(int position) {
        return position;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView == null){
            convertView = View.inflate(mContext, R.layout.filter_list_item, null);
        }
        
        TextView label = (TextView) convertView.findViewById(R.id.label);
        CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.checkBox);
        ImageView iconView = (ImageView) convertView.findViewById(R.id.iconView);
        
        String iconName = getItem(position).getIcon();
        Integer iDrawableId = iconIdMap.get(iconName);
        // getIdentifier returns 0 when no drawable has that name; the zero is stored, but this
        // check treats it as uncached next time.
        if(iDrawableId == null || iDrawableId.intValue() == 0){
            iDrawableId = mContext.getResources().getIdentifier(iconName, "drawable", mContext.getPackageName());
            iconIdMap.put(iconName, iDrawableId);
        }
        iconView.setBackgroundResource(iDrawableId);
        
        label.setText(getItem(position).getLabel());
        // The listener is detached before setChecked, so rebinding a recycled row does not fire
        // onCheckedChanged for the item the row showed before, whose tag is still set.
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setChecked(getItem(position).isSelected());
        // Stores the row's current position on the item at each bind.
        getItem(position).setIndex(position);
        checkBox.setTag(getItem(position));
        checkBox.setOnCheckedChangeListener(this);
        
        return convertView;
    }
    /**
     * @return the mContext
     */
    public Context getContext() {
        return mContext;
    }
    public OnFiltersChangeListener getOnFiltersChangeListener() {
        return onFiltersChangeListener;
    }
    public void setOnFiltersChangeListener(OnFiltersChangeListener onFiltersChangeListener) {
        this.onFiltersChangeListener = onFiltersChangeListener;
    }
    @Override
    public void onCheckedChanged(CompoundButton checkBox, boolean isChecked) {
        // Only items present in the shared SimpleFilterItem.getCriteria() set are updated; a
        // tagged item missing from it is ignored.
        SimpleFilterItem item = (SimpleFilterItem) checkBox.getTag();
        Set<SimpleFilterItem> filterSet = SimpleFilterItem.getCriteria();
        
        if(filterSet.contains(item)){
            checkBox.setChecked(isChecked);
            item.setSelected(isChecked);
        }
    }


/**
 * Extends Filter.FilterListener, so implementers also receive onFilterComplete alongside
 * onFiltersChange.
 */
public interface OnFiltersChangeListener extends Filter.FilterListener {
	public void onFiltersChange();
}

}

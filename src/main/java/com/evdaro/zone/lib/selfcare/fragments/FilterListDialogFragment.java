/*
 * Shows the store filter criteria as a checkable list in a dialog with no title bar, and publishes
 * the chosen filters. The base class inflates the layout and calls findListInView and
 * findButtonsInView, and this class wires row taps, Close and Reset in those hooks. Both buttons
 * end in saveFilters. It writes the shared SimpleFilterItem criteria to SharedPreferences and
 * dispatches a filter-change FilterEvent carrying that same set through NotificationCenter. Reset
 * first clears every criterion and then redraws the list.
 */
package com.evdaro.zone.lib.selfcare.fragments;

import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.evdaro.zone.lib.core.events.Event;
import com.evdaro.zone.lib.core.events.FilterEvent;
import com.evdaro.zone.lib.core.events.NotificationCenter;
import com.evdaro.zone.lib.selfcare.R;
import com.evdaro.zone.lib.selfcare.store.location.SimpleFilterItem;

import java.util.Iterator;
import java.util.Set;

import org.json.JSONException;

public class FilterListDialogFragment extends ListDialogFragment
{
    /**
     * Heading view from the layout; it replaces the dialog title bar that onCreateView removes.
     */
    TextView titleField;
    @Override
    protected int getLayoutId()
    {
        return R.layout.filter_list_dialog_fragment;
    }
    
    @Override
    protected void findListInView(View v)
    {
        listView = (ListView)v.findViewById(R.id.listView);
        // The adapter is attached only if setListAdapter ran before the view was built; otherwise
        // the list has no adapter.
        if (adapter != null)
        {
            listView.setAdapter(adapter);
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // A tap anywhere on the row flips the row's checkbox, so the user need not hit the
                // box itself.
                CheckBox cb = (CheckBox)view.findViewById(R.id.checkBox);
                boolean isChecked = true;
                if (cb.isChecked())
                {
                    isChecked = false;
                }
                cb.setChecked(isChecked);
            }
        });
    }
    
    @Override
    protected void findButtonsInView(View v)
    {
        Button closeButton = (Button) v.findViewById(R.id.closeButton);
        Button resetButton = (Button) v.findViewById(R.id.resetButton);
        
        closeButton.setText(getString(R.string.close_button_label));
        resetButton.setText(getString(R.string.reset_button_label));
        
        closeButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                saveFilters();
                dismiss();
            }
        });
        resetButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                resetFilters();
            }
        });
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        // super has already set the dialog title from the "title" argument, but with the title bar
        // removed the user sees titleField, which always shows filter_stores_title.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Colour 0 is fully transparent, so only the layout's own background is drawn around the
        // content.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        titleField = (TextView)v.findViewById(R.id.titleField);
        titleField.setText(getActivity().getString(R.string.filter_stores_title));
        return v;
    }
    
    protected void resetFilters()
    {
        // Deselects every criterion in the shared set, then saves so listeners get the cleared
        // selection. The adapter must be non-null here, since it is redrawn afterwards.
        final Set<SimpleFilterItem> items = SimpleFilterItem.getCriteria();
        Iterator<SimpleFilterItem> itr = items.iterator();
        
        while (itr.hasNext())
        {
            itr.next().setSelected(false);
        }
        
        saveFilters();
        adapter.notifyDataSetChanged();
    }
    
    protected void saveFilters()
    {
        try
        {
            // The preferences file is named after the hosting activity's class, with mode 0
            // (private), so each activity class keeps its own saved filters.
            String prefsName = getActivity().getClass().getCanonicalName();
            SharedPreferences prefs = getActivity().getSharedPreferences(prefsName, 0);
            SimpleFilterItem.save(prefs);
            
            Event evt = new FilterEvent<>("com.evdaro.zone.lib.core.events.FilterEvent.filterChange", SimpleFilterItem.getCriteria());
            
            NotificationCenter.getInstance().dispatchEvent(evt);
        }
        catch (JSONException e)
        {
            // If saving fails, no filter event is dispatched and listeners keep the old selection.
            e.printStackTrace();
        }
        
    }
}

/*
 * Base for dialog fragments that show a list with a layout chosen by a subclass. newInstance
 * builds a subclass through its no-argument constructor and stores the title resource id in the
 * arguments. onCreateView then inflates getLayoutId(), sets the dialog title, and calls
 * findListInView and findButtonsInView, in that order. The adapter is set through setListAdapter
 * and is read by subclasses when they hook up the list.
 */
package com.evdaro.zone.lib.selfcare.fragments;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

public abstract class ListDialogFragment extends DialogFragment
{
    protected ListView listView;
    protected BaseAdapter adapter;
    
    /**
     * Returns null if the class cannot be instantiated, for example if it is abstract or has no
     * accessible no-argument constructor.
     */
    public static ListDialogFragment newInstance(int title, Class<? extends ListDialogFragment> klass)
    {
        ListDialogFragment frag = null;
        try
        {
            frag = klass.newInstance();
            Bundle args = new Bundle();
            
            args.putInt("title", title);
            frag.setArguments(args);
        }
        catch (java.lang.InstantiationException e)
        {
            e.printStackTrace();
        }
        catch (IllegalAccessException e)
        {
            e.printStackTrace();
        }
        
        return frag;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // With a null root, the layout's root layout parameters are not applied.
        View v = inflater.inflate(getLayoutId(), null);
        // getArguments() is null unless the instance came from newInstance or was given arguments,
        // so this line needs those arguments.
        int title = getArguments().getInt("title");
        
        setTitle(title);
        findListInView(v);
        findButtonsInView(v);
        
        return v;
    }
    
    protected void setTitle(int titleResId)
    {
        getDialog().setTitle(titleResId);
    }
    
    protected void findButtonsInView(View v)
    {
    }
    
    protected abstract int getLayoutId();
    
    protected abstract void findListInView(View v);
    
    /**
     * Returns this so the call can be chained after newInstance.
     */
    public ListDialogFragment setListAdapter(BaseAdapter adapter)
    {
        this.adapter = adapter;
        return this;
    }
}

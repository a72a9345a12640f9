/*
 * Navigation drawer list backed by a static list of NavDrawerItem objects shared by every fragment
 * instance. The list is rebuilt from the "nav_drawer" content page whenever the content version
 * changes; otherwise, each resume refolds entries so that the parent of the current page is
 * expanded. buildListItems flattens top-level entries and their unfolded children into a new
 * adapter, and NavAdapter draws each row, including the toggle that folds or unfolds a parent. A
 * click on row 0 opens notifications, and a click on any other row with an action navigates with
 * the current page id added to its extras.
 */
package com.evdaro.zone.lib.core.slidingmenu;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evdaro.zone.lib.core.CoreZone;
import com.evdaro.zone.lib.core.NotificationsPageActivity;
import com.evdaro.zone.lib.core.PageActivity;
import com.evdaro.zone.lib.core.R;
import com.evdaro.zone.lib.core.action.Action;
import com.evdaro.zone.lib.core.action.Params;
import com.evdaro.zone.lib.core.data.Content;
import com.evdaro.zone.lib.core.data.Item;
import com.evdaro.zone.lib.core.data.Page;
import com.evdaro.zone.lib.core.data.ReportItem;
import com.evdaro.zone.lib.core.data.ReportingDB;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class NavDrawerListFragment extends ListFragment {
    private static final Logger log = Logger.getLogger(NavDrawerListFragment.class);
   
    /**
     * Shared across instances, so fold state and sub-item lists survive from one fragment to the
     * next until the content version changes.
     */
    private static List<NavDrawerItem> sItems = null;
    /**
     * Null until the first build, and null never equals a content version, so the first update
     * always rebuilds.
     */
    private static String sLastContentVersion = null;
    
    /**
     * Cleared after every list rebuild in this class; other code sets it with setNeedReloadNavList
     * and reads it with isNeedReloadNavList.
     */
    private static boolean needReloadNavList = false;

    private static final String NAV_DRAWER_PAGE_ID = "nav_drawer";
    private static final String NAV_DRAWER_PAGE_ITEM = "nav_drawer_list_item";
    private static final String NAV_DRAWER_SUBITEM_KEY = "subitem";
    private static final String FAMILY_SAFETY_ID = "nav_drawer_familysafety";

    private static final String SUB_ITEM_INDENT = "   ";

    public static final String TEMPLATE_SEPARATOR = "!";

    /**
     * Row 0 is always a top-level entry, because sub-items are only added after their parent, so
     * it is drawn and handled as the notifications row.
     */
    private static final int NOTIFICATION_POSITION = 0;
    
    /**
     * Compared with each entry's uri to highlight the current page and choose which parent to
     * unfold.
     */
    private String currentPageId = null;

    @Override
    public void setArguments(Bundle args) {
		// Read before super, so args must not be null here.
		currentPageId = args.getString("currentPageId");
    	super.setArguments(args);
    }

    private void refresh() {
        // check for nav drawer updates in content package
        // rebuild list if necessary
        boolean refreshed = updateNavDrawerItems();
        // After a rebuild, every entry is new and folded by default, so fold adjustment is
        // skipped.
        if (refreshed && getActivity() != null) {
            // just refresh items list
            buildListItems();
            needReloadNavList = false;
        } else if (isNavDrawerAvailable() && getActivity() != null) {
            // check nav drawer state to:
            // 1. expand items whose sub-items contain the current page
            // 2. collapse all other items
            for (NavDrawerItem item : sItems) {
                adjustItemFoldedStates(item);
            }
           
            buildListItems();
            needReloadNavList = false;
        }
    }
   
    /**
     * Recursive. It returns true if this entry or any child has the current page's uri. A parent
     * stays unfolded only when a child is current, and a current parent is folded. For example,
     * parent P with children uri "a" and "b" and current page "b" gives false then true, so P
     * unfolds and lists P, a, b. The |= operator visits every child without stopping early.
     */
    private boolean adjustItemFoldedStates(NavDrawerItem item) {
        boolean hasCurrentItem = false;
        if (item.getParams().getUri()!= null && item.getParams().getUri().equals(currentPageId)) {
            // current item
            hasCurrentItem = true;
            if (item.getSubitems() != null && item.getSubitems().size() > 0) {
                // fold a 'current' top item that has sub-items
                item.setFolded(true);
            }
        } else if (item.getSubitems() != null) {
            // check all sub-items
            for (NavDrawerItem subitem : item.getSubitems()) {
                hasCurrentItem |= adjustItemFoldedStates(subitem);
            }
           
            item.setFolded(!hasCurrentItem);
        }
       
        return hasCurrentItem;
    }

    public static boolean isNavDrawerAvailable() {
        return sItems != null && sItems.size() > 0;
    }

    @Override
    public void onListItemClick(ListView lv, View v, int position, long id) {
    	SlidingMenu menu;
    	// The sliding menu comes from whichever of the two activity types hosts the fragment; any
    	// other host fails the cast.
    	if(getActivity() instanceof NotificationsPageActivity){
    		menu = ((NotificationsPageActivity)getActivity()).getHelper().getSlidingMenu();
    	}
    	else{
    		menu = ((PageActivity) getActivity()).getHelper().getSlidingMenu();
    	}
        // Clicks are handled only while the drawer is open.
        if(menu!=null && menu.isBehindShowing()){
        	NavDrawerItem item = (NavDrawerItem)(lv.getItemAtPosition(position));
        	// report the item click
	    	ReportItem reportItem = new ReportItem(2,"click",System.currentTimeMillis(), item.getId(), null, Integer.valueOf(position) );
	    	ReportingDB.insert(getActivity(), reportItem);
	    	// Row 0 uses the "alerts" action to open the notifications page instead of the item's
	    	// own params.
	    	if(position == NOTIFICATION_POSITION){
	    		//we can reuse the alerts action to bring up notifications page
	    		Action.instance().doNavAction(getActivity(), new Params("alerts",null,null,null,null));
	    	}
	    	else{
	    		if(item.getParams().getAction()!=null){
	        		Bundle mExtras = item.getParams().getExtras();
	        		if(mExtras == null)
	        			mExtras = new Bundle();
	        		mExtras.putString("currentPageId", currentPageId);
	        		log.debug("NavDrawerListFragment :: item.getParams().setExtras() currentPageId == "+mExtras.getString("currentPageId"));
	        		// The extras are written back onto the shared static item, so later clicks on
	        		// that entry still carry them.
	        		item.getParams().setExtras(mExtras);
	        		Action.instance().doNavAction(getActivity(), item.getParams());
	        	}
	    	}
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflating with a null root returns the layout's own view for the fragment.
        return inflater.inflate(R.layout.nav_drawer_list, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Draws whatever sItems already holds; onResume then calls refresh to check for content
        // changes.
        buildListItems();
        needReloadNavList = false;
    }

    @Override
    public void onResume() {
        refresh();
        super.onResume();
        // Focus is requested after super.onResume, once the list view exists and the fragment is
        // resumed.
        getListView().requestFocus();
    }

    public void buildListItems() {
        if (sItems != null) {
            // A new adapter each time, so rows always reflect the current fold states in order.
            NavAdapter adapter = new NavAdapter(getActivity());
            setListAdapter(adapter);
           
            for (final NavDrawerItem item : sItems) {
                log.debug(item);
               
                adapter.add(item);
                // Only one level is flattened: children of an unfolded parent follow it directly,
                // and a child's own children are never listed.
                if (item.getSubitems() != null && !item.isFolded()) {
                    for (NavDrawerItem subitem : item.getSubitems()) {
                        adapter.add(subitem);
                    }
                }
            }
        }
    }

    public boolean updateNavDrawerItems() {
        return updateNavDrawerItems(false);
    }
    public boolean updateNavDrawerItems(boolean force) {
        boolean updated = false;
        Content content = CoreZone.getContent();
        // Rebuilds when forced or when the content version differs from the last build; otherwise
        // sItems is left alone and false is returned.
        if (content != null && (force || !content.getVersion().equals(sLastContentVersion))) {
            Page page = content.getPage(NAV_DRAWER_PAGE_ID);
            List<NavDrawerItem> items = new ArrayList<NavDrawerItem>();
           
            // A missing page still replaces sItems with an empty list, records the version and
            // returns true, which makes isNavDrawerAvailable false.
            if (page != null) {
                for (Item item : page.getItems()) {
                    if (item.getType().contains(NAV_DRAWER_PAGE_ITEM)) {
                        // A template containing "subitem" marks a child entry. If no exact
                        // "subitem" pair can be parsed, the item is dropped.
                        if (item.getTemplate().contains(NAV_DRAWER_SUBITEM_KEY)) {
                            // it's sub-item for main item from top level item's list
                            String subPageId = getSubitemPage(item.getTemplate());
                            if (subPageId != null) {
                                // find subitem's parent and add as subitem
                                for (NavDrawerItem parentItem : items) {
                                    // Only parents already added are searched, so a child is
                                    // attached only when its parent appears earlier in the page
                                    // and matches the id; otherwise it is not added.
                                    if (parentItem.getId().equals(subPageId)) {
                                        if (parentItem.getSubitems() == null) {
                                             // create subitem's list on demands
                                            parentItem.setSubitems(new ArrayList<NavDrawerItem>());
                                        }
                                        parentItem.getSubitems().add(new NavDrawerItem(item, true));
                                        break;
                                    }
                                }
                            }
                        } else {
                            items.add(new NavDrawerItem(item, false));
                        }
                    }
                }
            }
           
            sItems = items;
            sLastContentVersion = content.getVersion();
            updated = true;
        }
       
        return updated;
    }
   
    private String getSubitemPage(String template) {
        // parse given template string as:
        // key1:=value1TEMPLATE_SEPARATORkey2:=value2...
        String[] templates = template.split(TEMPLATE_SEPARATOR);
        for (String pair : templates) {
            String [] pairs = pair.split(":=");
            // A pair without exactly one ":=" is skipped; the first matching pair wins.
            if (pairs.length == 2 && pairs[0].equals(NAV_DRAWER_SUBITEM_KEY)) {
                return pairs[1]; // id for 'subitem' item
            }
        }
       
        return null;
    }
   
    public class NavAdapter extends ArrayAdapter<NavDrawerItem> {
        public NavAdapter(Context context) {
            super(context, 0);
        }
       
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows keep their old state, so every property below that differs between
            // rows is set again on each call.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.nav_drawer_list_row, null);
            }
            convertView.setBackgroundResource(R.drawable.nav_drawer_list_selector);
 
            final NavDrawerItem item = getItem(position);           
           
            // get item's title view
            TextView itemTitle = (TextView) convertView.findViewById(R.id.row_title);
            // indent sub-items
            itemTitle.setText(item.isSubitem() ? SUB_ITEM_INDENT + item.getTitle() : item.getTitle());
            itemTitle.setTextColor(Color.WHITE);
            
            int barPaddingLeft = getContext().getResources().getDimensionPixelSize(R.dimen.title_padding_left);
            int barPaddingTop = getContext().getResources().getDimensionPixelSize(R.dimen.title_padding_top);
            int barPaddingRight = getContext().getResources().getDimensionPixelSize(R.dimen.title_padding_right);
            int barPaddingBottom = getContext().getResources().getDimensionPixelSize(R.dimen.title_padding_bottom);
            
            itemTitle.setPadding(barPaddingLeft, barPaddingTop, barPaddingRight, barPaddingBottom);
           
            // get items description view
            TextView itemDescription = (TextView) convertView.findViewById(R.id.row_desc);
            if (item.getDesc() != null) {
                itemDescription.setText(item.getDesc());
                itemDescription.setVisibility(View.VISIBLE);
            } else {
                itemDescription.setVisibility(View.GONE);
            }
           
            // get item's divider line view
            View dividerLineView = convertView.findViewById(R.id.row_divider_line);
            ViewGroup.LayoutParams params = dividerLineView.getLayoutParams();
            // The divider is reset to a 1-pixel height on each call; unfolded parents and the
            // notification row raise it to 2 further on.
            params.height = 1;
            dividerLineView.setBackgroundColor(Color.parseColor("#242424"));

            View iconView = convertView.findViewById(R.id.ll_nav_row_icon);
            // The toggle icon appears for any entry with a non-null child list, even an empty one.
            if(item.getSubitems() != null) {
                iconView.setVisibility(View.VISIBLE);
                iconView.setTag(item.getId());
               
                if(item.isFolded()) {
                    iconView.setBackgroundResource(R.drawable.nav_drawer_expand_selector);
                } else {
                    iconView.setBackgroundResource(R.drawable.nav_drawer_collapse_selector);
                   
                    // popup sub-items of this item
                    params.height = 2; // mark divider line as sublist's title
                    dividerLineView.setBackgroundColor(Color.parseColor("#9c9c9c"));
                }
               
                iconView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        log.debug("onListItemClick setFolded old=" + item.isFolded() + ", new=" + !item.isFolded());
                        // Flips only this entry's fold flag and rebuilds the adapter so its
                        // children appear or disappear.
                        item.setFolded(!item.isFolded());
                        buildListItems();
                        needReloadNavList = false;
                    }
                });
            } else {
                iconView.setVisibility(View.GONE);
                // Clearing the background stops a recycled row from showing a previous row's
                // expand or collapse icon.
                iconView.setBackgroundDrawable(null);
            }
           
            // The current-page highlight replaces the selector background set at the top of this
            // method; other sub-items get the #9c9c9c text color instead.
            if (item.getParams().getUri() != null && item.getParams().getUri().equals(currentPageId)) {
                // current page, apply special text color or selection background
                itemTitle.setTextColor(getResources().getColor(R.color.nav_highlight_color));
                convertView.setBackgroundColor(Color.parseColor("#242424"));
            } else if (item.isSubitem()) { // else if and not all subitems
                itemTitle.setTextColor(Color.parseColor("#9c9c9c"));
            }
           
            if (item.isSubitem()) {
                // increase sub-item tab
                int subItemPaddingLeft = getContext().getResources().getDimensionPixelSize(R.dimen.title_padding_subitem_left);
                itemTitle.setPadding(subItemPaddingLeft, barPaddingTop, barPaddingRight, barPaddingBottom);
            }
            
            // These settings come last, so the notification row's text color, divider and
            // background override any set above.
            if(position == NOTIFICATION_POSITION){
            	// its notification row
            	final int unviewedCount = CoreZone.getUnviewedNotificationsCount(getActivity());
            	if(unviewedCount > 0){
            		// The unviewed count is appended only when positive, e.g. 3 gives the title
            		// followed by " (3)".
            		itemTitle.setText(item.getTitle()+ " ("+unviewedCount+")");
            	}
            	
            	params.height = 2; // mark divider line as sublist's title
            	dividerLineView.setBackgroundColor(getResources().getColor(R.color.nav_highlight_color));
            	// change color of bar
            	itemTitle.setTextColor(Color.parseColor("#333333"));
            	
            	convertView.setBackgroundResource(R.drawable.nav_drawer_list_notification_selector);
            }
           
            
           
            return convertView;
        }
    }


	public static boolean isNeedReloadNavList() {
		return needReloadNavList;
	}


	/**
	 * Need destroy and recreate Navigation Drawer List.
	 * @param needReloadNavList
	 */
	public static void setNeedReloadNavList(boolean needReloadNavList) {
		NavDrawerListFragment.needReloadNavList = needReloadNavList;
	}
	

	
}

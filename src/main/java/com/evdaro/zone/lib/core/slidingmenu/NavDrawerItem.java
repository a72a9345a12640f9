/*
 * Entry in the navigation drawer, built from a content Item. It copies the id, title, text and
 * template, and it wraps the item's action, uri and extra into a Params that is used for
 * navigation and for finding the current page. It also holds whether it is a sub-item, an optional
 * list of child entries, and a folded flag that controls whether those children are listed under
 * it.
 */
package com.evdaro.zone.lib.core.slidingmenu;

import com.evdaro.zone.lib.core.action.Params;
import com.evdaro.zone.lib.core.data.Item;

import java.util.List;

public class NavDrawerItem {
    private String mId;
    private String mTitle;
    private String mDesc;
    private Params mParams;
    private String mTemplate;
    /**
     * Stays null until a child is attached; getView shows the expand icon only when this is
     * non-null.
     */
    private List<NavDrawerItem> mSubitems = null;
    /**
     * New entries start folded, so their children are hidden until unfolded.
     */
    private Boolean mFolded = Boolean.TRUE;
    private Boolean mSubitem = Boolean.FALSE;
   
    public NavDrawerItem(Item item, boolean subitem) {
        this.mId = item.getId();
        this.mTitle = item.getTitle();
        this.mDesc = item.getText();
        // The two trailing nulls are left empty; callers read the uri from here to match the
        // current page and the action to decide whether a click navigates.
        this.mParams = new Params(item.getAction(), item.getUri(), item.getExtra(), null, null);
        this.mTemplate = item.getTemplate();
        this.mSubitem = subitem;
    }
   
    public String getId() {
        return mId;
    }

    public String getTitle() {
        return mTitle;
    }
   
    public String getDesc() {
        return mDesc;
    }
   
    public Params getParams() {
        return mParams;
    }
   
    public List<NavDrawerItem> getSubitems() {
        return mSubitems;
    }
   
    public void setSubitems(List<NavDrawerItem> subitems) {
        this.mSubitems = subitems;
    }
   
    public Boolean isFolded() {
        return mFolded;
    }
   
    /**
     * Callers unbox the value with !isFolded(), so a null passed here would make them throw.
     */
    public void setFolded(Boolean mFolded) {
        this.mFolded = mFolded;
    }

    public Boolean isSubitem() {
        return mSubitem;
    }
   
    public String getTemplate() {
        return mTemplate;
    }
   
    @Override
    public String toString() {
        return "NavDrawerItem [mId=" + mId + ", mTitle=" + mTitle + ", mDesc=" + mDesc
                + ", mParams=" + mParams + ", mTemplate=" + mTemplate
                + ", mSubitems=" + mSubitems + ", mFolded=" + mFolded
                + ", mSubitem=" + mSubitem + "]";
    }
}

/*
 * Groups an ordered list of Item objects under a page key, id, type, template, title, image and
 * stylesheet. Items are appended or inserted by position and looked up by id, and copy makes a
 * second page that can gain or lose items without changing this one.
 */
package com.evdaro.zone.lib.core.data;

import java.util.ArrayList;

/**
 * An Page is a collection of Items.
 */
public class Page
{
    public static long NO_KEY = -1;
    
    private long mKey;
    private String mId;
    private ArrayList<Item> mItems = new ArrayList<Item>();
    private String mTitle;
    private String mType;
    private String mTemplate;
    private Image mImage;
    private Stylesheet mStylesheet;

    
    public Page(long key, String id, String type, String template, String title, 
            Image image, Stylesheet stylesheet) {
        this.mKey = key;
        this.mId = id;
        this.mTitle = title;
        this.mType = type;
        this.mTemplate = template;
        this.mStylesheet = stylesheet;
        this.mImage = image;
    }
    
    public Page(String id, String type, String template, String title, Image image, Stylesheet stylesheet) {
        this(NO_KEY, id, type, template, title, image, stylesheet);
    }

    /**
     * Builds a new page with the same metadata references and a new list holding the same Item
     * objects. Adding or removing items on either page leaves the other's list alone, but edits to
     * a shared Item show on both.
     */
    public Page copy()
    {
        Page result = new Page(mKey, mId, mType, mTemplate, mTitle, mImage, mStylesheet);
        for (Item i: mItems) {
            result.addItem(i);
        }
        return result;
    }
    
    public String getId() {
        return mId;
    }
    
    public void setId(String id) {
        mId = id;
    }
    
    public String getTitle() {
        return mTitle;
    }
    
    public void setTitle(String title) {
        mTitle = title;
    }
    
    public String getType() {
        return mType;
    }
    
    public void setType(String type) {
        mType = type;
    }

    public String getTemplate() {
        return mTemplate;
    }
    
    public void setTemplate(String template) {
        mTemplate = template;
    }
    
    public Stylesheet getStylesheet() {
        return mStylesheet;
    }
    
    public void setStylesheet(Stylesheet stylesheet) {
        mStylesheet = stylesheet;
    }
    
    public Image getImage() {
        return mImage;
    }
    
    public void setImage(Image image) {
        mImage = image;
    }
    
    public long getKey() {
        return mKey;
    }
    
    public void setKey(long key) {
        mKey = key;
    }

    /**
     * Returns the live list, not a copy; changes to it change the page.
     */
    public ArrayList<Item> getItems() {
        return mItems;
    }

    public void addItem(Item item) {
        mItems.add(item);
    }

    /**
     * The index must be from 0 to getItemCount() inclusive, else ArrayList throws
     * IndexOutOfBoundsException; index 0 puts the item first.
     */
    public void addItem(int index, Item item) {
        mItems.add(index, item);
    }
    
    /**
     * Adopts the caller's list itself, so later changes to it show on the page.
     */
    public void setItems(ArrayList<Item> items) {
        mItems = items;
    }
    
    public int getItemCount() {
        return mItems.size();
    }

    /**
     * Returns the first item with the given id, or null if the page has none.
     */
    public Item getItem(String id) {
        // Items with a null id are skipped, and a null id argument never matches, so getItem(null)
        // returns null; with duplicate ids the earliest in list order wins.
        for (Item item : mItems) {
            if (item.getId() != null && item.getId().equals(id)) {
                return item;
            }
        }
        return null;
    }
}

/*
 * Models one on/off store filter and keeps the shared set of filter criteria as static state. read
 * and save move filters to and from a single SharedPreferences string under "filterCollection".
 * That string is an object whose "filterItems" array holds one object per filter with index,
 * label, selected, lookupKey and icon. read builds a fresh list from it, while save writes
 * whatever is in the static set. Items are ordered by index and identified by lookupKey.
 */
package com.evdaro.zone.lib.selfcare.store.location;

import android.content.SharedPreferences;

import com.evdaro.zone.lib.selfcare.store.utils.FilterSet;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SimpleFilterItem implements Serializable, Comparable<SimpleFilterItem> {
	private static final long serialVersionUID = -2012977425923741602L;
	/**
	 * Static, so every screen in the process sees and changes the same criteria; callers clear and
	 * refill it through getCriteria.
	 */
	static Set<SimpleFilterItem> filterItems = new FilterSet();

	private int index = 0;
	private String label;
	private boolean selected;

	private String lookupKey;
	private String icon;

	public SimpleFilterItem(String text, boolean defaultState) {
		this.label = text;
		this.selected = defaultState;
	}

	/**
	 * Class name followed by the serialVersionUID digits, so the handle changes whenever the
	 * serial version does.
	 */
	public static final String getUniqueHandle() {
		return SimpleFilterItem.class.getName()
				+ String.valueOf(serialVersionUID);
	}

	public static Set<SimpleFilterItem> getCriteria() {
		return filterItems;
	}

	/**
	 * Returns an empty list when nothing was saved. If any entry lacks one of the five keys, the
	 * JSON getters throw, so a partly valid store yields no list at all.
	 */
	public static List<SimpleFilterItem> read(SharedPreferences prefs)
			throws JSONException {

		List<SimpleFilterItem> itemList = new ArrayList<SimpleFilterItem>();
		String jsonString;
		jsonString = prefs.getString("filterCollection", null);

		if (jsonString != null) {
			JSONObject json = new JSONObject(jsonString);
			JSONArray items = json.getJSONArray("filterItems");
			int len = items.length();

			for (int i = 0; i < len; i++) {
				JSONObject o = (items).getJSONObject(i);
				SimpleFilterItem item = new SimpleFilterItem(o.getString("label"),
						o.getBoolean("selected"));
				item.setLookupKey(o.getString("lookupKey"));
				item.setIcon(o.getString("icon"));
				item.setIndex(o.getInt("index"));
				itemList.add(item);
			}
		}

		return itemList;
	}

	/**
	 * Also writes a "count" field that read ignores, and commit blocks until the preferences are
	 * written. The returned string is only the items array, not the whole stored object.
	 */
	public static String save(SharedPreferences prefs) throws JSONException {
		JSONObject collection = new JSONObject();

		JSONArray itemsToSave = new JSONArray();

		collection.put("count", filterItems.size());

		for (SimpleFilterItem item : filterItems) {
			JSONObject o = new JSONObject();
			o.put("index", item.getIndex());
			o.put("label", item.getLabel());
			o.put("selected", item.isSelected());
			o.put("lookupKey", item.getLookupKey());
			o.put("icon", item.getIcon());
			itemsToSave.put(o);
		}
		collection.put("filterItems", itemsToSave);

		prefs.edit().putString("filterCollection", collection.toString()).commit();

		String jsonString = collection.getJSONArray("filterItems").toString();
		return jsonString;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String text) {
		this.label = text;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public String getLookupKey() {
		return lookupKey;
	}

	public void setLookupKey(String labelKey) {
		this.lookupKey = labelKey;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getIcon() {
		return this.icon;
	}

	/**
	 * Hashes only lookupKey so it stays consistent with equals; an item with a null key hashes to
	 * 31.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((lookupKey == null) ? 0 : lookupKey.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		// Equality looks only at lookupKey, as hashCode does, so two items with the same key but
		// different labels are equal.
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		SimpleFilterItem other = (SimpleFilterItem) obj;
		if (lookupKey == null) {
			if (other.lookupKey != null)
				return false;
		} else if (!lookupKey.equals(other.lookupKey))
			return false;
		return true;
	}

	@Override
	public String toString() {
		return label + ":" + String.valueOf(this.selected);
	}

	/**
	 * Orders by index alone, so index 2 sorts before index 5 whatever the keys are; equal indexes
	 * compare as 0.
	 */
	@Override
	public int compareTo(SimpleFilterItem another) {
		if (this.getIndex() > another.getIndex()) {
			return 1;
		} else if (this.getIndex() < another.getIndex()) {
			return -1;
		} else {
			return 0;
		}
	}

}

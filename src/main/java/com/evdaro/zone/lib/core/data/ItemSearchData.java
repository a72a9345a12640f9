/*
 * Keeps a cached word index of the loaded content and builds it only when needed. getSearchMap
 * compares the current CoreZone content with the content it last indexed and rebuilds only when
 * the two differ. buildSearchMap walks every item of every page, uses addWords to collect the
 * words of its title, header and text, and files the item under each word. Access is synchronized
 * on the class, so only one thread at a time checks the cache or rebuilds it.
 */
package com.evdaro.zone.lib.core.data;

import com.evdaro.zone.lib.core.CoreZone;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * The word index that ItemSearchEngine searches: every word of an item's title, header and text,
 * in lower case and letters only, mapped to the items (page id and item id) that hold it. The
 * index is built from the current content and built again when the content changes.
 */
public class ItemSearchData
{
	/**
	 * One item that holds a word.
	 */
	public static class SearchData
	{
		private String mPageId;
		private String mItemId;

		public SearchData(String pageId, String itemId)
		{
			mPageId = pageId;
			mItemId = itemId;
		}

		public String getPageId()
		{
			return mPageId;
		}

		public String getItemId()
		{
			return mItemId;
		}
	}

	/**
	 * The content that the cached map was built from; it is compared by reference, so only a new
	 * content object triggers a rebuild, not a change made inside the same object.
	 */
	private static Content sIndexedContent = null;
	private static Map<String, ArrayList<SearchData>> sSearchMap = new HashMap<String, ArrayList<SearchData>>();

	/**
	 * Returns the index of the current content; empty while no content is loaded.
	 */
	public static synchronized Map<String, ArrayList<SearchData>> getSearchMap()
	{
		Content content = CoreZone.getContent();
		// At the start both values are null, so the empty initial map is returned without a build.
		if (content != sIndexedContent)
		{
			sSearchMap = buildSearchMap(content);
			sIndexedContent = content;
		}
		// Returns the shared cache itself, not a copy; a rebuild swaps in a new map and leaves the
		// old one unchanged.
		return sSearchMap;
	}

	private static Map<String, ArrayList<SearchData>> buildSearchMap(Content content)
	{
		Map<String, ArrayList<SearchData>> result = new HashMap<String, ArrayList<SearchData>>();
		if (content != null)
		{
			for (Page page : content.getPages())
			{
				for (Item item : page.getItems())
				{
					// A set per item, so a word repeated within one item files that item under the
					// word only once.
					HashSet<String> words = new HashSet<String>();
					addWords(words, item.getTitle());
					addWords(words, item.getHeader());
					addWords(words, item.getText());
					for (String word : words)
					{
						ArrayList<SearchData> list = result.get(word);
						if (list == null)
						{
							list = new ArrayList<SearchData>();
							result.put(word, list);
						}
						list.add(new SearchData(page.getId(), item.getId()));
					}
				}
			}
		}
		return result;
	}

	/**
	 * Adds the words of the text in the form the search engine gives its query words.
	 */
	private static void addWords(HashSet<String> words, String text)
	{
		if (text != null)
		{
			// Lower-cases the text, then removes every character that is neither an ASCII letter
			// nor whitespace; for example, "Don't Stop-2" becomes "dont stop".
			String letters = text.toLowerCase().replaceAll("[^a-zA-Z\\s]", "");
			for (String word : letters.split("\\s+"))
			{
				// Leading whitespace makes split return an empty first piece, which is skipped
				// here.
				if (word.length() > 0)
				{
					words.add(word);
				}
			}
		}
	}
}

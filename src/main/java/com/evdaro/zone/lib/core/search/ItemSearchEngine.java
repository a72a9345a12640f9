/*
 * Runs a keyword search over the loaded content on a background task and hands the matching items
 * to a listener. The query is lowercased, stripped to letters and whitespace, and split into
 * words; short and common words are dropped. Each remaining word is looked up in a prebuilt word
 * index, and every entry that resolves to a page item counts one hit. Items are then ordered by
 * hit count, ties going to the item first found by an earlier query word. Per-search state lives
 * in instance fields, so each search resets mRawResult and mSearchResult before reuse.
 */
package com.evdaro.zone.lib.core.search;

import android.os.AsyncTask;

import com.evdaro.zone.lib.core.CoreZone;
import com.evdaro.zone.lib.core.data.Content;
import com.evdaro.zone.lib.core.data.Item;
import com.evdaro.zone.lib.core.data.ItemSearchData;
import com.evdaro.zone.lib.core.data.Page;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ItemSearchEngine 
{
	private String mSearchString;
	private List<String> mSearchWordList;
	private Content mContent;
	private List<Item> mSearchResult = new ArrayList<Item>();
	/**
	 * Keyed by item id so repeated hits for one item add to a single entry instead of creating
	 * duplicates; cleared at the start of every search.
	 */
	private Map<String, RawSearchResult> mRawResult = new HashMap<String, ItemSearchEngine.RawSearchResult>();
	/**
	 * Index from a lowercase word to the page and item ids containing it, fetched once when the
	 * engine is built and used for every later search.
	 */
	private Map<String, ArrayList<ItemSearchData.SearchData>> mSearchMap = ItemSearchData.getSearchMap();
	
	private IItemSearchResponseListener mResponseListener;

	public ItemSearchEngine(IItemSearchResponseListener listener)
	{
		mResponseListener = listener;
	}

	public void getSearchResults(String searchString)
	{
		// Lowercasing here lets query words match the index keys directly; the task started next
		// reads this field in the background.
		mSearchString = searchString.trim().toLowerCase();
		new ItemSearchTask().execute();
	}
	
	/**
	 * Score for one matched item: how many index entries hit it, plus the position of the query
	 * word that first found it.
	 */
	class RawSearchResult implements Comparable<RawSearchResult>
	{
		private int mHitCount;		
		private Item mItem;
		private int mRank;
		
		public RawSearchResult(Item item, int count, int rank)
		{
			mItem = item;
			mHitCount = count;
			mRank = rank;
		}
		
		public void setHitCount(int count)
		{
			mHitCount = count;
		}
		
		public int getHitCount()
		{
			return mHitCount;
		}
		
		public Item getItem()
		{
			return mItem;
		}

		@Override
		public int compareTo(RawSearchResult another) {
			// Sorts descending by hits, then ascending by rank; e.g. A(hits 2, rank 1) and B(hits
			// 2, rank 0) give 2-2=0, then 1-0=1, so B comes before A.
			int hit = another.mHitCount - mHitCount;
			if (hit == 0)
			{
				hit = mRank - another.mRank;
			}
			return hit;
		}		
	}
	
	private class ItemSearchTask extends AsyncTask<Void, Void, List<Item>>
	{
		@Override
		protected void onPreExecute()
		{
			// Content is read in onPreExecute, which runs on the UI thread before doInBackground
			// starts.
			mContent = CoreZone.getContent();
			super.onPreExecute();
		}
		
		@Override
		protected List<Item> doInBackground(Void... params) {
			// The order matters: the stop-word set must exist before doSearch, and stripping must
			// happen before splitting so punctuation never ends up inside a word.
			generateCommonWordsSet();			
			stripSpecialCharacters();
			// Splitting on single spaces can yield empty strings for repeated spaces; the length
			// check in doSearch skips them.
			mSearchWordList = Arrays.asList(mSearchString.split(" "));
			doSearch();
			sortList();
			return mSearchResult;			
		}
		
		@Override
		protected void onPostExecute(List<Item> result)
		{
			super.onPostExecute(result);
			if (mResponseListener != null)
			{
				// onPostExecute runs on the UI thread, so the listener may update views directly.
				mResponseListener.onItemSearchSuccess(mSearchResult);
			}
		}
	}
	
	private void stripSpecialCharacters() 
	{
		// Removes every character that is not an ASCII letter or whitespace, e.g. "don't stop!"
		// becomes "dont stop".
		mSearchString = mSearchString.replaceAll("[^a-zA-Z\\s]", "");
	}

	private void doSearch() 
	{
		if (mContent != null)
		{
			Item item = null;
			Page page = null;
			RawSearchResult rawResult = null;
			ArrayList<ItemSearchData.SearchData> searchData = null;
			mRawResult.clear();
			for (int loc = 0; loc < mSearchWordList.size(); loc ++)
			{
				String word = mSearchWordList.get(loc).trim();
				// Words shorter than three letters or in the stop-word set never reach the index
				// lookup.
				if (sCommonWords.contains(word) || word.length() < 3)
				{
					continue;
				}
				if (mSearchMap.containsKey(word))
				{
					searchData = mSearchMap.get(word);
					for (int numData = 0; numData < searchData.size(); numData ++)
					{
						page = mContent.getPage(searchData.get(numData).getPageId());
						if (page != null)
						{
							item = page.getItem(searchData.get(numData).getItemId());
							if (item != null)
							{
								if(mRawResult.containsKey(item.getId()))
								{
									rawResult = mRawResult.get(item.getId());
									// Each index entry for a matched word adds one hit, so a word
									// listed twice for one item counts twice.
									rawResult.setHitCount(rawResult.getHitCount() + 1);
									mRawResult.put(item.getId(), rawResult);
								}
								else
								{
									// The rank is the index of the query word that first hit this
									// item; later hits raise only the count.
									mRawResult.put(item.getId(), new RawSearchResult(item, 1, loc));
								}
							}
						}
					}
				}
			}
		}
	}

	private void sortList() 
	{
		List<RawSearchResult> list = new ArrayList<RawSearchResult>(mRawResult.values());
        // Uses RawSearchResult.compareTo: most hits first, then the earlier query word.
        Collections.sort(list);
        mSearchResult.clear();
        for (RawSearchResult result : list)
        {
        	mSearchResult.add(result.getItem());
        }
	}

	private static Set<String> sCommonWords = null;
	private void generateCommonWordsSet() 
	{
		if (sCommonWords == null) // built once and shared
		{
			sCommonWords = new HashSet<String>();
			sCommonWords.add("the");
			sCommonWords.add("of");
			sCommonWords.add("to");
			sCommonWords.add("and");
			sCommonWords.add("a");
			sCommonWords.add(" ");
			sCommonWords.add("in");
			sCommonWords.add("is");
			sCommonWords.add("it");
			sCommonWords.add("you");
			sCommonWords.add("that");
			sCommonWords.add("he");
			sCommonWords.add("was");
			sCommonWords.add("for");
			sCommonWords.add("on");
			sCommonWords.add("are");
			sCommonWords.add("with");
			sCommonWords.add("as");
			sCommonWords.add("i");
			sCommonWords.add("what");
			sCommonWords.add("when");
			sCommonWords.add("who");
			sCommonWords.add("this");
		}
	}
}

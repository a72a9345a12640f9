/*
 * Maps numeric rating codes to display labels: 100–105 are TV ratings, 200–204 film ratings, and
 * 300–301 explicit or non-explicit flags.
 */
package com.evdaro.zone.lib.entertainment.util;

import android.util.SparseArray;

public final class RatingUtil {
	private final static SparseArray<String> m_ratingMap = new SparseArray<String>();
	static{
		m_ratingMap.put(100, "TV-Y");
		m_ratingMap.put(101, "TV-Y7");
		m_ratingMap.put(102, "TV-G");
		m_ratingMap.put(103, "TV-PG");
		m_ratingMap.put(104, "TV-14");
		m_ratingMap.put(105, "TV-MA");
		m_ratingMap.put(200, "G");
		m_ratingMap.put(201, "PG");
		m_ratingMap.put(202, "PG-13");
		m_ratingMap.put(203, "R");
		m_ratingMap.put(204, "NC-17");
		m_ratingMap.put(300, "Explicit");
		m_ratingMap.put(301, "Non-Explicit");
	}

	public final static String getRatingString(Integer rating){
		// Unknown codes give null; a null rating throws NullPointerException when unboxed.
		return m_ratingMap.get(rating);
	}
}

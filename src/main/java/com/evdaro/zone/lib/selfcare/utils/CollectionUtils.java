/*
 * Holds a single null-safe emptiness check for collections.
 */
package com.evdaro.zone.lib.selfcare.utils;

import java.util.Collection;

public class CollectionUtils {
	
	public static boolean isEmptyOrNull(Collection<?> collection){
		// A size below 1 means zero elements.
		if(collection == null || collection.size()<1){
			return true;
		}
		return false;
	}

}

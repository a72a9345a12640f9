/*
 * Holds the total and free bytes of one kind of memory or storage, with -1 meaning unknown, and
 * derives percentages and a localized used/free text from them.
 */
package com.evdaro.zone.lib.guardian.system_resources;

import android.content.Context;
import android.text.format.Formatter;

import com.evdaro.zone.lib.guardian.R;

public class MemoryUtilization 
{
	/**
	 * Each kind carries the string resource for its display name.
	 */
	public enum Type 
	{
		RAM(R.string.resource_ram),
		INTERNAL(R.string.resource_internal_storage),
		EXTERNAL(R.string.resource_external_storage),
		AUXILLARY(R.string.resource_auxillary_storage);
		
		private int mNameResId;
		
		private Type (int nameResId)
		{
			mNameResId = nameResId;
		}
		
		public int getNameResId()
		{
			return mNameResId;
		}
		
		public String getName (Context context)
		{
			return context.getString (mNameResId);
		}
	}
	
	private Type mType;
	/**
	 * -1 marks an unknown size unless the constructor supplies one.
	 */
	private long mMemTotal = -1;
	private long mMemFree = -1;
	
	public MemoryUtilization (Type type)
	{
		this (type, -1, -1);
	}
	
	public MemoryUtilization (Type type, long total, long free)
	{
		mType = type;
		mMemTotal = total;
		mMemFree = free;
	}
	
	public boolean isValid()
	{
		// A zero total counts as valid here, while the percentage getters need a total above zero.
		return (mMemTotal >= 0);
	}
	
	public Type getType()
	{
		return mType;
	}
	
	public long getMemTotal()
	{
		return mMemTotal;
	}
	
	public long getMemFree()
	{
		return mMemFree;
	}
	
	public float getPctMemFree()
	{
		float result = Float.NaN;
		if (mMemTotal > 0)
		{
			// Example: total 200 and free 50 give 25.0; NaN is returned when the total is zero or
			// unknown.
			result = 100.0f * mMemFree / mMemTotal;
		}
		return result;		
	}

	public float getPctMemUsed()
	{
		float result = Float.NaN;
		if (mMemTotal > 0)
		{
			// With total 200 and free 50 this is 75.0.
			result = 100.0f - getPctMemFree();
		}
		return result;		
	}
	
	public String formatMemoryUsage (Context context)
	{
		String result;
		if (isValid())
		{
			long total = getMemTotal();
			long free = getMemFree();
			long used = total - free;
			
			result = context.getString (
					R.string.memory_used_free, 
					Formatter.formatFileSize (context, used), 
					Formatter.formatFileSize (context, free));
		}
		else
		{
			result = context.getString (R.string.not_available);
		}
		return result;
	}
}

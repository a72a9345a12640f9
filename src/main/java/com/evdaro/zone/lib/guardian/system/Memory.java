/*
 * Reads /proc/meminfo into a total and a free figure, plus a map of every entry keyed by its
 * upper-cased name, with each value in the file's own units. create() builds an instance and reads
 * it at once, and refresh() rereads into the same object. The getters only report what the last
 * read stored. The percentage getters are derived from the two figures, and -1 in either figure
 * marks data as missing for isValid().
 */
package com.evdaro.zone.lib.guardian.system;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

/**
 * Access to 'MemTotal' and 'MemFree' from /proc/meminfo.
 */
public class Memory {
	
	/**
	 * The returned object already holds one snapshot, which changes only if refresh() is called on
	 * it.
	 */
	public static Memory create() {
		Memory memory = new Memory();
		memory.read();
		return memory;
	}

	/**
	 * Refreshes internal state with information regarding the device's current
	 * memory usage.
	 * 
	 * @deprecated use {@link #create()}
	 */
	@Deprecated
	public void refresh() {
		read();
	}
	
	private void read() {
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					new FileInputStream("/proc/meminfo")), 1000);
			// These are reset only after the file has opened, so isValid() reports false whenever
			// either line is absent from this read.
			mMemFree = -1;
			mMemTotal = -1;
			while (true) {
				String line = reader.readLine();
				if (line == null)
					break;
				
				if (line.startsWith(MEMTOTAL))
					mMemTotal = parseValue(line);
				
				if (line.startsWith(MEMFREE))
					mMemFree = parseValue(line);

				// For a line such as "MemTotal:  2048 kB", lastPos is the space before "kB" and
				// nextToLastPos is the space before "2048". The key becomes "MemTotal" once the
				// trailing colon is cut, and the value becomes "2048".
				int lastPos = line.lastIndexOf(" ");
				int nextToLastPos = line.lastIndexOf(" ", lastPos-1);
				String key = line.substring(0, nextToLastPos).trim();
				key=key.substring(0,key.length()-1);
				String value = line.substring(nextToLastPos, lastPos);
				// Keys stored by an earlier read stay in the map; a later read only overwrites
				// keys that it finds again.
				mMemoryProperties.put(key.toUpperCase(), value.trim());
			}
			reader.close();
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Indicate if this object has valid data.
	 * 
	 * @return True if the memory data could be read and parsed successfully.
	 */
	public boolean isValid() {
		return (mMemFree >= 0) && (mMemTotal >= 0);
	}

	/**
	 * Set all values to -1
	 */
	public void invalidate() {
		mMemFree = -1;
		mMemTotal = -1;
	}

	/**
	 * Uses the same split on the last two spaces as read(), so it expects the number to be
	 * followed by a single unit token.
	 */
	private long parseValue(String line) {
		int lastPos = line.lastIndexOf(" ");
		int nextToLastPos = line.lastIndexOf(" ", lastPos-1);
		String value = line.substring(nextToLastPos, lastPos);
		return Long.parseLong(value.trim());
	}

	/**
	 * Return a property fetched from the device's current memory usage.
	 *
	 * Valid properties are the constants defined in this class.
	 * @deprecated
	 */
	@Deprecated
	public long getProperty(String property) {
		// Missing keys and unparsable values both come back as 0. The name is upper-cased before
		// lookup, so the letter case of the caller's string does not matter.
		long result = 0;
		String value = mMemoryProperties.get(property.toUpperCase());
		if(value != null){
			try {
				result = Long.parseLong(value);
			} catch (NumberFormatException nfe) {
				nfe.printStackTrace();
			}
		}
		return result;
	}

	public long getMemTotal() {
		return mMemTotal;
	}

	public long getMemFree() {
		return mMemFree;
	}

	public float getPctFree() {
		// With a total of 2000 and 500 free, this gives 25. A total of 0 or -1 yields 0, which
		// getPctUsed turns into 100.
		float result = 0;
		if (mMemTotal > 0)
			result = 100f * mMemFree / mMemTotal;

		return result;
	}

	public float getPctUsed() {
		return 100f - getPctFree();
	}
	
	
	/**
	 * @deprecated Create a new instance with Memory.create()
	 */
	@Deprecated
	public static Memory getInstance() {
		// This shared object is built without a read, so until refresh() runs on it, its totals
		// are 0 and its property map is empty.
		return instance;
	}

	/**
	 * String indicating Active memory.
	 */
	public static final String ACTIVE = "Active";
	public static final String ACTIVE_ANON = "Active(anon)";
	public static final String ACTIVE_FILE = "Active(file)";
	public static final String ANONPAGES = "AnonPages";
	public static final String BOUNCE = "Bounce";
	public static final String BUFFERS = "Buffers";
	public static final String CACHED = "Cached";
	public static final String COMMITLIMIT = "CommitLimit";
	public static final String COMMITTED_AS = "Committed_AS";
	public static final String DIRTY = "Dirty";
	public static final String INACTIVE = "Inactive";
	public static final String INACTIVE_ANON = "Inactive(anon)";
	public static final String INACTIVE_FILE = "Inactive(file)";
	public static final String MAPPED = "Mapped";
	public static final String MEMFREE = "MemFree";
	public static final String MEMTOTAL = "MemTotal";
	public static final String MLOCKED = "Mlocked";
	public static final String NFS_UNSTABLE = "NFS_Unstable";
	public static final String PAGETABLES = "PageTables";
	public static final String SLAB = "Slab";
	public static final String SRECLAIMABLE = "SReclaimable";
	public static final String SUNRECLAIM = "SUnreclaim";
	public static final String SWAPCACHED = "SwapCached";
	public static final String SWAPTOTAL = "SwapTotal";
	public static final String UNEVICTABLE = "Unevictable";
	public static final String VMALLOCCHUNK = "VmallocChunk";
	public static final String VMALLOCTOTAL = "VmallocTotal";
	public static final String VMALLOCUSED = "VmallocUsed";
	public static final String WRITEBACK = "Writeback";
	public static final String WRITEBACKTMP = "WritebackTmp";

	private long mMemTotal = 0;
	private long mMemFree = 0;
	private Map<String, String> mMemoryProperties = new HashMap<String, String>();

	/** @deprecated Create a new instance with Memory.create() */
	@Deprecated
	private static Memory instance = new Memory();
}

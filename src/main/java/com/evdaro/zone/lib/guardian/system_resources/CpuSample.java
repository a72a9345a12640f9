/*
 * Reads the system-wide CPU counters from /proc/stat into a pair of busy and idle jiffy totals.
 * The values never change once built, so clone only copies the two numbers.
 */
package com.evdaro.zone.lib.guardian.system_resources;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * The cumulative CPU time counters of the system at one moment, in jiffies,
 * split into busy and idle time.
 */
public class CpuSample implements Cloneable {

	private static final String PROC_STAT = "/proc/stat";

	public CpuSample(long total, long idle) {
		mTotal = total;
		mIdle = idle;
	}

	@Override
	public CpuSample clone() {
		return new CpuSample(mTotal, mIdle);
	}

	/**
	 * The jiffies spent busy: user, nice, system, irq, softirq and steal time.
	 */
	public long getTotal() {
		return mTotal;
	}

	/**
	 * The jiffies spent idle, including the time waiting for I/O.
	 */
	public long getIdle() {
		return mIdle;
	}

	/**
	 * Reads the aggregate "cpu" line of /proc/stat, for example
	 * "cpu  4705 356 584 3699176 23060 0 277 0 0 0".
	 */
	public static CpuSample acquireSystemSample() throws IOException {
		BufferedReader reader = new BufferedReader(new FileReader(PROC_STAT), 1024);
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				String[] fields = line.trim().split("\\s+");
				// Skips the per-core lines such as "cpu0" and any short line, so only the
				// aggregate line matches.
				if (fields.length < 5 || !"cpu".equals(fields[0])) {
					continue;
				}
				long total = 0L;
				long idle = 0L;
				// user, nice, system, idle, iowait, irq, softirq, steal; guest time is already
				// counted in user and nice.
				for (int i = 1; i < fields.length && i <= 8; i++) {
					// A field that is not a number throws NumberFormatException, not IOException.
					long value = Long.parseLong(fields[i]);
					if (i == 4 || i == 5) {
						idle += value;
					} else {
						total += value;
					}
				}
				return new CpuSample(total, idle);
			}
		} finally {
			reader.close();
		}
		// Reached only when no line matched.
		throw new IOException("No cpu line in " + PROC_STAT);
	}

	private long mTotal;
	private long mIdle;
}

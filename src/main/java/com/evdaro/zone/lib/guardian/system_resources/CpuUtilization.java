package com.evdaro.zone.lib.guardian.system_resources;

import java.io.IOException;

/**
 * Represents the change in CPU utilization between some reference start
 * time and end time.
 */
public class CpuUtilization implements Cloneable {


	public CpuUtilization() {
		mFirstSample = null;
		mLastSample = null;
	}

	public CpuUtilization(CpuSample last) {
		mFirstSample = null;
		mLastSample = last;
	}

	public CpuUtilization(CpuSample first, CpuSample last) {
		mFirstSample = first;
		mLastSample = last;
	}

	/**
	 * Each non-null sample is cloned rather than shared with the copy.
	 */
	@Override
	public CpuUtilization clone() {
		CpuSample first = null;
		if(mFirstSample != null)
			first = mFirstSample.clone();
		
		CpuSample last = null;
		if(mLastSample != null)
			last = mLastSample.clone();
		
		return new CpuUtilization(first, last);
	}
	
	/**
	 * Check whether we have a valid last sample that
	 * can be used for the calculations.
	 */
	public boolean isValid() {
		return mLastSample != null;
	}
	
	/**
	 * Returns a value from 0 to 100 percent indicating
	 * the change in CPU utilization between the two samples.
	 */
	public float getUsage() {
		// Stays NaN when there is no last sample or the tick sums are zero.
		float usage = Float.NaN;
		if(mLastSample != null) {
			long total = mLastSample.getTotal();
			long idle = mLastSample.getIdle();
			
			// Without a first sample, the last sample's cumulative counters are used as they are.
			if(mFirstSample != null) {
				total -= mFirstSample.getTotal();
				idle -= mFirstSample.getIdle();
			}
			// For example, first (total 1000, idle 3000) and last (1300, 3700) give deltas of 300
			// and 700, so usage is 30%.
			long classified = total + idle;
			if(classified != 0L) {
				usage = 100f * (float)total / (float)(total+idle);
			}
		}
		
		return usage;
	}

	public CpuSample getFirstSample() {
		return mFirstSample;
	}
	
	public CpuSample getLastSample() {
		return mLastSample;
	}

	/**
	 * Acquire a new last sample based on the system's CPU utilization 'right now'
	 */
	public static CpuUtilization acquireSystemSample(CpuSample lastSample)
			throws IOException {
		// The given sample becomes the first sample, so the result covers the interval since it.
		// Passing null uses cumulative counters.
		CpuSample currentSample = CpuSample.acquireSystemSample();
		CpuUtilization utilization = new CpuUtilization(lastSample, currentSample);
		return utilization;
	}
	
	
	private CpuSample mFirstSample;
	private CpuSample mLastSample;
}

package com.evdaro.psdg.android.appupdater;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * entries is null whenever error is set; getEligibleEntries then returns null.
 */
public class Response {
	int ttl; // in minutes
	int retryInterval; // if the download fails, retry interval in minutes
	int maxRetryCount; // if the download fails, maximum number of retries
	Throwable error; // upon any failure
	List<Entry> entries;

	private Logger log = Logger.getLogger(Response.class);
	
	/** 
	 * Filter the Entry list to the entries that should be considered for download/update:
	 * <ul>
	 * <li>If force is set, keep the entry
	 * <li>If valid-until date is expired, skip the entry
	 * <li>If package is not installed, keep the entry
	 * <li>If version-code > installed, keep the entry
	 * <li>If version-code <= installed, skip the entry
	 * <li>If there is no package name, keep the entry
	 * </ul>
	 */
	public List<Entry> getEligibleEntries(Context context) {
		  PackageManager pm = context.getPackageManager();
		  ArrayList<Entry> eligibleList = new ArrayList<Entry>();
		  if (this.entries == null) return null;
		  for (Entry entry : this.entries) {
		      // force is checked first, so a forced entry is kept even when expired or already
		      // installed. Otherwise an entry whose validUntil is before the device clock is
		      // skipped, and a null validUntil never expires.
		      if (entry.force) {
		          // always an option, takes precedence over everything
		          eligibleList.add(entry);
		          this.log.info("eligible (force=true): " + entry.packageName);
		      }
		      else if (entry.validUntil != null && entry.validUntil.getTime() < System.currentTimeMillis()) {
		          // otherwise expired entries are skipped
		          this.log.info("skipping (expired): " + entry.packageName);
		      }
		      else if (entry.packageName != null) {
		          // if installed versionCode < entry.versionCode then it is an upgrade
		          try {
		              // Parsed entries always have a package name, so the final no-name branch is
		              // reached only by entries built with the empty constructor.
		              PackageInfo installed = pm.getPackageInfo(entry.packageName, 0);
		              // The entry must be strictly newer: installed 5 with entry 6 is eligible,
		              // while entry 5 is skipped.
		              if (installed.versionCode < entry.versionCode) {
		                  eligibleList.add(entry);
		                  this.log.info("eligible (older version installed): " + entry.packageName);
		              }
		              else {
		                  this.log.info("skipping (same or newer version installed): " + entry.packageName +
		                			";versionCode(installed)=" + installed.versionCode + 
		                			";versionCode(new)=" + entry.versionCode);
		              }
		          } catch (PackageManager.NameNotFoundException e) {
		              // if package is new, just go with it (we can assume it's new if we didn't find info)
		              eligibleList.add(entry);
		              // A package not found on the device counts as a new install and is eligible.
		              this.log.info("eligible (not yet installed): " + entry.packageName);
		          }
		      }
		      else {
		          // no package info, need to download to know version
		          eligibleList.add(entry);
		          this.log.info("eligible (no info: need to download): " + entry.packageName);
		      }
		  }
		  // The server's entry order is kept.
		  return eligibleList;
	}

}

package com.evdaro.zone.lib.guardian.system_resources;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import java.io.File;
import java.util.HashSet;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeMap;

/**
 * Keeps the last known mount action for each path, persisted in the "file_systems" shared
 * preferences.
 */
public class FilesystemMounts {

	public static FilesystemMounts instance() {
		return sInstance;
	}
	
	/**
	 * Creates the shared instance lazily without synchronization. instance() returns null until
	 * this has been called once.
	 */
	public static FilesystemMounts instance(Context context) {
		if(sInstance == null)
			sInstance = new FilesystemMounts(context);
		
		return sInstance;
	}

	/**
	 * Create a new class instance.
	 */
	public FilesystemMounts(Context context) {
		super();
		// The application context is kept so the long-lived instance does not hold on to an
		// Activity.
		mContext = context.getApplicationContext();
		mPrefs = context.getSharedPreferences(FILE_SYSTEM_PREFS, 0);
		Map<String, ?> items = mPrefs.getAll();
		
		// mMountPointFiles is filled only here, so paths recorded later by updateMountPoint are
		// not added to it.
		for(String key : items.keySet()) {
			mMountPoints.put(key, mPrefs.getString(key, ""));
			mMountPointFiles.add(new File(key));
		}
	}
	
	/**
	 * Clears the stored and in-memory states but leaves mMountPointFiles as it was loaded.
	 */
	public void clear() {
		Editor editor = mPrefs.edit();
		editor.clear();
		mMountPoints.clear();
		editor.commit();
	}

	/**
	 * Record the mount state of a filesystem as indicated by the 
	 * broadcast action received from the system.
	 */
	public void updateMountPoint(String file, String action) {
		// The raw broadcast action is stored. Only ACTION_MEDIA_MOUNTED is later treated as
		// mounted.
		mMountPoints.put(file, action);
		
		Editor editor = mPrefs.edit();
		editor.putString(file, action);
		// commit() writes synchronously, so the state survives a process restart.
		editor.commit();
	}

	/**
	 * Return whether any mountpoint/filesystem information is on record.
	 * 
	 * @return True if there is at least one filesystem with mount point information
	 * on record.  Otherwise false.
	 */
	public boolean areMountPointsDetected() {
		return !mMountPoints.isEmpty();
	}
	
	/**
	 * Return the set of recorded mount points.
	 */
	public Set<String> getMountPoints() {
		// The returned set is a live view of the map, ordered by path.
		return mMountPoints.keySet();
	}

	/**
	 * Return the mount point root directories loaded from the stored preferences.
	 */
	public Set<File> getMountPointFiles() {
		return mMountPointFiles;
	}

	/**
	 * Return whether the mount state of the given filesystem mount
	 * point indicated by the path is indicated as mounted.
	 */
	public boolean isMountedFilesystem(String file) {
		String action = mMountPoints.get(file);
		
		/**
		 * Initial case...no previous information to make a decision from.
		 */
		if(action == null) {
			
			/**
			 * Default the filesystem to unmounted until otherwise determined.
			 */
			action = Intent.ACTION_MEDIA_UNMOUNTED;
			
			/**
			 * See if there are files in the filesystem at this point...if so
			 * set the initial state to 'mounted'.
			 */
			File f = new File(file);
			if(f.exists() && f.isDirectory()) {
				String[] list = f.list();
				if(list != null && list.length > 0) 
					action = Intent.ACTION_MEDIA_MOUNTED;
			}
			
			/**
			 * Remember the initial state's action.
			 */
			mMountPoints.put(file, action);
		}
		
		// A guessed state is kept in memory only and is never written to preferences.
		return Intent.ACTION_MEDIA_MOUNTED.equals(action);
	}

	/**
	 * Unlike isMountedFilesystem, this never inspects the directory, so unknown paths give false.
	 */
	public boolean isMountPoint(String file) {
		String action = mMountPoints.get(file);
		return Intent.ACTION_MEDIA_MOUNTED.equals(action);
	}

	/**
	 * Show the contents of the currently recorded filesystems.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("FileSystemMounts @")
			.append(Integer.toHexString(this.hashCode()))
			.append(": [");
		
		String delim = "{";
		for(Entry<String, String> mount : mMountPoints.entrySet()) {
			sb.append(delim)
				.append(mount.getKey())
				.append(" ")
				.append(mount.getValue())
				.append("}");
			
			delim = ", {";
		}
		
		sb.append("]");
		
		return sb.toString();
	}
	
	private static FilesystemMounts sInstance = null;
	private static final String FILE_SYSTEM_PREFS = "file_systems";
	
	private Context mContext;
	private SharedPreferences mPrefs;
	
	/**
	 * A TreeMap keeps getMountPoints() and toString() in path order.
	 */
	private TreeMap<String, String> mMountPoints = new TreeMap<String, String>();
	private HashSet<File> mMountPointFiles = new HashSet<File>();
}

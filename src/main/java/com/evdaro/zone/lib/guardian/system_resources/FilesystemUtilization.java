package com.evdaro.zone.lib.guardian.system_resources;

import com.evdaro.zone.lib.guardian.data.FilesystemInfo;

import java.io.File;

/**
 * Contains information regarding memory utilization within a
 * file system.
 */
public class FilesystemUtilization extends MemoryUtilization {
	
	/**
	 * This constructor leaves available and writeable false and path and info null.
	 */
	public FilesystemUtilization(Type type) {
		super(type);
	}

	/**
	 * Create a new filesystem storage information instance.
	 * @param type Type of the storage described by this instance.
	 * @param memTotal Total memory.
	 * @param memFree Total memory free.
	 * @param available Utilization information is available.
	 * @param writeable The filesystem may be written to.
	 * @param path Path to the root of this filesystem.
	 * @param info Information about the filesystem.
	 */
	public FilesystemUtilization(
			Type type, 
			long memTotal, 
			long memFree, 
			boolean available,
			boolean writeable,
			File path, 
			FilesystemInfo info) {
		super(type, memTotal, memFree);
		this.mInfo = info;
		mAvailable = available;
		mWriteable = writeable;
		mPath = path;
	}

	/**
	 * True only when the full constructor was given true.
	 */
	public boolean isAvailable() {
		return mAvailable;
	}

	public boolean isWriteable() {
		return mWriteable;
	}

	public File getPath() {
		return mPath;
	}
	
	public FilesystemInfo getInfo() {
		return mInfo;
	}
	

	/**
	 * Can be null, so callers check it before use, as AuxillaryStorageItem does.
	 */
	private FilesystemInfo mInfo;
	private boolean mAvailable = false;
	private boolean mWriteable = false;
	private File mPath;
}

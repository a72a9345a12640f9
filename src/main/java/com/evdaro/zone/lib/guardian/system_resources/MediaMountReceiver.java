package com.evdaro.zone.lib.guardian.system_resources;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import org.apache.log4j.Logger;

/**
 * Receives the broadcast intents produced when a filesystem 
 * is put into an unmounted or mounted state, and records
 * the state in FilesystemMounts.
 */
public class MediaMountReceiver extends BroadcastReceiver {

	private static final String FILE_PREFIX = "file://";
	private Logger log = Logger.getLogger(MediaMountReceiver.class);

	public MediaMountReceiver() {
		super();
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		log.debug("MediaMountReceiver " + intent.toUri(0));
		Uri file = intent.getData();
		String action = intent.getAction();
		
		log.debug("scheme: " + intent.getScheme());
		log.debug("data: " + intent.getData());

		if(file != null && "file".equalsIgnoreCase(file.getScheme())) {
			String path = file.getPath();
			log.debug("path: " + intent.getData());
			
			FilesystemMounts fmounts = FilesystemMounts.instance(context);
			// Any received action is stored as it is, and only ACTION_MEDIA_MOUNTED counts as
			// mounted later.
			fmounts.updateMountPoint(path, action);
			
			log.debug(fmounts.toString());
		}
	}
}

/*
 * Runs a refresh by showing a dialog activity, asking each registered handler to refresh, and
 * passing all of them one shared callback that closes the dialog when the last one reports back.
 * Handlers live in a static list shared by the whole process, and adding the same handler twice is
 * ignored. doAction just calls refresh.
 */
package com.evdaro.zone.lib.core.action;

import android.content.Context;
import android.content.Intent;

import com.evdaro.zone.lib.core.RefreshDialogActivity;

import java.util.LinkedList;

import org.apache.log4j.Logger;

public class RefreshAction implements ActionHandler {

	/**
	 * Completion is counted per call, so each handler is expected to run the callback once when it
	 * finishes.
	 */
	public static interface Handler {
		public String getName();
		public void refresh(Context context, Runnable callback);
	}
	
	// Finishes the refresh dialog once every handler has reported completion
	private static class RefreshCallback implements Runnable {
		
		Context context;
		int completedCount = 0;
		int handlerCount;
		
		public RefreshCallback(Context context, int handlerCount) {
			this.context = context;
			this.handlerCount = handlerCount;
		}
		public void run() {	
			// Counts every call: with three handlers, the third run() sends the finish action, and
			// CLEAR_TOP delivers it to the dialog activity already running instead of stacking a
			// new one.
			if (++completedCount == handlerCount) {
		    	Intent i = new Intent("com.evdaro.zone.lib.core.RefreshDialogActivity.ACTION_FINISH");
		    	i.setClass(context, RefreshDialogActivity.class);
		    	i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		    	context.startActivity(i);			
			}
		}
	}	

	private static Logger log = Logger.getLogger(RefreshAction.class);
	
	public static LinkedList<Handler> mHandlers = new LinkedList<Handler>();
	
	public static void addRefreshHandler(Handler handler) {
		if (!mHandlers.contains(handler))
			mHandlers.add(handler);
	}
	
	public static void removeRefreshHandler(Handler handler) {
		mHandlers.remove(handler);
	}
	
	public static synchronized void refresh(Context context) {

    	// NEW_TASK is needed because the context may not be an activity.
    	Intent i = new Intent();
    	i.setClass(context, RefreshDialogActivity.class);
    	i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	context.startActivity(i);
    	
    	// The handler count is taken before the loop. A handler that throws is logged and skipped,
    	// and it counts as finished only if it ran the callback before throwing.
    	RefreshCallback callback = new RefreshCallback(context, mHandlers.size());
    	for (Handler handler : mHandlers) {
    		try {
    			handler.refresh(context, callback);
    		} catch (Throwable t) {
    			log.error("Refresh handler "+handler.getName(), t);
    		}
    	}

	}	
	
	@Override
	public boolean doAction(Context context, Params params) {
    	refresh(context);
		return true;
	}

}

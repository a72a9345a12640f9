/*
 * Appends exception lines to a file and also serves as an uncaught-exception handler that chains
 * to the handler installed before it. Each append runs on its own thread. On a crash, the handler
 * waits for the most recent writer, then passes the crash on, or kills the process if no other
 * handler exists.
 */
package com.evdaro.psdg.android.commons;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.util.Date;

public class WriteErrorLog implements Thread.UncaughtExceptionHandler {
	
	String desc;
	
	Exception exception;
	
	Context c;
	
	private final Thread.UncaughtExceptionHandler previousHandler;
	
	/**
	 * Volatile so the crashing thread sees the writer most recently started from any thread.
	 */
	private volatile Thread lastWriter;
	
	@Override
	public void uncaughtException(Thread thread, Throwable e) {
		
		appendToLogFile(e,"");
		// Joining lets the crash entry reach disk before the process ends; only the latest writer
		// is awaited, not earlier ones.
		Thread writer = lastWriter;
		if (writer != null) {
			try {
				writer.join();
			} catch (InterruptedException ie) {
				Thread.currentThread().interrupt();
			}
		}
		if (previousHandler != null && previousHandler != this) {
			previousHandler.uncaughtException(thread, e);
		} else {
			android.os.Process.killProcess(android.os.Process.myPid());
		}
		
	}
	
	public WriteErrorLog(Context context){
		c = context;
		// Captured at construction, so if this instance is already the default, the check in
		// uncaughtException avoids calling itself.
		previousHandler = Thread.getDefaultUncaughtExceptionHandler();
	}

	public void writeErrorLogEntry(Exception e, String desc){
		this.exception = e;
		appendToLogFile(e, desc);
	}
	
	
	private void appendToLogFile(final Throwable e, final String desc) {
		Thread t = new Thread (new Runnable() {
			
			@Override
			public void run() {
				try {
					// Targets exceptions/error.log in the parent of the files directory; each
					// entry is the date, the exception text, " - ", the description, then CRLF.
					String dirPath = c.getFilesDir().getParentFile().toString()+File.separator+"exceptions";
					File directory = new File(dirPath);
					if(!directory.exists()){
						directory.mkdirs();
					}
					File file = new File (directory,"error.log");
					FileWriter f = new FileWriter(file,true);
					long now = System.currentTimeMillis();
					String logValue = new Date(now).toString()+" "+e.toString()+" - "+desc;
					f.write(logValue+"\r\n");
					f.flush();
					f.close();
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				
			}
		});
		lastWriter = t;
		t.start();
	}

}

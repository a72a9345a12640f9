/*
 * Sets up log4j on Android through a LogConfigurator, choosing file and logcat output, the log
 * file location, the root level and per-logger levels. Each shorter overload fills in defaults and
 * delegates to the full configure. When a logcat tag prefix is given, the configurator's own
 * logcat output is turned off and a separately built logcat appender is attached to the root
 * logger once configuration has run.
 */
package com.evdaro.psdg.android.logging;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.Map;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;

import de.mindpipe.android.logging.log4j.LogCatAppender;
import de.mindpipe.android.logging.log4j.LogConfigurator;

public class Log4JConfigurer {

	public static final String DEFAULT_FILENAME = "app.log";
	/**
	 * Date, level in brackets, caller class, then the message and a newline.
	 */
	public static final String DEFAULT_FILEPATTERN = "%d - [%p]:[%C] - %m%n";
	
	public static void configure(Context androidContext,
			Level rootLogLevel, boolean useFileAppender,
			boolean useLogCatAppender,
			Map<String,Level>loggerLevels, String fileName, String filePattern, String logCatTagPrefix,
			boolean useSDCard) {
		LogConfigurator logConfigurator = new LogConfigurator();
		
		// A blank pattern leaves the configurator's own default in place.
		if (!isBlank(filePattern)) {
			logConfigurator.setFilePattern(filePattern);
		}
		// The configurator's logcat tag is the logger name alone; a prefixed tag takes an
		// appender of its own, added after configure().
		boolean prefixedLogCat = useLogCatAppender && !isBlank(logCatTagPrefix);
		
		logConfigurator.setUseFileAppender(useFileAppender);
        logConfigurator.setUseLogCatAppender(useLogCatAppender && !prefixedLogCat);
        // The file goes in the app's internal files directory, or in the external storage root
        // when useSDCard is set; a blank name keeps the configurator's default path.
        if (!isBlank(fileName)) {
        	String logFileName = androidContext.getFilesDir().getPath() + File.separator + fileName;
        	if (useSDCard) {
        		logFileName = 
        				Environment.getExternalStorageDirectory() + File.separator + fileName;
        	}
        	logConfigurator.setFileName(logFileName);
        }
        if (rootLogLevel != null) {
        	logConfigurator.setRootLevel(rootLogLevel);
        }
        if (loggerLevels != null) {
        	for (String loggerName : loggerLevels.keySet()) {
        		Level level = loggerLevels.get(loggerName);
        		logConfigurator.setLevel(loggerName, level);
        	}
        }
		logConfigurator.configure();
		// Example: prefix "App-" and logger com.x.Foo give the logcat tag "App-com.x.Foo"; the
		// message layout reuses the configurator's logcat pattern.
		if (prefixedLogCat) {
			Logger.getRootLogger().addAppender(new LogCatAppender(
					new PatternLayout(logConfigurator.getLogCatPattern()),
					new PatternLayout(logCatTagPrefix + "%c")));
		}
	}
	
	/**
	 * Enables both file and logcat output on internal storage with no per-logger levels; the next
	 * two overloads do the same with the default file name and pattern.
	 */
	public static void configure(Context androidContext,
			Level rootLogLevel, String fileName, String filePattern, String logCatTagPrefix) {
		configure(androidContext, rootLogLevel, true, true,
				(Map<String,Level>)null, fileName, filePattern, logCatTagPrefix, false);
	}
	
	public static void configure(Context androidContext,
			Level rootLogLevel, String logCatTagPrefix) {
		configure(androidContext, rootLogLevel, true, true,
				(Map<String,Level>)null, DEFAULT_FILENAME, DEFAULT_FILEPATTERN, logCatTagPrefix, false);
	}
	
	public static void configure(Context androidContext,
			Level rootLogLevel) {
		configure(androidContext, rootLogLevel, true, true,
				(Map<String,Level>)null, DEFAULT_FILENAME, DEFAULT_FILEPATTERN, null, false);
	}
	
	
	/**
	 * Logcat only: the file appender is switched off, and a non-blank prefix still selects the
	 * separately added prefixed appender.
	 */
	public static void configureLogcatOnly(Context androidContext,
			Level rootLogLevel, String logCatTagPrefix) {
		configure(androidContext, rootLogLevel, false, true,
				(Map<String,Level>)null, DEFAULT_FILENAME, DEFAULT_FILEPATTERN, logCatTagPrefix, false);
	}
	
	private static boolean isBlank(String str) {
		// Whitespace-only strings count as blank, e.g. "  " has length 0 after trim.
		return str == null || str.trim().length() == 0;
	}
			

}

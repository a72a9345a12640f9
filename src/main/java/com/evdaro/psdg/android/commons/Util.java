/*
 * Static helpers for an Android app: string checks and joining, MD5 hex digests, date formatting
 * and parsing with one shared pattern, package version lookups, file copying and deletion,
 * decoding multi-byte sequences into HTML numeric entities, and building an Intent from a JSON
 * description. Many methods catch their own failures, log them through the shared logger and
 * return a fallback value instead of throwing. The only state shared between calls is three lazily
 * built device identifier caches. The array from getDeviceIds is built first, and the reversed
 * array and the set are derived from it, all under the class lock.
 */
package com.evdaro.psdg.android.commons;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Set;
import java.util.TimeZone;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONObject;

public class Util {

    /**
     * One logger shared by every helper here. Failures are reported through it rather than thrown
     * in most methods.
     */
    public static Logger log = Logger.getLogger(Util.class);

    /**
     * Thirty days in milliseconds, 2,592,000,000. The L on the first factor makes the product a
     * long; in int arithmetic it would overflow.
     */
    private static long DEFAULT_EXPIRATION = 30L * 24 * 3600 * 1000;

    public static boolean isNonEmptyString(String s) {
        return s != null && !s.equals("");
    }

    public static boolean isEmptyString(String s) {
        return s == null || s.equals("");
    }

    /**
     * Each token is replaced everywhere it occurs, so "%PACKAGE%/%PACKAGE%" gets the package name
     * twice. A null url throws NullPointerException.
     */
    public static String resolveUrl(Context context, String url) {
        return url.replaceAll("%MANUFACTURER%", Build.MANUFACTURER)
                .replaceAll("%PACKAGE%", context.getPackageName())
                .replaceAll("%MODEL%", Build.MODEL)
                .replaceAll("%ID%", Build.ID);
    }

    /**
     * Returns epoch milliseconds. Null, "0" or text that does not parse all give now plus thirty
     * days.
     */
    public static long parseExpirationDate(String exp) {
        long expiration = System.currentTimeMillis() + DEFAULT_EXPIRATION;

        if (exp != null && !exp.equals("0")) {
            // This is the same pattern formatDate writes, so a string from formatDate or
            // currentTime parses back here.
            SimpleDateFormat formatter = new SimpleDateFormat("dd MMM yyyy HH:mm:ss zzz");
            ParsePosition pos = new ParsePosition(0);
            try {
                // Parsing with a ParsePosition reports failure by returning null rather than
                // throwing ParseException, so the null check below is what keeps the default.
                Date expirationDate = formatter.parse(exp, pos);
                if (expirationDate != null) {
                    expiration = expirationDate.getTime();
                    log.debug("Expiration date: " + expirationDate.toString());
                }
            } catch (IllegalArgumentException e) {
                log.error(
                        "Failed to parse expiration date " + exp);
            }
        }

        return expiration;
    }

    /**
     * Returns 0 when the named package is not installed; the error is logged, not thrown.
     */
    public static int getPackageVersionCode(Context context, String pkgName) {
        int versionCode = 0;
        PackageManager packageManager = context.getPackageManager();

        try {
            PackageInfo pi = packageManager.getPackageInfo(pkgName, 0);
            versionCode = pi.versionCode;
        } catch (NameNotFoundException ex) {
            log.error("Error getting package version: " + pkgName, ex);
        }

        return versionCode;
    }

    /**
     * The latest updater is the one that serves the foreground update service.
     */
    public static boolean isLatestSprintInstallerInstalled(Context context) {
        Intent intent = new Intent("com.evdaro.action.UPGRADE_APP");
        intent.setClassName(Constants.UPDATER_PACKAGE_NAME,
                Constants.UPDATER_PACKAGE_NAME + ".UpdaterForgroundService");
        // resolveService returns null when nothing matches the explicit updater component, so this
        // is true only if that package exposes the named service class.
        return context.getPackageManager().resolveService(intent, 0) != null;
    }

    /**
     * Same lookup as getPackageVersionCode for this app's own package, but any exception, not just
     * a missing package, gives 0.
     */
    public static int getVersionCode(Context context) {
        int versionCode = 0;

        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            versionCode = info.versionCode;
        } catch (Exception ex) {
            log.error("Error checking version...", ex);
        }

        return versionCode;
    }

    /**
     * Returns the versionName of this app, or "0" if the lookup throws.
     */
    public static String getVersionString(Context context) {
        String ver = "0";

        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            ver = info.versionName;
        } catch (Exception e) {
            log.error("Exception - Couldn't find package information in PackageManager", e);
        }

        return ver;
    }

    /**
     * True only for one exact manufacturer and model pair, compared without regard to case.
     */
    public static boolean isSamsungTablet() {
        return "samsung".equalsIgnoreCase(Build.MANUFACTURER)
                && "SPH-P100".equalsIgnoreCase(Build.MODEL);
    }

    public static String formatDate(Date d) {
        SimpleDateFormat formatter = new SimpleDateFormat(
                "dd MMM yyyy HH:mm:ss zzz");
        return formatter.format(d);
    }

    public static String currentTime() {
        Date now = new Date();
        return formatDate(now);
    }

    /**
     * Null input gives null. If MD5 is unavailable the stack trace is printed and "" is returned.
     */
    public static final String md5(final String s) {
        String result;
        if (s == null) {
            result = null;
        } else {
            try {
                MessageDigest digest = MessageDigest.getInstance("MD5");
                // getBytes uses the platform default charset, so the digest of non-ASCII text
                // depends on that charset.
                digest.update(s.getBytes());
                byte messageDigest[] = digest.digest();

                // Create Hex String
                StringBuilder hexString = new StringBuilder();
                for (int i = 0; i < messageDigest.length; i++) {
                    // Masking with 0xFF stops negative bytes from sign-extending. Padding makes
                    // each byte exactly two digits, for example 0x0A becomes "0a", so the result
                    // is always 32 lowercase hex characters.
                    String h = Integer.toHexString(0xFF & messageDigest[i]);
                    while (h.length() < 2)
                        h = "0" + h;
                    hexString.append(h);
                }

                result = hexString.toString();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
                result = "";
            }
        }

        return result;
    }

    /**
     * With no nullValue, null entries go through StringBuilder.append as "null", so {"a", null}
     * joins to "a,null".
     */
    public static String join(String delim, String[] values) {
        return join(delim, values, null);
    }

    /**
     * The delimiter goes only between entries: join(",", {"a", null, "b"}, "") gives "a,,b". A
     * null array gives "", and an empty array also gives "".
     */
    public static String join(String delim, String[] values, String nullValue) {
        if (values != null) {
            StringBuilder sb = new StringBuilder("");
            for (int i = 0; i < values.length; i++) {
                String value = values[i];
                if (value == null) {
                    value = nullValue;
                }
                sb.append(value);
                if (i < values.length - 1) {
                    sb.append(delim);
                }
            }
            return sb.toString();
        } else {
            return "";
        }
    }

    /**
     * Null-safe equality: two nulls are equal, and a null against any non-null string is not.
     */
    public static boolean stringEquals(String s1, String s2, boolean ignoreCase) {
        boolean result = false;

        if (s1 == null && s2 == null) {
            result = true;
        } else if (s1 != null && s2 != null) {
            if (ignoreCase) {
                result = s1.equalsIgnoreCase(s2);
            } else {
                result = s1.equals(s2);
            }
        }

        return result;
    }

    /**
     * Removes at most one quote at each end: "\"abc\"" becomes abc. A lone "\"" becomes "" because
     * the first strip leaves nothing to strip at the end.
     */
    public static String stripQuotes(String value) {
        if (value != null) {
            if (value.startsWith("\"")) {
                value = value.substring(1);
            }

            if (value.endsWith("\"")) {
                value = value.substring(0, value.length() - 1);
            }
        }

        return value;
    }

    public static boolean isAirplaneMode(Context me) {
        // Reads the global setting, treating a missing value as 0, meaning off.
        return Settings.System.getInt(me.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0) == 1;
    }

    /**
     * Writes the setting, then broadcasts the change so listeners notice it, then waits half a
     * second. Any exception, including a refused write, is logged at debug level and swallowed.
     */
    public static void setAirplaneMode(Context me, boolean isEnabled) {
        try {
            Settings.System.putInt(me.getContentResolver(), Settings.System.AIRPLANE_MODE_ON,
                    isEnabled ? 1 : 0);
            Intent intent = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED);
            me.sendBroadcast(intent);
            Thread.sleep(500);
        } catch (Exception e) {
            log.debug(e.getMessage(), e);
        }
    }

    /**
     * Moves a scheduled time out of daytime hours, using the last digit of the stored msid to
     * spread devices across the night. Times already at 21:00 or later, or at 06:59 or earlier,
     * are returned unchanged, as are times when the msid is empty.
     */
    public static long findOffHoursTime(Context context, long when) {
        log.debug("Potential scheduling in " + (when - System.currentTimeMillis()) / 60000 + " min");
        try {
            // The calendar uses the device's default time zone, so the hour tested below is local.
            // The Chicago zone on the formatter changes only the logged text.
            Calendar cal = new GregorianCalendar();
            cal.setTimeInMillis(when);
            DateFormat dfm = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            dfm.setTimeZone(TimeZone.getTimeZone("America/Chicago"));
            log.debug("Current scheduled time: " + dfm.format(cal.getTime()));
            int curScheduledHour = cal.get(Calendar.HOUR_OF_DAY);
            Prefs prefs = new Prefs(context);
            String msid = prefs.getMsid();
            if (curScheduledHour >= 21 || curScheduledHour <= 6 || msid.length() <= 0) {
                return when;
            }
            int length = msid.length();
            // A last character that is not a digit, or a null msid, throws a RuntimeException that
            // the catch turns into returning the original time.
            int seed = Integer.parseInt(msid.substring(length - 1));
            // Digits 0-6 move the time to that hour on the next day, for example 14:25 with digit
            // 3 becomes 03:25 tomorrow. Digits 7-9 map to 21-23 the same day, so digit 8 gives
            // 22:25. Minutes and seconds are kept.
            if (seed < 7) {
                cal.add(Calendar.DATE, 1);
                cal.set(Calendar.HOUR_OF_DAY, seed);
            } else {
                cal.set(Calendar.HOUR_OF_DAY, seed + 14);
            }
            log.debug("New scheduled time: " + dfm.format(cal.getTime()) + " Seed: " + seed);
            return cal.getTimeInMillis();
        } catch (RuntimeException e) {
            log.error("Failed to rechedule for off hours", e);
            return when;
        }
    }

    /**
     * Picks the separator by whether a query already exists: "/p" plus "k=v" gives "/p?k=v", and
     * "/p?a=1" gives "/p?a=1&k=v".
     */
    public static String appendToUrl(String url, String parameter) {
        StringBuilder result = new StringBuilder(url);
        result.append(url.contains("?") ? '&' : '?').append(parameter);

        return result.toString();
    }

    /**
     * A directory destination means the file is written inside it under the source's name. An
     * existing file is overwritten, and data moves chunkSize bytes at a time.
     */
    public static void copy(File src, File dest, int chunkSize) throws IOException {
        if (dest.isDirectory()) {
            dest = new File(dest, src.getName());
        }

        InputStream in = new FileInputStream(src);
        OutputStream out = new FileOutputStream(dest);

        // Transfer bytes from in to out
        byte[] buf = new byte[chunkSize];
        int len;
        while ((len = in.read(buf)) > 0) {
            out.write(buf, 0, len);
        }
        in.close();
        out.close();
    }

    /**
     * Same copy with a 1024-byte buffer.
     */
    public static void copy(File src, File dst) throws IOException {
        copy(src, dst, 1024);
    }

    /**
     * Children are deleted before their parent because File.delete cannot remove a non-empty
     * directory. A missing target is left alone without error.
     */
    public static void deleteRecursive(File target) {
        if (target.isDirectory()) {
            String[] children = target.list();
            for (int i = 0; i < children.length; i++) {
                deleteRecursive(new File(target, children[i]));
            }

            target.delete();
        } else {
            if (target.exists()) {
                target.delete();
            }
        }
    }

    /**
     * Creates the target directory first and fails with IOException if it still is not a directory
     * afterwards.
     */
    public static void copyDirectory(File source, File target) throws IOException {
        if (!target.isDirectory()) {
            target.mkdirs();
        }

        if (!target.isDirectory()) {
            throw new IOException("Cannot copy " + source.toString() + " to "
                    + target.toString() + ": cannot mkdirs()");
        }

        // A source directory is mirrored recursively into target. A plain source file is copied
        // into target under its own name.
        if (source.isDirectory()) {
            String[] children = source.list();
            for (int i = 0; i < children.length; i++) {
                final File scur = new File(source, children[i]);
                final File tcur = new File(target, children[i]);
                if (scur.isDirectory()) {
                    copyDirectory(scur, tcur);
                } else {
                    copy(scur, tcur);
                }
            }
        } else {
            File dest = new File(target, source.getName());
            copy(source, dest);
        }
    }

    /**
     * Re-encodes the default-charset bytes of str, keeping ASCII bytes and turning each multi-byte
     * sequence into a decimal entity "&#N;". On any Throwable, including a null str, the input is
     * returned unchanged.
     */
    public static String convertToHtmlEntities(String str) {
        String result = str;

        try {
            StringBuilder builder = new StringBuilder(str.length() * 2);

            int value = 0;
            char c;
            int len;
            int x = 0;
            byte[] bytes = str.getBytes();
            len = bytes.length;

            // Stray continuation bytes (0x80-0xBF) match neither branch below, so they are
            // dropped. Lead bytes consume their continuation bytes by advancing x inside the
            // branch, before the shared x++ at the end.
            while (x < len) {
                value = unsignedValue(bytes[x]);
                c = (char) bytes[x];

                // Copy over anything that starts with
                // lower than 128. These are normal ascii characters.
                if (value < 0x80) {
                    builder.append(c);
                } else if (value >= 0xC0) {
                    if (value < 0xE0) {
                        if (x + 1 < len) {
                            builder.append("&#");
                            // Two-byte case: C3 A9 gives 3*0x40 + 0x29 = 233, written "&#233;".
                            int val = ((value & 0x1F) * 0x40);
                            x++;
                            val += unsignedValue(bytes[x]) & 0x3F;
                            builder.append(val);
                            builder.append(';');
                        } else {
                            // This is way wrong, but back out and just
                            // copy the first byte... Probably a bad tail
                            // on the string
                            builder.append(c);
                        }
                    } else if (value < 0xF0) {
                        // Three-byte case: E2 82 AC gives 2*0x1000 + 2*0x40 + 0x2C = 8364, written
                        // "&#8364;".
                        if (x + 2 < len) {
                            builder.append("&#");
                            // Grab the least significant 4 bits of the first
                            // byte.
                            int val = ((value & 0x0F) * 0x1000);
                            x++;
                            val += (unsignedValue(bytes[x]) & 0x3F) * 0x40;
                            x++;
                            val += (unsignedValue(bytes[x]) & 0x3F);
                            builder.append(val);
                            builder.append(';');
                        } else {
                            // This is way wrong, but back out and just
                            // copy the first byte... Probably a bad tail
                            // on the string
                            builder.append(c);
                        }

                    } else if (value < 0xF8) {
                        // Four-byte case: the lead byte is weighted by 0x40000 and the three
                        // continuation bytes by 0x1000, 0x40 and 1.
                        if (x + 3 < len) {
                            builder.append("&#");
                            // Grab the last 3 bits of the first byte
                            int val = ((value & 0x0F) * 0x40000);
                            x++;
                            val += (unsignedValue(bytes[x]) & 0x3F) * 0x1000;
                            x++;
                            val += (unsignedValue(bytes[x]) & 0x3F) * 0x40;
                            x++;
                            val += unsignedValue(bytes[x]) & 0x3F;
                            builder.append(val);
                            builder.append(';');
                        } else {
                            // This is way wrong, but back out and just
                            // copy the first byte... Probably a bad tail
                            // on the string
                            builder.append(c);
                        }
                    } else {
                        // This is way wrong, but back out and just
                        // copy the first byte...
                        builder.append(c);
                    }
                }
                x++;
            }

            result = builder.toString();
        } catch (Throwable t) {
            log.error("Cannot decode '" + str + "'", t);
        }

        return result;
    }

    /**
     * Maps a signed byte to 0-255, for example -1 becomes 255, so the range checks above compare
     * the raw byte values.
     */
    private static int unsignedValue(byte b) {
        int i = b;

        if (i < 0) {
            i += 0x100;
        }

        return i;
    }

    public static String hexMeidToDec(String meid2) {
        return null;
    }

    private static String[] sDeviceIds = null;

    /**
     * Builds once and caches six entries: "manufacturer model id", then manufacturer and model,
     * then manufacturer alone, each followed by its MD5. Callers get the cached array itself, so
     * writing into it changes later results.
     */
    public static synchronized String[] getDeviceIds() {
        if (sDeviceIds == null) {
            int index = 0;
            sDeviceIds = new String[6];
            sDeviceIds[index++] = Build.MANUFACTURER + " " + Build.MODEL + " " + Build.ID;
            sDeviceIds[index] = md5(sDeviceIds[index - 1]);
            index++;

            sDeviceIds[index++] = Build.MANUFACTURER + " " + Build.MODEL;
            sDeviceIds[index] = md5(sDeviceIds[index - 1]);
            index++;

            sDeviceIds[index++] = Build.MANUFACTURER;
            sDeviceIds[index] = md5(sDeviceIds[index - 1]);
            index++;
        }

        return sDeviceIds;
    }

    private static String sDeviceIdsReversed[] = null;

    /**
     * The same six entries in reverse order, starting with the MD5 of the manufacturer and ending
     * with the full "manufacturer model id" string. It is built from getDeviceIds and cached.
     */
    public static synchronized String[] getDeviceIdsReversed() {
        if (sDeviceIdsReversed == null) {
            String[] ids = getDeviceIds();
            sDeviceIdsReversed = new String[ids.length];
            int dest = 0;
            for (int src = ids.length - 1; src >= 0; src--) {
                sDeviceIdsReversed[dest++] = ids[src];
            }
        }

        return sDeviceIdsReversed;
    }

    private static HashSet<String> sDeviceIdSet = null;

    /**
     * Set form of the same six identifiers for constant-time lookups, cached after the first call.
     */
    public static synchronized Set<String> getDeviceIdsSet() {
        if (sDeviceIdSet == null) {
            String[] ids = getDeviceIds();
            sDeviceIdSet = new HashSet<String>();
            for (String id : ids) {
                sDeviceIdSet.add(id);
            }
        }

        return sDeviceIdSet;
    }

    /**
     * True when key equals any of the six raw or hashed identifiers, for example the MD5 of the
     * manufacturer name.
     */
    public static boolean matchesDeviceId(String key) {
        return getDeviceIdsSet().contains(key);
    }

    /**
     * Returns null when no field applies or when anything throws. A field sets valid only if it
     * actually changes the intent, and extras are applied only to a valid intent.
     */
    public static Intent createIntentFromJSON(Context context, JSONObject json) {
        Intent result = new Intent();

        try {
            boolean valid = false;

            // Without a default, optString returns "" for a missing key, which isNonEmptyString
            // rejects. The launch intent replaces the blank Intent; if Android has no launch
            // intent for the package it returns null, and the next setter throws, giving null.
            String packageName = json.optString("packageName");
            if (isNonEmptyString(packageName)) {
                PackageManager pm = context.getPackageManager();
                result = pm.getLaunchIntentForPackage(packageName);
                valid = true;
            }

            String action = json.optString("action", null);
            if (isNonEmptyString(action)) {
                valid = true;
                result.setAction(action);
            }

            JSONArray component = json.optJSONArray("component");
            // Needs at least package and class; a shorter array is ignored.
            if (component != null && component.length() >= 2) {
                valid = true;
                result.setComponent(new ComponentName(component.getString(0), component.getString(1)));
            }

            JSONArray category = json.optJSONArray("category");
            // An empty array leaves valid unchanged because the loop body never runs.
            if (category != null) {
                int count = category.length();
                for (int x = 0; x < count; x++) {
                    valid = true;
                    result.addCategory(category.getString(x));
                }
            }

            String data = json.optString("data", null);
            String type = json.optString("type", null);
            if (isNonEmptyString(data)) {
                valid = true;
                Uri uri = Uri.parse(data);
                if (isNonEmptyString(type)) {
                    result.setDataAndType(uri, type);
                } else {
                    result.setData(uri);
                }
            } else if (isNonEmptyString(type)) {
                valid = true;
                result.setType(type);
            }

            if (valid) {
                // Each extra is [name, value] or [name, value, type]
                JSONArray extras = json.optJSONArray("extras");
                if (extras != null) {
                    int count = extras.length();
                    for (int x = 0; x < count; x++) {
                        JSONArray extra = extras.getJSONArray(x);
                        if (extra != null && extra.length() >= 2) {
                            String extraName = extra.getString(0);
                            String extraValue = extra.getString(1);
                            String extraType = null;
                            if (extra.length() > 2) {
                                extraType = extra.getString(2);
                            }

                            // A missing or empty type means string, so ["n","5"] adds the string
                            // "5", while ["n","5","int"] adds the int 5. Unknown types are
                            // skipped, and a value that fails to parse throws, making the whole
                            // result null.
                            if ("string".equals(extraType) || isEmptyString(extraType)) {
                                result.putExtra(extraName, extraValue);
                            } else if ("boolean".equals(extraType)) {
                                result.putExtra(extraName, Boolean.parseBoolean(extraValue));
                            } else if ("int".equals(extraType)) {
                                result.putExtra(extraName, Integer.parseInt(extraValue));
                            } else if ("long".equals(extraType)) {
                                result.putExtra(extraName, Long.parseLong(extraValue));
                            } else if ("float".equals(extraType)) {
                                result.putExtra(extraName, Float.parseFloat(extraValue));
                            }
                        }
                    }
                }
            }

            if (!valid) {
                result = null;
            }

            return result;
        } catch (Throwable t) {
            log.error("intent from '" + json.toString() + "':", t);
            return null;
        }
    }

    private static final String[] SIZE_UNITS = {"B", "KB", "MB", "GB", "TB"};

}

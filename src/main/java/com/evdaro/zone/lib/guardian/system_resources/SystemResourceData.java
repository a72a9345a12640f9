/*
 * Takes one snapshot of device load: CPU utilization built from a caller-supplied previous sample,
 * a count of ps output lines starting with app_, RAM totals from /proc/meminfo, and free and total
 * bytes for internal, external and each ordered auxiliary filesystem. acquire creates an instance
 * whose readings start at shared static placeholders, then runs the CPU, app-count and memory
 * readers in that order. A failing reader logs the error and leaves its placeholder or -1 in
 * place, except the CPU reader, whose IOException propagates out of acquire. The static storage
 * getters can also be called on their own, without a snapshot.
 */
package com.evdaro.zone.lib.guardian.system_resources;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import com.evdaro.zone.lib.guardian.data.FilesystemInfo;
import com.evdaro.zone.lib.guardian.data.GuardianData;
import com.evdaro.zone.lib.guardian.system_resources.MemoryUtilization.Type;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

import org.apache.log4j.Logger;

public class SystemResourceData {

    private static Logger log = Logger.getLogger(SystemResourceData.class);

    /**
     * mRequestTime is whatever time the caller passed to acquire; mSampleTime is taken when
     * acquire starts, and isValid only checks that it is positive.
     */
    private long mRequestTime;
    private long mSampleTime;

    private static final String APP_PREFIX = "app_";
	private static final String MEMTOTAL = "MemTotal:";
	private static final String MEMFREE = "MemFree:";

    private CpuUtilization mCpuUtilization = null;
    private int mRunningAppCount;
    private MemoryUtilization mRAMUsage;
    private FilesystemUtilization mInternalStorageUsage;
    private FilesystemUtilization mExternalStorageUsage;
    private FilesystemUtilization[] mAuxillaryStorageUsages;

    static private final long sTotalMemorySize = -1;

    /**
     * Shared placeholders stand in for failed readings, and the getInvalid accessors return these
     * same objects, so a caller can detect a failed reading by comparing identity.
     */
    static private final MemoryUtilization sInvalidRAMUsage = new MemoryUtilization(Type.RAM);
    static private final FilesystemUtilization sInvalidInternalStorageUsage = new FilesystemUtilization(Type.INTERNAL);
    static private final FilesystemUtilization sInvalidExternalStorageUsage = new FilesystemUtilization(Type.EXTERNAL);
    static private final FilesystemUtilization sInvalidAuxillaryStorageUsage = new FilesystemUtilization(Type.AUXILLARY);
    static private final FilesystemUtilization[] sInvalidAuxUsages = new FilesystemUtilization[0];

    /**
     * Storage and RAM fields start as placeholders rather than null, so a reader that fails leaves
     * a usable object; the CPU field starts null and the app count starts at -1.
     */
    private SystemResourceData(long requestTime, long sampleTime) {
        this.mCpuUtilization = null;
        this.mRunningAppCount = -1;
        this.mRAMUsage = SystemResourceData.sInvalidRAMUsage;
        this.mInternalStorageUsage = SystemResourceData.sInvalidInternalStorageUsage;
        this.mExternalStorageUsage = SystemResourceData.sInvalidExternalStorageUsage;
        this.mAuxillaryStorageUsages = SystemResourceData.sInvalidAuxUsages;
        this.mRequestTime = requestTime;
        this.mSampleTime = sampleTime;
    }

    public static SystemResourceData acquire(Context context, long requestTime, CpuSample lastSample) throws InterruptedException, IOException {
        // A positive millisecond clock value makes the new snapshot valid until invalidate sets
        // the sample time to -1.
        SystemResourceData result = new SystemResourceData(requestTime, System.currentTimeMillis());

        result.readCpuUsage(lastSample);
        result.readRunningAppCount();
        result.readMemory(context);

        return result;
    }

    public boolean isValid() {
        return this.mSampleTime > 0;
    }

    public void invalidate() {
        this.mSampleTime = -1;
    }

    public long getRequestTime() {
        return this.mRequestTime;
    }

    public long getSampleTime() {
        return this.mSampleTime;
    }

    public CpuUtilization getCpuUtilization() {
        return this.mCpuUtilization;
    }

    /**
     * Delegates to the stored CPU utilization, so this is only usable on an instance whose CPU
     * field has been set by acquire, not on one still holding null.
     */
    public float getCpuUsage() {
        return this.mCpuUtilization.getUsage();
    }

    public int getRunningAppCount() {
        return this.mRunningAppCount;
    }

    public MemoryUtilization getRAMUsage() {
        return this.mRAMUsage;
    }

    public FilesystemUtilization getInternalStorageUsage() {
        return this.mInternalStorageUsage;
    }

    public FilesystemUtilization getExternalStorageUsage() {
        return this.mExternalStorageUsage;
    }

    public FilesystemUtilization[] getAuxillaryStorageUsages() {
        return this.mAuxillaryStorageUsages;
    }

    static public MemoryUtilization getInvalidRAMusage() {
        return SystemResourceData.sInvalidRAMUsage;
    }

    static public FilesystemUtilization getInvalidInternalStorageUsage() {
        return SystemResourceData.sInvalidInternalStorageUsage;
    }

    static public FilesystemUtilization getInvalidExternalStorageUsage() {
        return SystemResourceData.sInvalidExternalStorageUsage;
    }

    /**
     * Runs statfs on the app's files directory and multiplies the block size by the available and
     * total block counts. For example, 4096-byte blocks with 1000 available give 4,096,000 free
     * bytes. A null directory produces -1 sizes with both flags false, and any Throwable returns
     * the shared placeholder.
     */
    static public FilesystemUtilization getInternalStorageUsage(Context context) {
        FilesystemUtilization result = sInvalidInternalStorageUsage;
        try {
            File root = context.getFilesDir();
            long free = -1;
            long total = -1;
            boolean available = false;
            boolean writable = false;
            if (root != null) {
                StatFs statfs = new StatFs(root.getPath());
                // blockSize is held as a long, so each product is computed in 64 bits and does not
                // overflow on large volumes.
                long blockSize = statfs.getBlockSize();
                free = blockSize * statfs.getAvailableBlocks();
                total = blockSize * statfs.getBlockCount();
                available = true;
                writable = true;
            }
            result = new FilesystemUtilization(Type.INTERNAL, total, free, available, writable, root, null);
        } catch (Throwable t) {
            log.error("Error reading Internal", t);
        }
        return result;
    }

    /**
     * The storage state sets the flags. Mounted means available and writable, read-only means
     * available only, and any other state skips statfs, so the sizes stay -1 and no root or info
     * is recorded.
     */
    static public FilesystemUtilization getExternalStorageUsage(Context context) {
        FilesystemUtilization result = sInvalidExternalStorageUsage;
        try {
            long avail = -1;
            long total = -1;
            boolean available = false;
            boolean writable = false;
            String state = Environment.getExternalStorageState();

            if (Environment.MEDIA_MOUNTED.equals(state)) {
                available = true;
                writable = true;
            } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
                available = true;
            }

            File root = null;
            FilesystemInfo info = null;

            if (available) {
                root = Environment.getExternalStorageDirectory();
                if (root != null) {
                    StatFs statfs = new StatFs(root.getPath());
                    long blockSize = statfs.getBlockSize();
                    avail = blockSize * statfs.getAvailableBlocks();
                    total = blockSize * statfs.getBlockCount();
                    info = GuardianData.instance().getFilesystemInfo(root);
                }
            }
            result = new FilesystemUtilization(Type.EXTERNAL, total, avail, available, writable, root, info);
        } catch (Throwable t) {
            log.error("Error reading Internal", t);
        }
        return result;
    }

    /**
     * Returns the placeholder unless FilesystemMounts reports the path as mounted. A null root
     * throws inside the try and also yields the placeholder.
     */
    static public FilesystemUtilization getAuxillaryStorageUsage(Context context, File root) {
        FilesystemUtilization result = sInvalidAuxillaryStorageUsage;
        try {
            FilesystemMounts aux = FilesystemMounts.instance(context);
            if (aux.isMountedFilesystem(root.getPath())) {
                boolean available = true;
                boolean writable = true;
                FilesystemInfo info = GuardianData.instance().getFilesystemInfo(root);
                StatFs statfs = new StatFs(root.getPath());
                long blockSize = statfs.getBlockSize();
                long avail = blockSize * statfs.getAvailableBlocks();
                long total = blockSize * statfs.getBlockCount();
                result = new FilesystemUtilization(Type.EXTERNAL, total, avail, available, writable, root, info);
            }
        } catch (Throwable t) {
            log.error("Error reading Internal", t);
        }
        return result;
    }

    /**
     * Builds one entry per filesystem, in GuardianData's order and at the same index. Unmounted
     * entries get -1 sizes and false flags but keep their root and info. An empty list leaves the
     * result null. An exception thrown partway through the loop returns the array with its later
     * slots still null.
     */
    static public FilesystemUtilization[] getAuxillaryStorageUsages(Context context) {
        FilesystemUtilization[] result = null;
        try {
            List<FilesystemInfo> filesystems = GuardianData.instance().getFilesystemOrder();
            if (filesystems.size() > 0) {
                FilesystemMounts aux = FilesystemMounts.instance(context);
                result = new FilesystemUtilization[filesystems.size()];
                int index = 0;

                for (FilesystemInfo fsi : filesystems) {
                    if (aux.isMountedFilesystem(fsi.getPath())) {
                        boolean available = true;
                        boolean writable = true;
                        StatFs statfs = new StatFs(fsi.getPath());
                        long blockSize = statfs.getBlockSize();
                        long avail = blockSize * statfs.getAvailableBlocks();
                        long total = blockSize * statfs.getBlockCount();
                        result[index] = new FilesystemUtilization(Type.EXTERNAL, total, avail, available, writable, fsi.getRoot(), fsi);
                    } else {
                        result[index] = new FilesystemUtilization(Type.EXTERNAL, -1, -1, false, false, fsi.getRoot(), fsi);
                    }
                    index++;
                }
            }
        } catch (Throwable t) {
            log.error("Error reading Internal", t);
        }
        return result;
    }

    /**
     * Resets the RAM and storage fields, then parses MemTotal and MemFree. The storage getters run
     * after the RAM try block, so a RAM failure does not stop the storage readings.
     */
    private void readMemory(Context context) {
        this.mRAMUsage = sInvalidRAMUsage;
        this.mInternalStorageUsage = sInvalidInternalStorageUsage;
        this.mExternalStorageUsage = sInvalidExternalStorageUsage;
        try {
        	long total = -1;
        	long free = -1;
    		BufferedReader memInfo = new BufferedReader(new InputStreamReader(new FileInputStream("/proc/meminfo")), 1000);
    		while (true) {
                String line = memInfo.readLine();
                if (line == null)
                	break;
                // Both prefixes are checked on every line, and if either appears more than once,
                // its last occurrence wins.
                if (line.startsWith(MEMTOTAL))
                    total = parseMeminfoLine(line);
                if (line.startsWith(MEMFREE))
                    free = parseMeminfoLine(line);
    		}
    		memInfo.close();

    		// The ActivityManager values are only logged; they do not affect the stored RAM usage.
    		ActivityManager actManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        	ActivityManager.MemoryInfo mi  = new ActivityManager.MemoryInfo();
        	actManager.getMemoryInfo(mi);
        	
        	log.debug(
        			"mi.availMem=" + Long.toString(mi.availMem) +
        			"(" + Long.toString(mi.availMem / (1024 * 1024)) + ")" + 
        			", mi.threshold=" + Long.toString(mi.threshold) +
        			", mi.lowMemory=" + mi.lowMemory +
        			", memFree=" + Long.toString(free) +
        			", total=" + Long.toString(total)
        			);
        	
        	// RAM usage is replaced only when both lines were found; otherwise the placeholder set
        	// at the top stays.
        	if ((free >= 0) && (total >= 0))
        		this.mRAMUsage = new MemoryUtilization(Type.RAM, total, free);
        	
        } catch (Throwable t) {
        	log.error("Error reading RAM", t);
        }
        this.mInternalStorageUsage = getInternalStorageUsage(context);
        this.mExternalStorageUsage = getExternalStorageUsage(context);
        this.mAuxillaryStorageUsages = getAuxillaryStorageUsages(context);
    }

	// Takes the number before the trailing unit (kB) and converts it to bytes.
	private long parseMeminfoLine(String meminfoLine) {
		// For example, "MemTotal:        1852344 kB": p1 is the space before kB and p2 the space
		// before the digits. The substring " 1852344" trims to 1852344, and multiplying by 1024
		// gives 1,896,800,256 bytes. A line without these two spaces throws, and readMemory's
		// catch then keeps the RAM placeholder.
		int p1 = meminfoLine.lastIndexOf(" ");
		int p2 = meminfoLine.lastIndexOf(" ", p1 - 1);
		String meminfoValue = meminfoLine.substring(p2, p1);
		return Long.parseLong(meminfoValue.trim()) * 1024;
	}

    private void readCpuUsage(CpuSample lastSample) throws IOException {
        this.mCpuUtilization = CpuUtilization.acquireSystemSample(lastSample);
    }

    /**
     * Gives -1 if ps cannot be started. Once it starts, the count begins at 0, so an error while
     * reading keeps the lines counted so far.
     */
    private void readRunningAppCount() {
        Process p = null;
        BufferedReader reader = null;

        this.mRunningAppCount = -1;
        try {
            p = Runtime.getRuntime().exec("/system/bin/ps");
            reader = new BufferedReader(new InputStreamReader(p.getInputStream()));

            this.mRunningAppCount = 0;

            while (true) {
                String line = reader.readLine();
                if (line == null)
                    break;
                if (line.startsWith(SystemResourceData.APP_PREFIX))
                    this.mRunningAppCount++;
            }
        } catch(Exception ex) {
            log.error("Error reading running app count", ex);
        } finally {
            // The finally block closes the reader and destroys the ps process on every path, so no
            // child process is left behind after a read error.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (p != null) {
                p.destroy();
            }
        }
    }
}

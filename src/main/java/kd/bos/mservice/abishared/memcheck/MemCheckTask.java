/*
 * Tracks whether the JVM's remaining heap has stayed low. The static block reads a threshold in MB
 * from abi.memory.minsize, defaulting to 100 when the property is absent or unparsable. It then
 * schedules checkMem every 10 seconds, first run 10 seconds after class load. checkMem counts
 * consecutive low readings and sets lowMem after six. isLowMem reports that flag and also treats
 * checks stalled past a minute after a low reading as low.
 */
package kd.bos.mservice.abishared.memcheck;

import com.kingdee.abi.util.LogUtil;
import com.kingdee.abi.util.ThreadPoolManage;

import java.util.concurrent.TimeUnit;

public class MemCheckTask {

    private static final long CHECK_INTERVAL_SECONDS = 10L;
    private static int lowMemCount = 0;
    private static volatile boolean lowMem = false;
    /**
     * Starting at Long.MAX_VALUE makes the elapsed time negative until the first check, so
     * isLowMem's staleness test stays false.
     */
    private static long lastCheckTimestamp = Long.MAX_VALUE;
    private static long lowMemThreshold;

    static {
        long defaultLowMemThreshold = 100L;
        try {
            String lowMemThresholdProperty = System.getProperty("abi.memory.minsize", String.valueOf(defaultLowMemThreshold));
            lowMemThreshold = Long.parseLong(lowMemThresholdProperty);
        } catch (Exception e) {
            lowMemThreshold = defaultLowMemThreshold;
        }

        Runnable checkMemTask = new Runnable() {
            @Override
            public void run() {
                try {
                    checkMem();
                } catch (Exception e) {
                    // Errors are caught and logged so they do not escape the scheduled task.
                    LogUtil.error(e.getMessage(), e);
                }
            }
        };
        ThreadPoolManage.scheduleAtFixRate(checkMemTask, CHECK_INTERVAL_SECONDS, CHECK_INTERVAL_SECONDS, TimeUnit.SECONDS);
    }

    private static void checkMem() {

        // Available memory is the heap the JVM may still use: the free part of the allocated heap
        // plus what it may yet allocate up to its maximum, in bytes. Integer division gives MB,
        // e.g. 157,286,400 bytes becomes 150.
        Runtime runtime = Runtime.getRuntime();
        long freeMem = (runtime.maxMemory() - runtime.totalMemory() + runtime.freeMemory()) / 1024 / 1024;//stored in byte
        if (freeMem <= lowMemThreshold) {
            lowMemCount++;
            // Six readings 10 seconds apart means about a minute of low memory; the warning
            // repeats on every later low reading.
            if (lowMemCount >= 6) {
                lowMem = true;
                LogUtil.warn("内存" + freeMem + "M持续低于" + lowMemThreshold + "M: " + lowMemCount);
            }
        } else {
            // One reading above the threshold clears both the count and the flag.
            lowMemCount = 0;
            lowMem = false;
        }
        lastCheckTimestamp = System.currentTimeMillis();
    }

    public static boolean isLowMem() {
        // For example, if lowMemCount is 2 and no check has run for 61 seconds, this returns true
        // even though lowMem is false.
        return lowMem || (lowMemCount > 0 && ((System.currentTimeMillis() - lastCheckTimestamp) > 60 * 1000));
    }
}

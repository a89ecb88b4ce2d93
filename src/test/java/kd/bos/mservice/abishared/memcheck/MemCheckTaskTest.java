/*
 * Stands in for MemCheckTask's scheduler by invoking the private static checkMem through
 * reflection, so isLowMem can be observed after an exact number of samples. The setting
 * abi.memory.minsize and the private field lowMemThreshold set the limit in megabytes. The test
 * moves the limit above and below the available memory to show when the low state is entered and
 * left.
 */
package kd.bos.mservice.abishared.memcheck;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.Test;

public class MemCheckTaskTest {

    /** Runs the scheduler's check n times at once instead of every 10 seconds. */
    private static void sample(int n) throws Exception {
        // checkMem is private and static, so it is made accessible and invoked with a null target.
        Method checkMem = MemCheckTask.class.getDeclaredMethod("checkMem");
        checkMem.setAccessible(true);
        for (int i = 0; i < n; i++) {
            checkMem.invoke(null);
        }
    }

    @Test
    public void lowAfterSixLowSamplesBelowTheSetting() throws Exception {
        // Long.MAX_VALUE / 2^20 is the largest megabyte count whose byte value still fits in a
        // long, so any real available memory is below it.
        System.setProperty("abi.memory.minsize", String.valueOf(Long.MAX_VALUE / (1 << 20)));
        try {
            sample(5); // loads the class, which reads the setting
            assertFalse(MemCheckTask.isLowMem());
            sample(1);
            assertTrue(MemCheckTask.isLowMem());

            Field threshold = MemCheckTask.class.getDeclaredField("lowMemThreshold");
            threshold.setAccessible(true);
            // With a threshold of -1, any available memory is above it, and a single sample clears
            // the low state.
            threshold.setLong(null, -1L);
            sample(1);
            assertFalse(MemCheckTask.isLowMem());

            // heap not yet allocated up to the maximum counts as available
            Runtime runtime = Runtime.getRuntime();
            // Free heap plus unallocated heap, halved and shifted right by 20 to get megabytes.
            // For example, free 100 MB, max 1024 MB and total 512 MB give 356, while the task sees
            // 612 MB available. Six samples then stay above the threshold even if free memory
            // shifts a little between samples.
            threshold.setLong(null, (runtime.freeMemory() + (runtime.maxMemory() - runtime.totalMemory()) / 2) >> 20);
            sample(6);
            assertFalse(MemCheckTask.isLowMem());
        } finally {
            System.clearProperty("abi.memory.minsize");
        }
    }
}

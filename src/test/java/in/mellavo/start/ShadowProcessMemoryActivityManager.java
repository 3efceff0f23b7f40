/*
 * A Robolectric ActivityManager shadow whose getProcessMemoryInfo fills one Debug.MemoryInfo per
 * requested pid, in order, with figures only for this process. The three PSS fields come from JVM
 * heap use, JVM non-heap use and the resident set that residentKb reads, and the last holds what
 * the other two leave, so they sum to VmRSS.
 */
package in.mellavo.start;

import android.app.ActivityManager;
import android.os.Debug;
import android.os.Process;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * A process's memory as a device reports it: Robolectric's ActivityManager answers no process
 * memory at all. The app's process is this JVM, so its Java PSS is the heap in use, its native PSS
 * the JVM's own memory outside the heap (classes, compiled code), and its other PSS the rest of
 * what the process holds resident (its VmRSS). Other pids report nothing, as for a process that has
 * gone. Set for every test in robolectric.properties.
 */
@Implements(ActivityManager.class)
public class ShadowProcessMemoryActivityManager extends ShadowActivityManager {

    @Implementation
    protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) throws IOException {
        // The result has the same length and order as pids; an empty array gives an empty result,
        // and other pids keep a MemoryInfo with every field at zero.
        Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
        for (int i = 0; i < pids.length; i++) {
            infos[i] = new Debug.MemoryInfo();
            if (pids[i] == Process.myPid()) {
                Runtime runtime = Runtime.getRuntime();
                // Allocated heap minus its free part, converted from bytes to kB; 300 MB allocated
                // with 100 MB free gives 204800.
                infos[i].dalvikPss = (int) ((runtime.totalMemory() - runtime.freeMemory()) / 1024);
                infos[i].nativePss = (int) (ManagementFactory.getMemoryMXBean().getNonHeapMemoryUsage().getUsed() / 1024);
                infos[i].otherPss = residentKb() - infos[i].dalvikPss - infos[i].nativePss;
            }
        }
        return infos;
    }

    /** The process's resident set, in kB, as Linux counts it. */
    private static int residentKb() throws IOException {
        // Reads the status file on every call; where the file is absent, as off Linux, the
        // IOException passes up through getProcessMemoryInfo.
        for (String line : Files.readAllLines(Paths.get("/proc/self/status"))) {
            if (line.startsWith("VmRSS:")) {
                // Drops every non-digit, so "VmRSS:    123456 kB" gives 123456, already in kB.
                return Integer.parseInt(line.replaceAll("\\D", ""));
            }
        }
        throw new IOException("/proc/self/status has no VmRSS");
    }
}

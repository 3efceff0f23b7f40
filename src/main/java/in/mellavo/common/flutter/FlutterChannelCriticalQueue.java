/*
 * Buffers strings bound for an engine, each marked as a data message or an activity start, until a
 * processor drains them. addToQueue keeps critical entries as a prefix at the front. processQueue
 * copies and empties the list under the lock, then hands the copied entries on outside it.
 */
package in.mellavo.common.flutter;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the messages and activity starts sent to an engine before its operator exists. Critical
 * entries are delivered ahead of all the others, in the order they were added.
 */
public class FlutterChannelCriticalQueue {

    public interface QueueProcessor {
        void process(CriticalInfo criticalData);
    }

    public static class CriticalInfo {
        public final String params;
        public final boolean isActivity;

        CriticalInfo(String params, boolean isActivity) {
            this.params = params;
            this.isActivity = isActivity;
        }
    }

    private final List<CriticalInfo> queue = new ArrayList<>();
    /**
     * This is the length of the critical prefix. Example: with two critical entries and one other
     * queued, a new critical entry goes to index 2 and the count becomes 3.
     */
    private int criticalCount = 0;

    public synchronized void addToQueue(String params, boolean isActivity, boolean isCritical) {
        CriticalInfo info = new CriticalInfo(params, isActivity);
        if (isCritical) {
            // After the critical entries already queued, before every other entry.
            queue.add(criticalCount, info);
            criticalCount++;
        } else {
            queue.add(info);
        }
    }

    /**
     * Hands every queued entry to the processor in delivery order and empties the queue.
     */
    public void processQueue(QueueProcessor processor) {
        List<CriticalInfo> pending;
        // Only the copy and the clear are locked, so other threads are not blocked while the
        // processor runs. Entries added during processing land in the emptied list and wait for
        // the next call.
        synchronized (this) {
            pending = new ArrayList<>(queue);
            queue.clear();
            criticalCount = 0;
        }
        for (CriticalInfo info : pending) {
            processor.process(info);
        }
    }
}

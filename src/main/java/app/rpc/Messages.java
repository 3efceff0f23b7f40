/*
 * Holds the callback shapes and empty model classes for a host message channel. It also holds the
 * helper that turns an exception into the reply list for a failed call.
 */
package app.rpc;

import android.util.Log;

import java.util.ArrayList;

/** Values and callbacks of the host API that the message channel serves. */
public class Messages {

    /** Result of a host call that returns a value. */
    public interface ValueCallback2<T> {
        void success(T result);

        void error(Throwable th);
    }

    /** Result of a host call that returns nothing. */
    public interface VoidCallback {
        void success();

        void error(Throwable th);
    }

    public static final class Item {
    }

    public static final class Group {
    }

    public static final class Photo {
    }

    public static final class Bundle2 {
    }

    /** Error reply: [error text, class name, stack trace], as the other side of the channel reads it. */
    static ArrayList<Object> wrapError(Throwable th) {
        // Always three entries in this fixed order, since the other side reads them by position.
        ArrayList<Object> arrayList = new ArrayList<>(3);
        arrayList.add(th.toString());
        arrayList.add(th.getClass().getSimpleName());
        // A Throwable with no cause prints as "null" here. Example: new
        // IllegalStateException("busy") gives "java.lang.IllegalStateException: busy", then
        // "IllegalStateException", then "Cause: null, Stacktrace: " followed by the trace.
        arrayList.add("Cause: " + th.getCause() + ", Stacktrace: " + Log.getStackTraceString(th));
        return arrayList;
    }
}

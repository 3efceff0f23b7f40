/* Stand-in for Flutter's MethodCall (io.flutter.plugin.common): a plain local replacement written from this app's calls. */
package io.flutter.plugin.common;

import org.json.JSONObject;

import java.util.Map;

public class MethodCall {
    public final String method;
    public final Object arguments;

    public MethodCall(String method, Object arguments) {
        this.method = method;
        this.arguments = arguments;
    }

    /** The named argument, when arguments is a Map or a JSONObject; null otherwise or when absent. */
    @SuppressWarnings("unchecked")
    public <T> T argument(String key) {
        if (arguments instanceof Map) {
            return (T) ((Map<?, ?>) arguments).get(key);
        } else if (arguments instanceof JSONObject) {
            Object value = ((JSONObject) arguments).opt(key);
            return (T) (value == JSONObject.NULL ? null : value);
        }
        // Other non-null types give null; Flutter throws ClassCastException.
        return null;
    }

    public boolean hasArgument(String key) {
        if (arguments instanceof Map) {
            return ((Map<?, ?>) arguments).containsKey(key);
        } else if (arguments instanceof JSONObject) {
            return ((JSONObject) arguments).has(key);
        }
        // Flutter throws here too; this returns false.
        return false;
    }
}

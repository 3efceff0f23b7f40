/*
 * Wraps Map.ofEntries behind a raw-typed signature, so callers pass an untyped Map.Entry array and
 * cast the returned Map themselves.
 */
package in.mellavo.admon.src.supplemental;

import java.util.Map;

/**
 * Builds an unmodifiable map from key-value entries, with the rules of Map.ofEntries: a null key
 * or value, or a repeated key, throws.
 */
public final class MapFromEntries {
    private MapFromEntries() {
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    public static Map fromEntries(Map.Entry[] entries) {
        return Map.ofEntries(entries);
    }
}

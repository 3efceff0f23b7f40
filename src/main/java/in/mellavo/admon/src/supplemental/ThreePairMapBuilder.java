/*
 * Builds a map from three key-value pairs by wrapping each pair as an entry and passing all three
 * to MapFromEntries.fromEntries in argument order.
 */
package in.mellavo.admon.src.supplemental;

import java.util.AbstractMap;
import java.util.Map;

public abstract class ThreePairMapBuilder {

    public static Map createMap(Object key1, Object value1, Object key2, Object value2, Object key3, Object value3) {
        return in.mellavo.admon.src.supplemental.MapFromEntries.fromEntries(new Map.Entry[]{
                new AbstractMap.SimpleEntry<>(key1, value1),
                new AbstractMap.SimpleEntry<>(key2, value2),
                new AbstractMap.SimpleEntry<>(key3, value3)
        });
    }
}

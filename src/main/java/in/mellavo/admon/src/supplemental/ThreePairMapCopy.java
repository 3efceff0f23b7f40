/*
 * Same three-pair construction as ThreePairMapBuilder: each key-value pair becomes an entry, and
 * MapFromEntries.fromEntries builds the map.
 */
package in.mellavo.admon.src.supplemental;

import java.util.AbstractMap;
import java.util.Map;

public abstract class ThreePairMapCopy {

    public static Map createMap(Object key1, Object value1, Object key2, Object value2, Object key3, Object value3) {
        return MapFromEntries.fromEntries(new Map.Entry[]{
                new AbstractMap.SimpleEntry<>(key1, value1),
                new AbstractMap.SimpleEntry<>(key2, value2),
                new AbstractMap.SimpleEntry<>(key3, value3)
        });
    }
}

package com.selnenia.goodmanagement.classes.tools;

import java.util.Map;

import javafx.collections.ObservableMap;

public class MapGetter {
    /**
     * Returns the value of whatever entry the map's iteration yields first. For hash-based maps
     * that order is not insertion order. A null or empty map gives null.
     */
    public static <V> V getFirstEntry(ObservableMap<?, V> map) {
        if(map == null || map.size() == 0)
            return null;
        return map.entrySet().stream().findFirst().get().getValue();
    }

    /**
     * Same as above, for callers that give the value type and a second type argument explicitly
     * (MapGetter.&lt;T, Boolean&gt;getFirstEntry(selection)); the second one is not used.
     */
    public static <V, K> V getFirstEntry(Map<?, V> map) {
        if(map == null || map.size() == 0)
            return null;
        return map.entrySet().stream().findFirst().get().getValue();
    }
}

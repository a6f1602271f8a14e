package com.selnenia.goodmanagement.classes.tools;

import javafx.collections.ObservableMap;

public class MapGetter {
    /**
     * Returns the value of whatever entry the map's iteration yields first. For hash-based maps
     * that order is not insertion order. A null or empty map gives null.
     */
    public static <K, V> V getFirstEntry(ObservableMap<K, V> map) {
        if(map == null || map.size() == 0)
            return null;
        return map.entrySet().stream().findFirst().get().getValue();
    }
}

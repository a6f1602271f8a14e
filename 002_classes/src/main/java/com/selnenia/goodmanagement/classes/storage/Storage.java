/*
 * Generic holder for objects of one type, made either from an integer id by the constructor
 * function or without an id by the supplier; StorageFactory builds one per registered view-model
 * class.
 */
package com.selnenia.goodmanagement.classes.storage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

public class Storage<T> {
    /**
     * Objects keyed by id; a HashMap keeps at most one object per id.
     */
    final private Map<Integer, T> elements;

    final private Function<Integer, T> constructor;

    final private Supplier<T> supplier;

    public Storage(Function<Integer, T> constructor, Supplier<T> supplier) {
        // Fails at construction when no id function is given, so a Storage never holds a null
        // constructor.
        if (constructor == null) {
            throw new IllegalArgumentException("Storage constructor cannot be null");
        }

        this.constructor = constructor;
        this.supplier = supplier;
        elements = new HashMap<>();
    }

    public T resolve(int id) {
        var item = supplier.get();
        return item;
    }

    public List<T> resolve(List<Integer> ids) {
        List<T> result = new ArrayList<T>();
        return result;
    }

    private T addInstance(int id) {
        if (elements.containsKey(id)) {
            return elements.get(id);
        }

        T item = constructor.apply(id);
        elements.put(id, item);
        return item;
    }
}

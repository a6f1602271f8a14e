package com.selnenia.goodmanagement.server.state;

import com.selnenia.goodmanagement.server.http.HttpError;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * Stand-in server (replaces the outside GoodManagement server for local runs and tests).
 * In-memory rows of one entity class, by id (kept in id order). Not synchronized by itself:
 * handlers run under Store.LOCK (see Router).
 */
public class Table<T extends Entity> {
    private final String name;
    private final Map<Integer, T> rows = new TreeMap<>();
    private int lastId;

    Table(String name) {
        this.name = name;
    }

    /** Stores the row; an id of 0 gets the next free id, a given id is kept (seed). */
    public T insert(T row) {
        if (row.id == 0) {
            row.id = ++lastId;
        } else {
            lastId = Math.max(lastId, row.id);
        }
        rows.put(row.id, row);
        return row;
    }

    public T get(int id) {
        return rows.get(id);
    }

    /** The row, or a 404 answer naming the entity. */
    public T require(int id) {
        T row = rows.get(id);
        if (row == null) {
            throw HttpError.notFound(String.format("%s %d не найден(а)", name, id));
        }
        return row;
    }

    public T remove(int id) {
        return rows.remove(id);
    }

    public List<T> all() {
        return new ArrayList<>(rows.values());
    }

    public List<T> where(Predicate<? super T> filter) {
        return rows.values().stream().filter(filter).collect(Collectors.toList());
    }

    public Optional<T> first(Predicate<? super T> filter) {
        return rows.values().stream().filter(filter).findFirst();
    }

    public int size() {
        return rows.size();
    }
}

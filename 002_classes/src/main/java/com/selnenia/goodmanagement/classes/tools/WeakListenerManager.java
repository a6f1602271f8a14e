/*
 * Keeps JavaFX listeners alive through strong references while registering only weak wrappers of
 * them on observables. An observable therefore does not keep a listener reachable. A listener
 * keeps firing only as long as this manager holds it. remove and clearAll drop those strong
 * references, after which listeners may be collected and their weak wrappers stop delivering.
 */
package com.selnenia.goodmanagement.classes.tools;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.InvalidationListener;
import javafx.beans.Observable;
import javafx.beans.WeakInvalidationListener;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableListValue;
import javafx.beans.value.ObservableValue;
import javafx.beans.value.WeakChangeListener;
import javafx.collections.ListChangeListener;
import javafx.collections.MapChangeListener;
import javafx.collections.WeakListChangeListener;
import javafx.collections.WeakMapChangeListener;

public class WeakListenerManager {

    /**
     * Holds the strong references that keep each registered listener reachable. Adding the same
     * listener twice stores it twice.
     */
    private final List<Object> hardRefs = new ArrayList<>();

    public final <T> void remove(ChangeListener<T> listener){
        // Only drops one held reference. The weak wrapper stays attached to the observable until
        // the listener is collected.
        hardRefs.remove(listener);
    }

    public final <T> void addChangeListener(ObservableValue<T> observable, ChangeListener<T> listener){
        hardRefs.add(listener);
        observable.addListener(new WeakChangeListener<>(listener));
    }

    public final <T> void addChangeListener(ObservableListValue<T> observable, ListChangeListener<T> listener){
        hardRefs.add(listener);
        observable.addListener(new WeakListChangeListener<>(listener));
    }

    /**
     * Returns an unregistered wrapper that the caller must attach to an observable list itself. It
     * remains valid while this manager holds the listener.
     */
    public final <T> WeakListChangeListener<T> createWeakListChangeListener(ListChangeListener<T> listener){
        hardRefs.add(listener);
        return new WeakListChangeListener<>(listener);
    }

    public final <K,V> WeakMapChangeListener<K,V> createWeakMapChangeListener(MapChangeListener<K,V> listener){
        hardRefs.add(listener);
        return new WeakMapChangeListener<>(listener);
    }

    public void addInvalidationListener(Observable listened, InvalidationListener listener){
        hardRefs.add(listener);
        listened.addListener(new WeakInvalidationListener(listener));
    }

    public final void clearAll() {
        hardRefs.clear();
    }

}

/*
 * Holds one week plan as bindable JavaFX properties: an id, a from and to date range, and two
 * TerminalViewModel links named responsible and terminal. Views bind through the property
 * accessors, while code that only reads or writes values can use the plain getters and setters.
 */
package com.selnenia.goodmanagement.classes.models.planning;

import com.selnenia.goodmanagement.classes.models.TerminalViewModel;

import java.time.LocalDate;

import javafx.beans.property.IntegerProperty;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleObjectProperty;

public class WeekPlanViewModel {
    private final IntegerProperty id = new SimpleIntegerProperty();
    /**
     * to is declared before from, but the order has no effect. Both start as null, and nothing
     * here checks that from falls on or before to.
     */
    private final Property<LocalDate> to = new SimpleObjectProperty<>();
    private final Property<LocalDate> from = new SimpleObjectProperty<>();
    private final Property<TerminalViewModel> responsible = new SimpleObjectProperty<>();
    /**
     * responsible and terminal are separate references and may point at the same TerminalViewModel
     * or at different ones. Both are null until set.
     */
    private final Property<TerminalViewModel> terminal = new SimpleObjectProperty<>();

    public int getId() {
        return id.get();
    }

    public IntegerProperty idProperty() {
        return id;
    }

    public void setId(int id) {
        this.id.set(id);
    }

    public LocalDate getTo() {
        return to.getValue();
    }

    public Property<LocalDate> toProperty() {
        return to;
    }

    public void setTo(LocalDate to) {
        this.to.setValue(to);
    }

    public LocalDate getFrom() {
        return from.getValue();
    }

    public Property<LocalDate> fromProperty() {
        return from;
    }

    public void setFrom(LocalDate from) {
        this.from.setValue(from);
    }

    public TerminalViewModel getResponsible() {
        return responsible.getValue();
    }

    public Property<TerminalViewModel> responsibleProperty() {
        return responsible;
    }

    public void setResponsible(TerminalViewModel responsible) {
        this.responsible.setValue(responsible);
    }

    public TerminalViewModel getTerminal() {
        return terminal.getValue();
    }

    public Property<TerminalViewModel> terminalProperty() {
        return terminal;
    }

    public void setTerminal(TerminalViewModel terminal) {
        this.terminal.setValue(terminal);
    }
}

/*
 * Pairs one terminal view model with a flag saying whether that terminal has read a directive,
 * both as bindable JavaFX properties. DirectiveViewModel keeps a list of these in its progressOld
 * property.
 */
package com.selnenia.goodmanagement.classes.models.organizationalpolicy;

import com.selnenia.goodmanagement.classes.models.TerminalViewModel;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;

public class DirectiveProgressViewModel {
    /**
     * Has no initial value, so getTerminal returns null until setTerminal is called, and callers
     * must check before reading its fields.
     */
    private final Property<TerminalViewModel> terminal = new SimpleObjectProperty<>();

    public TerminalViewModel getTerminal() {
        return this.terminalProperty().getValue();
    }

    public Property<TerminalViewModel> terminalProperty() {
        return this.terminal;
    }

    public void setTerminal(TerminalViewModel value) {
        this.terminalProperty().setValue(value);
    }

    /**
     * Starts false.
     */
    private final BooleanProperty isDirectiveRead = new SimpleBooleanProperty();

    public boolean isDirectiveRead() {
        return this.isDirectiveReadProperty().getValue();
    }

    public BooleanProperty isDirectiveReadProperty() {
        return this.isDirectiveRead;
    }

    public void setIsDirectiveRead(boolean value) {
        this.isDirectiveReadProperty().setValue(value);
    }
}

/*
 * Holds the help screen's state as JavaFX properties: the selected terminal, an error message, the
 * list of help articles and the article currently shown. The constructor sets the terminal
 * immediately. Every setter defers its write to the JavaFX application thread through
 * Platform.runLater, so values appear in bound views in posting order and are not readable
 * straight after a setter returns.
 */
package com.selnenia.goodmanagement.app.models;

import com.selnenia.goodmanagement.classes.application.ApplicationTerminal;
import com.selnenia.goodmanagement.classes.models.help.HelpArticleViewModel;

import javafx.application.Platform;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

public class HelpModel {
    private final Property<ApplicationTerminal> selectedTerminal = new SimpleObjectProperty<>(null);
    private final StringProperty exceptionMessage = new SimpleStringProperty();
    /**
     * Starts as an empty list so bound controls never see null before articles are loaded; a later
     * setArticles(null) would still store null.
     */
    private final Property<ObservableList<HelpArticleViewModel>> articles = new SimpleObjectProperty<>(FXCollections.observableArrayList());
    private final Property<HelpArticleViewModel> selectedArticle = new SimpleObjectProperty<>(null);

    public HelpModel(ApplicationTerminal selectedTerminal) {
        // Written directly rather than queued, so getSelectedTerminal returns this value
        // immediately after construction.
        this.selectedTerminal.setValue(selectedTerminal);
    }

    public ApplicationTerminal getSelectedTerminal() {
        return selectedTerminal.getValue();
    }

    public Property<ApplicationTerminal> selectedTerminalProperty() {
        return selectedTerminal;
    }

    public void setSelectedTerminal(ApplicationTerminal value) {
        Platform.runLater(() -> selectedTerminal.setValue(value));
    }

    public String getExceptionMessage() {
        return exceptionMessage.getValue();
    }

    public StringProperty exceptionMessageProperty() {
        return exceptionMessage;
    }

    public void setExceptionMessage(String value) {
        Platform.runLater(() -> exceptionMessage.setValue(value));
    }

    public ObservableList<HelpArticleViewModel> getArticles() {
        return articles.getValue();
    }

    public Property<ObservableList<HelpArticleViewModel>> articlesProperty() {
        return articles;
    }

    public void setArticles(ObservableList<HelpArticleViewModel> value) {
        // Replaces the list reference on the FX thread. Listeners on the property fire only if the
        // new list is a different instance.
        Platform.runLater(() -> articles.setValue(value));
    }

    public HelpArticleViewModel getSelectedArticle() {
        return selectedArticle.getValue();
    }

    public Property<HelpArticleViewModel> selectedArticleProperty() {
        return selectedArticle;
    }

    public void setSelectedArticle(HelpArticleViewModel value) {
        // Queued like the other setters, so a detail view bound to selectedArticleProperty updates
        // only after the FX thread runs the task.
        Platform.runLater(() -> selectedArticle.setValue(value));
    }
}

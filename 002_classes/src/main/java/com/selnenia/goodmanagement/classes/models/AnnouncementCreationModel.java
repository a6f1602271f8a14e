/*
 * Holds the values entered for a new announcement as JavaFX properties. Form controls can bind to
 * titleProperty and the other property accessors, while callers read and write plain values
 * through the getters and setters.
 */
package com.selnenia.goodmanagement.classes.models;

import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

public class AnnouncementCreationModel {
    private final StringProperty title = new SimpleStringProperty();
    private final StringProperty body = new SimpleStringProperty();
    /**
     * Organization and creator are stored as ints, not objects. Unset they read 0, and passing
     * null to their Integer setters stores 0, as JavaFX integer properties do, so these getters
     * never return null.
     */
    private final IntegerProperty organization = new SimpleIntegerProperty();
    private final IntegerProperty creator = new SimpleIntegerProperty();

    public String getTitle() {
        return title.get();
    }

    public StringProperty titleProperty() {
        return title;
    }

    public void setTitle(String title) {
        this.title.set(title);
    }

    public String getBody() {
        return body.get();
    }

    public StringProperty bodyProperty() {
        return body;
    }

    public void setBody(String body) {
        this.body.set(body);
    }

    public Integer getOrganization() {
        return organization.getValue();
    }

    public IntegerProperty organizationProperty() {
        return organization;
    }

    public void setOrganization(Integer organization) {
        this.organization.setValue(organization);
    }

    public Integer getCreator() {
        return creator.getValue();
    }

    public IntegerProperty creatorProperty() {
        return creator;
    }

    public void setCreator(Integer creator) {
        this.creator.setValue(creator);
    }
}

/*
 * Carries one help article's id, name, type, display order and content as JavaFX properties, each
 * reached through a getter, a setter and a property accessor that share one backing object.
 */
package com.selnenia.goodmanagement.classes.models.help;

import com.selnenia.goodmanagement.api.enums.HelpArticleType;

import javafx.beans.property.IntegerProperty;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

public class HelpArticleViewModel {

    //region Поля и свойства

    private final IntegerProperty id = new SimpleIntegerProperty();

    /**
     * Boxes the int property's value, so it reads 0 rather than null before any id is set.
     */
    public Integer getId() {
        return id.getValue();
    }

    public IntegerProperty idProperty() {
        return id;
    }

    /**
     * Passing null stores 0, because IntegerProperty.setValue turns a null into zero.
     */
    public void setId(Integer value) {
        idProperty().setValue(value);
    }

    private final StringProperty name = new SimpleStringProperty();

    public String getName() {
        return name.get();
    }

    public StringProperty nameProperty() {
        return name;
    }

    public void setName(String value) {
        nameProperty().setValue(value);
    }

    /**
     * Starts null until a type is set.
     */
    private final Property<HelpArticleType> type = new SimpleObjectProperty<>();

    public HelpArticleType getType() {
        return type.getValue();
    }

    public Property<HelpArticleType> typeProperty() {
        return type;
    }

    public void setType(HelpArticleType value) {
        typeProperty().setValue(value);
    }

    /**
     * Starts explicitly at 0, the same value a SimpleIntegerProperty would hold by default.
     */
    private final IntegerProperty order = new SimpleIntegerProperty(0);

    public int getOrder() {
        return order.get();
    }

    public IntegerProperty orderProperty() {
        return order;
    }

    public void setOrder(int order) {
        orderProperty().setValue(order);
    }

    private final StringProperty content = new SimpleStringProperty();

    public String getContent() {
        return content.get();
    }

    public StringProperty contentProperty() {
        return content;
    }

    public void setContent(String value) {
        contentProperty().setValue(value);
    }

    //endregion

}

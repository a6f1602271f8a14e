/*
 * Represents one node of an organization tree as JavaFX properties: identity, name, colour,
 * subject layout, owning terminal, settings, display order, archive flag, and observable lists of
 * child organizations, terminals and statistics. The tree is linked both ways, by the parent
 * property and by the children list, but no setter keeps the other side in step, so whoever builds
 * the tree sets both links. convertToList walks the children recursively and returns this node and
 * all its descendants sorted by name. toString returns the name.
 */
package com.selnenia.goodmanagement.classes.models;

import com.selnenia.goodmanagement.api.enums.SubjectsPosition;
import com.selnenia.goodmanagement.classes.models.statistics.StatisticViewModel;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.paint.Color;

public class OrganizationViewModel
{
    private final IntegerProperty id = new SimpleIntegerProperty();
    private final Property<TerminalViewModel> terminal = new SimpleObjectProperty<>();
    /**
     * Colour, parent and settings start null, so callers must handle a missing value on a fresh
     * instance.
     */
    private final Property<Color> color = new SimpleObjectProperty<>(null);
    /**
     * Subject position defaults to Vertical rather than null, so getSubjectsPosition returns a
     * value on a new instance.
     */
    private final Property<SubjectsPosition> subjectsPosition = new SimpleObjectProperty<>(SubjectsPosition.Vertical);
    private final StringProperty name = new SimpleStringProperty();
    private final Property<OrganizationViewModel> parent = new SimpleObjectProperty<>(null);
    /**
     * Each list property starts with its own new empty list; two instances share a list only if a
     * setter passes the same list to both.
     */
    private final Property<ObservableList<OrganizationViewModel>> children = new SimpleObjectProperty<>(FXCollections.observableArrayList());
    private final Property<ObservableList<TerminalViewModel>> terminals = new SimpleObjectProperty<>(FXCollections.observableArrayList());
    private final Property<OrganizationSettingsViewModel> settings = new SimpleObjectProperty<>(null);
    /**
     * Order is an integer starting at 0; convertToList does not use it and sorts by name instead.
     */
    private final IntegerProperty order = new SimpleIntegerProperty();
    private final BooleanProperty archived = new SimpleBooleanProperty(false);
    private final Property<ObservableList<StatisticViewModel>> statistics = new SimpleObjectProperty<>(FXCollections.observableArrayList());
    
    public int getId()
    {
        return id.getValue();
    }
    public IntegerProperty idProperty()
    {
        return id;
    }
    public void setId(int value)
    {
        idProperty().setValue(value);
    }
    
    public TerminalViewModel getTerminal()
    {
        return terminal.getValue();
    }
    public Property<TerminalViewModel> terminalProperty()
    {
        return terminal;
    }
    public void setTerminal(TerminalViewModel value)
    {
        terminalProperty().setValue(value);
    }
    
    public Color getColor()
    {
        return color.getValue();
    }
    public Property<Color> colorProperty()
    {
        return color;
    }
    public void setColor(Color value)
    {
        color.setValue(value);
    }
    
    public SubjectsPosition getSubjectsPosition()
    {
        return subjectsPosition.getValue();
    }
    public Property<SubjectsPosition> subjectsPositionProperty()
    {
        return subjectsPosition;
    }
    public void setSubjectsPosition(SubjectsPosition value)
    {
        subjectsPosition.setValue(value);
    }
    
    public String getName()
    {
        return name.getValue();
    }
    public StringProperty nameProperty()
    {
        return name;
    }
    public void setName(String value)
    {
        nameProperty().setValue(value);
    }
    
    public OrganizationViewModel getParent()
    {
        return parent.getValue();
    }
    public Property<OrganizationViewModel> parentProperty()
    {
        return parent;
    }
    public void setParent(OrganizationViewModel value)
    {
        parent.setValue(value);
    }
    
    public ObservableList<OrganizationViewModel> getChildren()
    {
        return children.getValue();
    }
    public Property<ObservableList<OrganizationViewModel>> childrenProperty()
    {
        return children;
    }
    /**
     * Replacing the children list changes what convertToList walks; the parent property of the new
     * children is not updated here.
     */
    public void setChildren(ObservableList<OrganizationViewModel> value)
    {
        children.setValue(value);
    }
    
    public ObservableList<TerminalViewModel> getTerminals()
    {
        return terminals.getValue();
    }
    public Property<ObservableList<TerminalViewModel>> terminalsProperty()
    {
        return terminals;
    }
    public void setTerminals(ObservableList<TerminalViewModel> value)
    {
        terminals.setValue(value);
    }
    
    public OrganizationSettingsViewModel getSettings()
    {
        return settings.getValue();
    }
    public Property<OrganizationSettingsViewModel> settingsProperty()
    {
        return settings;
    }
    public void setSettings(OrganizationSettingsViewModel value)
    {
        settingsProperty().setValue(value);
    }
    
    public int getOrder()
    {
        return order.get();
    }
    public IntegerProperty orderProperty()
    {
        return order;
    }
    public void setOrder(int value)
    {
        order.setValue(value);
    }
    
    public boolean isArchived()
    {
        return archived.get();
    }
    public BooleanProperty archivedProperty()
    {
        return archived;
    }
    public void setArchived(boolean archived)
    {
        this.archivedProperty().set(archived);
    }
    
    public ObservableList<StatisticViewModel> getStatistics()
    {
        return statistics.getValue();
    }
    public Property<ObservableList<StatisticViewModel>> statisticsProperty()
    {
        return statistics;
    }
    public void setStatistics(ObservableList<StatisticViewModel> value)
    {
        statisticsProperty().setValue(value);
    }
    
    /**
     * Builds a flat list of this node and every descendant reached through getChildren, depth
     * first, and then sorts it by name. Example: root B has children C and D, and C has child A.
     * The call on C returns [A, C] and the call on D returns [D]. The root collects [B, A, C, D]
     * and sorts it to [A, B, C, D].
     */
    public List<OrganizationViewModel> convertToList()
    {
        ArrayList<OrganizationViewModel> result = new ArrayList<>();
        
        // Adding this node first means a node with no children returns a one-element list.
        result.add(this);
        
        for (OrganizationViewModel child : this.getChildren()) {
            result.addAll(child.convertToList());
        }
        
        // Comparator.comparing uses String natural order, which is case-sensitive and throws
        // NullPointerException if any node's name is null; List.sort is stable, so equal names
        // keep their depth-first order.
        result.sort(Comparator.comparing(OrganizationViewModel::getName));
        
        return result;
    }
    
    /**
     * Returns the name, which is null until setName is called.
     */
    @Override
    public String toString() {
        return name.get();
    }
}

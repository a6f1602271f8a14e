/*
 * Shows one titled group of permission rows, built from three lists of permission view models
 * whose values are hierarchy access levels, allow/deny flags or confidentiality levels. The
 * constructor stores the parent list, title and lists, builds a header label over a spaced items
 * box and fills the box; afterwards a change of the filter text or replacement of a list rebuilds
 * every row from scratch. Each row is a PermissionListItem given the parent list, one of three
 * shared static converters and the full set of choices for its value type. When no row passes the
 * filter, the group hides itself and leaves layout.
 */
package com.selnenia.goodmanagement.controls.organizationstructure;

import com.selnenia.goodmanagement.api.enums.ConfidentialityLevel;
import com.selnenia.goodmanagement.api.enums.HierarchyAccess;
import com.selnenia.goodmanagement.classes.models.permissions.PermissionViewModel;
import com.selnenia.goodmanagement.classes.tools.WeakListenerManager;

import java.util.Arrays;

import javafx.beans.property.Property;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.util.StringConverter;

public class PermissionListGroup extends StackPane {
    /**
     * Родительский список.
     */
    private final Property<PermissionsList> parentList = new SimpleObjectProperty<>(null);

    /**
     * Заголовок.
     */
    private final Property<String> title = new SimpleObjectProperty<>("");

    public Property<String> titleProperty() {
        return title;
    }

    public String getTitle() {
        return title.getValue();
    }

    public void setTitle(String value) {
        titleProperty().setValue(value);
    }

    /**
     * Фильтр.
     */
    private final StringProperty filter = new SimpleStringProperty("");

    public StringProperty filterProperty() {
        return filter;
    }

    public String getFilter() {
        return filter.get();
    }

    public void setFilter(String value) {
        filterProperty().set(value);
    }

    /**
     * Доступы,зависящие от иерархии.
     */
    private final Property<ObservableList<PermissionViewModel<HierarchyAccess>>> hierarchyPermissions = new SimpleObjectProperty<>(FXCollections.observableArrayList());

    public Property<ObservableList<PermissionViewModel<HierarchyAccess>>> hierarchyPermissionsProperty() {
        return hierarchyPermissions;
    }

    public ObservableList<PermissionViewModel<HierarchyAccess>> getHierarchyPermissions() {
        return hierarchyPermissions.getValue();
    }

    public void setHierarchyPermissions(ObservableList<PermissionViewModel<HierarchyAccess>> value) {
        hierarchyPermissionsProperty().setValue(value);
    }

    /**
     * Доступы вида "разрешено/запрещено".
     */
    private final Property<ObservableList<PermissionViewModel<Boolean>>> booleanPermissions = new SimpleObjectProperty<>(FXCollections.observableArrayList());

    public Property<ObservableList<PermissionViewModel<Boolean>>> booleanPermissionsProperty() {
        return booleanPermissions;
    }

    public ObservableList<PermissionViewModel<Boolean>> getBooleanPermissions() {
        return booleanPermissions.getValue();
    }

    public void setBooleanPermissions(ObservableList<PermissionViewModel<Boolean>> value) {
        booleanPermissionsProperty().setValue(value);
    }

    /**
     * Конфиденциальность.
     */
    private final Property<ObservableList<PermissionViewModel<ConfidentialityLevel>>> confidentialityPermissions = new SimpleObjectProperty<>(FXCollections.observableArrayList());

    public Property<ObservableList<PermissionViewModel<ConfidentialityLevel>>> confidentialityPermissionsProperty() {
        return confidentialityPermissions;
    }

    public ObservableList<PermissionViewModel<ConfidentialityLevel>> getConfidentialityPermissions() {
        return confidentialityPermissions.getValue();
    }

    public void setConfidentialityPermissions(ObservableList<PermissionViewModel<ConfidentialityLevel>> value) {
        confidentialityPermissionsProperty().setValue(value);
    }

    /**
     * Конструктор.
     *
     * @param parentList                  Родительский список.
     * @param title                       Заголовок.
     * @param hierarchyPermissions        Доступы.
     * @param booleanPermissions          Доступы вида "разрешено/запрещено".
     * @param confidentialityPermissions  Конфиденциальность.
     */
    public PermissionListGroup(PermissionsList parentList,
                               String title,
                               ObservableList<PermissionViewModel<HierarchyAccess>> hierarchyPermissions,
                               ObservableList<PermissionViewModel<Boolean>> booleanPermissions,
                               ObservableList<PermissionViewModel<ConfidentialityLevel>> confidentialityPermissions) {
        // These sets happen before any listener is added, so they do not trigger a rebuild; the
        // first fill comes from createControls.
        this.parentList.setValue(parentList);
        this.title.setValue(title);
        this.hierarchyPermissions.setValue(hierarchyPermissions);
        this.booleanPermissions.setValue(booleanPermissions);
        this.confidentialityPermissions.setValue(confidentialityPermissions);

        // createControls must run first: it assigns lblHeader and vbxItemsContainer, which
        // initializeEvents and refreshItems dereference, so the reverse order would throw a
        // NullPointerException.
        createControls();
        initializeEvents();
    }

    /**
     * Заголовок.
     */
    private Label lblHeader;

    /**
     * Наполнение привилегий доступа.
     */
    private VBox vbxItemsContainer;

    private void createControls() {
        VBox content = new VBox();

        HBox header = createHeader();
        vbxItemsContainer = createItemsContainer();

        content.getChildren().addAll(header, vbxItemsContainer);
        // The group itself is a StackPane holding this single VBox.
        getChildren().add(content);

        // Fills the rows now, because the listeners that rebuild on later changes are not
        // registered yet.
        refreshItems();
    }

    private HBox createHeader() {
        HBox result = new HBox();

        lblHeader = new Label();
        // The style class lets a stylesheet format group headers.
        lblHeader.getStyleClass().add("group-label");

        result.getChildren().addAll(lblHeader);

        return result;
    }

    private VBox createItemsContainer() {
        VBox result = new VBox();

        result.setSpacing(10.0);
        // Vgrow ALWAYS lets the items box take any spare height inside the content VBox.
        VBox.setVgrow(result, Priority.ALWAYS);

        return result;
    }

    /**
     * Слушатель событий.
     */
    private final WeakListenerManager listenerManager = new WeakListenerManager();

    private void initializeEvents() {
        // Bound, so setTitle updates the header; the label's text can no longer be set directly
        // while bound.
        lblHeader.textProperty().bind(title);

        // An invalidation listener fires once and then waits until the value is read again;
        // refreshItems reads the filter and all three lists, so every later change fires again.
        listenerManager.addInvalidationListener(filter, x -> refreshItems());
        // Only replacing a list through its property fires this; adding to or removing from the
        // current list leaves the rows as they are.
        listenerManager.addInvalidationListener(hierarchyPermissions, x -> refreshItems());
        listenerManager.addInvalidationListener(booleanPermissions, x -> refreshItems());
        listenerManager.addInvalidationListener(confidentialityPermissions, x -> refreshItems());
    }

    private void refreshItems() {
        // Clears the old rows so a rebuild replaces them instead of appending.
        vbxItemsContainer.getChildren().clear();

        // Lowercases and splits on single spaces; for filter "Read Doc" the words are "read" and
        // "doc". Two spaces in a row or a leading space yield an empty word, which every name
        // contains.
        String[] filterWords = filter.get().toLowerCase().split(" ");
        // A blank filter shows the whole list; otherwise a filtered view keeps entries whose
        // lowercased permission name contains every word, so "document reader" passes "read doc"
        // while "reader" alone does not.
        var hierarchy = filter.get().isBlank() ? getHierarchyPermissions() :
                getHierarchyPermissions().filtered(x -> Arrays.stream(filterWords).allMatch(x.getPermission().getName().toLowerCase()::contains));

        var bool = filter.get().isBlank() ? getBooleanPermissions() :
                getBooleanPermissions().filtered(x -> Arrays.stream(filterWords).allMatch(x.getPermission().getName().toLowerCase()::contains));

        var conf = filter.get().isBlank() ? getConfidentialityPermissions() :
                getConfidentialityPermissions().filtered(x -> Arrays.stream(filterWords).allMatch(x.getPermission().getName().toLowerCase()::contains));

        // Rows are added in a fixed order: hierarchy, then allow/deny, then confidentiality, each
        // in its list's order.
        for (var x : hierarchy) {
            // Each row receives the parent list, the shared converter for its value type and a new
            // list of all choices, here every HierarchyAccess constant in declaration order.
            var item = new PermissionListItem<HierarchyAccess>(parentList.getValue(),
                    hierarchyConverter,
                    FXCollections.observableArrayList(HierarchyAccess.values()),
                    x);
            vbxItemsContainer.getChildren().add(item);
        }

        for (var x : bool) {
            // Boolean rows offer exactly two choices, true first, shown by the converter as
            // "Разрешено" and "Запрещено".
            var item = new PermissionListItem<Boolean>(parentList.getValue(),
                    booleanConverter,
                    FXCollections.observableArrayList(true, false),
                    x);
            vbxItemsContainer.getChildren().add(item);
        }

        for (var x : conf) {
            // Confidentiality rows offer every ConfidentialityLevel constant.
            var item = new PermissionListItem<ConfidentialityLevel>(parentList.getValue(),
                    confidentialityConverter,
                    FXCollections.observableArrayList(ConfidentialityLevel.values()),
                    x);
            vbxItemsContainer.getChildren().add(item);
        }

        // true - если есть хоть один элемент
        setVisible(vbxItemsContainer.getChildren().size() != 0);
        // Hiding and unmanaging together make an empty group take no room in its parent's layout,
        // not just go blank.
        setManaged(vbxItemsContainer.getChildren().size() != 0);
    }

    /**
     * Converters are static, built once when the class loads and shared by every group and row
     * created here.
     */
    private static final StringConverter<HierarchyAccess> hierarchyConverter = createHierarchyConverter();

    private static final StringConverter<Boolean> booleanConverter = createBooleanConverter();

    private static final StringConverter<ConfidentialityLevel> confidentialityConverter = createConfidentialityConverter();

    private static StringConverter<HierarchyAccess> createHierarchyConverter() {
        return new StringConverter<>() {
            @Override
            public String toString(HierarchyAccess object) {
                // A null value shows "Неизвестно" instead of failing in the switch.
                if (object == null)
                    return "Неизвестно";

                String result;
                // Maps each of the four constants named below to its display text.
                switch (object) {
                    case None:
                        result = "Отсутствует";
                        break;
                    case OnlyMe:
                        result = "Только я";
                        break;
                    case Descendants:
                        result = "Подчинённые";
                        break;
                    case Organization:
                        result = "Организация";
                        break;
                    default:
                        // A constant not named above throws an error instead of producing text.
                        throw new IncompatibleClassChangeError();
                }
                return result;
            }

            @Override
            public HierarchyAccess fromString(String string) {
                // Gives null for every string, so text is never turned back into a value.
                return null;
            }
        };
    }

    private static StringConverter<Boolean> createBooleanConverter() {
        return new StringConverter<>() {
            @Override
            public String toString(Boolean object) {
                if (object == null)
                    return "Неизвестно";

                return object ? "Разрешено" : "Запрещено";
            }

            @Override
            public Boolean fromString(String string) {
                return null;
            }
        };
    }

    private static StringConverter<ConfidentialityLevel> createConfidentialityConverter() {
        return new StringConverter<>() {
            @Override
            public String toString(ConfidentialityLevel object) {
                if (object == null)
                    return "Неизвестно";

                String result;
                // Same scheme as the hierarchy converter: four named constants each get fixed
                // text.
                switch (object) {
                    case ForEverybody:
                        result = "Для всех";
                        break;
                    case ForAdministrativeUse:
                        result = "Для служебного пользования";
                        break;
                    case Confidential:
                        result = "Конфиденциально";
                        break;
                    case StrictlyConfidential:
                        result = "Строго конфиденциально";
                        break;
                    default:
                        // Any other constant throws rather than returning text.
                        throw new IncompatibleClassChangeError();
                }
                return result;
            }

            @Override
            public ConfidentialityLevel fromString(String string) {
                // Always null, like the other converters' fromString.
                return null;
            }
        };
    }
}

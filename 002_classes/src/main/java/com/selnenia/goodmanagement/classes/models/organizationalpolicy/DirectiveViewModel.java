/*
 * Holds the full editable state of one directive as JavaFX properties for two-way binding: title,
 * body, status, type, dates, creator, organization and distribution code. It also holds lists of
 * collections, roles, progress entries and other DirectiveViewModel objects (original, versions).
 * Each getter and setter goes through its property, so bound controls and code see the same value.
 * The one derived value is strippedTitle, which setTitle recomputes from the title; nothing else
 * updates it.
 */
package com.selnenia.goodmanagement.classes.models.organizationalpolicy;

import com.selnenia.goodmanagement.api.enums.DirectiveStatus;
import com.selnenia.goodmanagement.api.enums.OrgpolicyType;
import com.selnenia.goodmanagement.classes.models.OrganizationViewModel;
import com.selnenia.goodmanagement.classes.models.TerminalViewModel;

import java.time.LocalDate;
import java.util.regex.Pattern;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.Property;
import javafx.beans.property.ReadOnlyStringProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

/**
 * Orgpolicy model for view
 */
public class DirectiveViewModel {
    /**
     * Starts at 0 until setId is called.
     */
    private final IntegerProperty id = new SimpleIntegerProperty();

    public int getId() {
        return this.idProperty().get();
    }

    public IntegerProperty idProperty() {
        return this.id;
    }

    public void setId(int value) {
        this.idProperty().set(value);
    }

    private final IntegerProperty number = new SimpleIntegerProperty();

    /**
     * Returns the int property boxed as an Integer. It is never null and is 0 when nothing has
     * been set.
     */
    public Integer getNumber() {
        return this.numberProperty().get();
    }

    public IntegerProperty numberProperty() {
        return this.number;
    }

    /**
     * Goes through setValue rather than set. JavaFX's IntegerProperty.setValue stores 0 for a null
     * argument instead of throwing, unlike FolderViewModel.setParentId.
     */
    public void setNumber(Integer value) {
        this.numberProperty().setValue(value);
    }

    private final StringProperty title = new SimpleStringProperty();

    public String getTitle() {
        return this.titleProperty().get();
    }

    public StringProperty titleProperty() {
        return this.title;
    }

    // Matches everything except Cyrillic and Latin letters, digits and spaces
    private final Pattern strippedPattern = Pattern.compile("[^ЁёА-яa-zA-Z0-9 ]");
    /**
     * Stores the title, then rebuilds strippedTitle by deleting every character the pattern
     * matches. For "Ann-Marie's №5", the title is kept as given and strippedTitle becomes
     * "AnnMaries 5". strippedTitle changes only here, so writing or binding through
     * titleProperty() directly leaves strippedTitle holding its older value.
     */
    public void setTitle(String value) {
        // The title is stored before the pattern runs. With a null value, the title becomes null,
        // then Pattern.matcher throws NullPointerException, and strippedTitle keeps its previous
        // value.
        this.titleProperty().set(value);

        strippedPattern.matcher(value).replaceAll("");
        strippedTitle.set(strippedPattern.matcher(value).replaceAll(""));
    }

    private final StringProperty signature = new SimpleStringProperty();

    public String getSignature() {
        return this.signatureProperty().get();
    }

    public StringProperty signatureProperty() {
        return this.signature;
    }

    public void setSignature(String value) {
        this.signatureProperty().set(value);
    }

    /**
     * Starts null. It shares its DirectiveStatus enum with the type property of
     * DirectivePreviewViewModel; the type property below uses OrgpolicyType instead.
     */
    private final Property<DirectiveStatus> status = new SimpleObjectProperty<>();

    public DirectiveStatus getStatus() {
        return this.statusProperty().getValue();
    }

    public Property<DirectiveStatus> statusProperty() {
        return this.status;
    }

    public void setStatus(DirectiveStatus value) {
        this.statusProperty().setValue(value);
    }

    /**
     * Starts null until setType is called.
     */
    private final Property<OrgpolicyType> type = new SimpleObjectProperty<>();

    public OrgpolicyType getType() {
        return this.typeProperty().getValue();
    }

    public Property<OrgpolicyType> typeProperty() {
        return this.type;
    }

    public void setType(OrgpolicyType value) {
        this.typeProperty().setValue(value);
    }

    /**
     * Both from and to start null. Nothing here requires from to be before to, or either to be
     * set.
     */
    private final Property<LocalDate> from = new SimpleObjectProperty<>();

    public LocalDate getFrom() {
        return this.fromProperty().getValue();
    }

    public Property<LocalDate> fromProperty() {
        return this.from;
    }

    public void setFrom(LocalDate value) {
        this.fromProperty().setValue(value);
    }

    private final Property<LocalDate> to = new SimpleObjectProperty<>();

    public LocalDate getTo() {
        return this.toProperty().getValue();
    }

    public Property<LocalDate> toProperty() {
        return this.to;
    }

    public void setTo(LocalDate value) {
        this.toProperty().setValue(value);
    }

    /**
     * Starts null until setReworked is called.
     */
    private final Property<LocalDate> reworked = new SimpleObjectProperty<>();

    public LocalDate getReworked() {
        return this.reworkedProperty().getValue();
    }

    public Property<LocalDate> reworkedProperty() {
        return this.reworked;
    }

    public void setReworked(LocalDate value) {
        this.reworkedProperty().setValue(value);
    }

    private final StringProperty body = new SimpleStringProperty();

    public String getBody() {
        return this.bodyProperty().get();
    }

    public StringProperty bodyProperty() {
        return this.body;
    }

    public void setBody(String value) {
        this.bodyProperty().set(value);
    }

    /**
     * Holds a reference to another DirectiveViewModel and starts null. Following getOriginal
     * repeatedly ends at the first model whose property is null.
     */
    private final Property<DirectiveViewModel> original = new SimpleObjectProperty<>();

    public DirectiveViewModel getOriginal() {
        return this.originalProperty().getValue();
    }

    public Property<DirectiveViewModel> originalProperty() {
        return this.original;
    }

    public void setOriginal(DirectiveViewModel original) {
        this.originalProperty().setValue(original);
    }

    /**
     * Organization and creator are object references that start null. Unlike
     * DistributionCodeViewModel, which stores only an int organization id, this holds the full
     * model.
     */
    private final Property<OrganizationViewModel> organization = new SimpleObjectProperty<>();

    public OrganizationViewModel getOrganization() {
        return this.organizationProperty().getValue();
    }

    public Property<OrganizationViewModel> organizationProperty() {
        return this.organization;
    }

    public void setOrganization(OrganizationViewModel value) {
        this.organizationProperty().setValue(value);
    }

    private final Property<TerminalViewModel> creator = new SimpleObjectProperty<>();

    public TerminalViewModel getCreator() {
        return this.creatorProperty().getValue();
    }

    public Property<TerminalViewModel> creatorProperty() {
        return this.creator;
    }

    public void setCreator(TerminalViewModel value) {
        this.creatorProperty().setValue(value);
    }

    /**
     * Starts null until setCreated is called.
     */
    private final Property<LocalDate> created = new SimpleObjectProperty<>();

    public LocalDate getCreated() {
        return this.createdProperty().getValue();
    }

    public Property<LocalDate> createdProperty() {
        return this.created;
    }

    public void setCreated(LocalDate value) {
        this.createdProperty().setValue(value);
    }

    /**
     * Each instance starts with its own empty observable list, as do collections, progress,
     * progressOld and versions. The setter swaps in a different list object. A ListChangeListener
     * on the old list then stops seeing changes, while a listener on distributedRolesProperty() is
     * told of the swap.
     */
    private final Property<ObservableList<TerminalViewModel>> distributedRoles = new SimpleObjectProperty<>(FXCollections.observableArrayList());

    public ObservableList<TerminalViewModel> getDistributedRoles() {
        return this.distributedRolesProperty().getValue();
    }

    public Property<ObservableList<TerminalViewModel>> distributedRolesProperty() {
        return this.distributedRoles;
    }

    public void setDistributedRoles(ObservableList<TerminalViewModel> value) {
        this.distributedRolesProperty().setValue(value);
    }

    /**
     * Starts null, so getDistributionCode().getRules() throws NullPointerException on a fresh
     * model.
     */
    private final Property<DistributionCodeViewModel> distributionCode = new SimpleObjectProperty<>();

    public DistributionCodeViewModel getDistributionCode() {
        return this.distributionCodeProperty().getValue();
    }

    public Property<DistributionCodeViewModel> distributionCodeProperty() {
        return this.distributionCode;
    }

    public void setDistributionCode(DistributionCodeViewModel value) {
        this.distributionCodeProperty().setValue(value);
    }

    /**
     * series holds a single collection and starts null. It is separate from the collections list
     * below, and setting one does not change the other.
     */
    private final Property<OrgpolicyCollectionViewModel> series = new SimpleObjectProperty<>();

    public OrgpolicyCollectionViewModel getSeries() {
        return this.seriesProperty().getValue();
    }

    public Property<OrgpolicyCollectionViewModel> seriesProperty() {
        return this.series;
    }

    public void setSeries(OrgpolicyCollectionViewModel value) {
        this.seriesProperty().setValue(value);
    }

    private final Property<ObservableList<OrgpolicyCollectionViewModel>> collections = new SimpleObjectProperty<>(FXCollections.observableArrayList());

    public ObservableList<OrgpolicyCollectionViewModel> getCollections() {
        return this.collectionsProperty().getValue();
    }

    public Property<ObservableList<OrgpolicyCollectionViewModel>> collectionsProperty() {
        return this.collections;
    }

    public void setCollections(ObservableList<OrgpolicyCollectionViewModel> value) {
        this.collectionsProperty().setValue(value);
    }

    /**
     * Starts at 0 until setOrdinal is called.
     */
    private final IntegerProperty ordinal = new SimpleIntegerProperty();

    public int getOrdinal() {
        return this.ordinalProperty().getValue();
    }

    public IntegerProperty ordinalProperty() {
        return this.ordinal;
    }

    public void setOrdinal(int value) {
        this.ordinalProperty().setValue(value);
    }

    /**
     * progress and progressOld are independent lists of different entry types,
     * PolicyProgressViewModel and DirectiveProgressViewModel. Filling one leaves the other
     * untouched.
     */
    private final Property<ObservableList<PolicyProgressViewModel>> progress = new SimpleObjectProperty<>(FXCollections.observableArrayList());

    public ObservableList<PolicyProgressViewModel> getProgress() {
        return this.progressProperty().getValue();
    }

    public Property<ObservableList<PolicyProgressViewModel>> progressProperty() {
        return this.progress;
    }

    public void setProgress(ObservableList<PolicyProgressViewModel> value) {
        this.progressProperty().setValue(value);
    }

    private final Property<ObservableList<DirectiveProgressViewModel>> progressOld = new SimpleObjectProperty<>(FXCollections.observableArrayList());

    public ObservableList<DirectiveProgressViewModel> getProgressOld() {
        return this.progressOldProperty().getValue();
    }

    public Property<ObservableList<DirectiveProgressViewModel>> progressOldProperty() {
        return this.progressOld;
    }

    public void setProgressOld(ObservableList<DirectiveProgressViewModel> value) {
        this.progressOldProperty().setValue(value);
    }

    /**
     * Starts false until setRead is called.
     */
    private final BooleanProperty read = new SimpleBooleanProperty();

    public boolean isRead() {
        return this.readProperty().getValue();
    }

    public BooleanProperty readProperty() {
        return this.read;
    }

    public void setRead(boolean value) {
        this.readProperty().setValue(value);
    }

    /**
     * The explicit 0 matches the default of SimpleIntegerProperty, so the value is the same as if
     * it were omitted.
     */
    private final IntegerProperty version = new SimpleIntegerProperty(0);

    public int getVersion() {
        return this.versionProperty().getValue();
    }

    public IntegerProperty versionProperty() {
        return this.version;
    }

    public void setVersion(int value) {
        this.versionProperty().setValue(value);
    }

    /**
     * Each entry is a full DirectiveViewModel with its own lists, so the contents can nest to any
     * depth.
     */
    private final Property<ObservableList<DirectiveViewModel>> versions = new SimpleObjectProperty<>(FXCollections.observableArrayList());

    public ObservableList<DirectiveViewModel> getVersions() {
        return this.versionsProperty().getValue();
    }

    public Property<ObservableList<DirectiveViewModel>> versionsProperty() {
        return this.versions;
    }

    public void setVersions(ObservableList<DirectiveViewModel> value) {
        this.versionsProperty().setValue(value);
    }


    /**
     * Written only by setTitle and starts null. It reads null until the first setTitle call.
     */
    private final StringProperty strippedTitle = new SimpleStringProperty();

    /**
     * Returns the same property object each call, typed as ReadOnlyStringProperty. Callers can
     * listen or bind to it, but this reference offers no setter.
     */
    public ReadOnlyStringProperty strippedTitle() {
        return strippedTitle;
    }
    public String getStrippedTitle() {
        return strippedTitle.get();
    }
}

/*
 * A StackPane shows an attach-file icon button with a count badge, and clicking it opens an
 * auto-hiding popup that lists one row per attachment under an add button. The attachments
 * property holds an observable list: replacing the list moves a weakly held change listener from
 * the old list to the new one and rebuilds every row, while in-place changes only update the
 * count. Adding through the file chooser appends a model and a row, then fires a file-added event
 * carrying the row and the chosen File. The constructor must build the popup before listeners run,
 * because rebuilding rows writes into the container created with the popup.
 */
package com.selnenia.goodmanagement.controls;

import com.selnenia.goodmanagement.classes.models.AttachmentViewModel;
import com.selnenia.goodmanagement.controls.enums.AttachmentItemStatus;
import com.selnenia.goodmanagement.controls.events.AttachmentIconListViewFileAcknowledgedEvent;
import com.selnenia.goodmanagement.controls.events.AttachmentIconListViewFileAddedEvent;
import com.selnenia.goodmanagement.controls.events.AttachmentIconListViewFileDownloadedEvent;
import com.selnenia.goodmanagement.controls.fonts.IconCode;
import com.selnenia.goodmanagement.controls.utils.IconButtonBuilder;
import com.selnenia.goodmanagement.controls.utils.Theme;

import io.github.palexdev.materialfx.beans.Alignment;
import io.github.palexdev.materialfx.controls.MFXButton;
import io.github.palexdev.materialfx.controls.MFXPopup;
import io.github.palexdev.materialfx.controls.MFXScrollPane;

import java.io.File;
import java.util.List;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.collections.WeakListChangeListener;
import javafx.event.EventHandler;
import javafx.geometry.HPos;
import javafx.geometry.Pos;
import javafx.geometry.VPos;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.stage.FileChooser;

public class AttachmentIconListView extends StackPane {
	private final String STYLE_CLASS = "attachment-icon-list-view";
	private final String STYLESHEET = ResourceManager.load("css/AttachmentIconListView.css");
	
	/**
	 * Starts as an empty list; the size listener is attached only to lists assigned later through
	 * this property.
	 */
	private final Property<ObservableList<AttachmentViewModel>> attachments = new SimpleObjectProperty<>(FXCollections.observableArrayList());
	private final IntegerProperty attachmentsCount = new SimpleIntegerProperty(0);

	private final BooleanProperty deletionAllowed = new SimpleBooleanProperty(false);

	private MFXButton icon;
	private Label counter;
	
	private VBox container;
	
	private MFXPopup popup;
		
	/**
	 * Recounts from the current list on any change, so adding two files to a list of 1 gives a
	 * badge of 3.
	 */
	private final ListChangeListener<AttachmentViewModel> attachmentListChangeListener = c -> attachmentsCount.set(attachments.getValue().size());
	/**
	 * The list holds this wrapper only weakly, so it does not keep the control alive; the strong
	 * reference in the field above is what keeps the listener from being collected while the
	 * control exists.
	 */
	private final WeakListChangeListener<AttachmentViewModel> weakAttachmentListChangeListener = new WeakListChangeListener<>(attachmentListChangeListener);

	public AttachmentIconListView() {
		this.initialize();
		this.createContent();
		this.createPopup(this);
		this.addListeners();
	}
	
	private void initialize() {
		this.getStylesheets().add(STYLESHEET);
		this.getStyleClass().add(STYLE_CLASS);
	}
	
	private void createContent() {
		icon = IconButtonBuilder.Builder()
				.withIcon(IconCode.ATTACH_FILE)
				.withSize(22)				
				.withColor(Theme.PRIMARY_DEFAULT())
				.build();
		
		icon.getStyleClass().add("icon");
		// The lambda reads popup at click time, so creating the popup after this line is fine; the
		// popup opens at the icon, shifted 250 pixels left.
		icon.setOnAction(e -> popup.show(icon, new Alignment(HPos.LEFT, VPos.BOTTOM), -250, 0));
		
		counter = new Label();
		counter.getStyleClass().add("counter");
		counter.textProperty().bind(attachmentsCount.asString());
		// The badge shows only for a count above zero, and tying managed to visible means a hidden
		// badge takes no layout space.
		counter.visibleProperty().bind(attachmentsCount.greaterThan(0));
		counter.managedProperty().bind(counter.visibleProperty());
		setAlignment(counter, Pos.BOTTOM_RIGHT);
		
		getChildren().addAll(icon, counter);
	}
	
	private void createPopup(AttachmentIconListView owner) {
		popup = new MFXPopup() {
			@Override
			public String getUserAgentStylesheet() {
				// The popup uses the owner's user-agent stylesheet, and the owner is set as its
				// styleable parent below, so popup content is styled like the control.
				return owner.getUserAgentStylesheet();
			}
		};
		
		popup.setContent(buildPopupContent());
		popup.setPopupStyleableParent(owner);
		popup.setAutoHide(true);
	}
	
	private MFXScrollPane buildPopupContent() {		
		MFXButton attach = IconButtonBuilder.Builder().withColor(Theme.PRIMARY_DEFAULT()).withIcon(IconCode.ADD).withSize(22).build();
		attach.setOnAction(e -> this.showDialog());
		
		Pane freeSpace = new Pane();
		// The growing spacer pushes the add button to the right edge.
		HBox.setHgrow(freeSpace, Priority.ALWAYS);
		
		HBox actions = new HBox(freeSpace, attach);
		actions.setAlignment(Pos.CENTER_RIGHT);
		
		// Holds the attachment rows; updateItems, showDialog and remove all change its children
		// directly.
		container = new VBox(5);
		container.setFillWidth(true);
		VBox.setVgrow(container, Priority.ALWAYS);
				
		VBox content = new VBox(actions, container);
		content.setFillWidth(true);
		
		MFXScrollPane pane = new MFXScrollPane(content);
		pane.setFitToWidth(true);
		pane.getStyleClass().add("attachment-list");
		pane.getStyleClass().add("popup");
		
		return pane;
	}
	
	private void addListeners() {
		attachmentsProperty().addListener((observable, oldValue, newValue) -> {
			// On replacement, the old list is unhooked and the new one hooked, counted and
			// rebuilt; a null new value rebuilds nothing and leaves the old count.
			if (oldValue != null) {
				oldValue.removeListener(weakAttachmentListChangeListener);
			}
			
			if(newValue != null) {
				newValue.addListener(weakAttachmentListChangeListener);			
				attachmentsCount.set(newValue.size());
				updateItems(newValue);
			}
		});
	}
		
	/**
	 * Rebuilds from scratch and marks every row READY; rows added through showDialog keep their
	 * default status instead.
	 */
	private void updateItems(List<AttachmentViewModel> items) {
		container.getChildren().clear();
		
		for(AttachmentViewModel attachment: items) {
			AttachmentIconListViewItem item = new AttachmentIconListViewItem(this, attachment);
			item.setStatus(AttachmentItemStatus.READY);
			
			container.getChildren().add(item);			
		}
		
		// Visibility follows the list only when nothing is bound to it, so an empty list hides the
		// whole control.
		if(!visibleProperty().isBound()) setVisible(getAttachments().size() != 0);
	}
			
	public void showDialog() {		
		FileChooser fileChooser = new FileChooser();
		fileChooser.setTitle("Выберите файл вложения...");
		
		// Needs the control to be in a scene with a window; cancelling returns null and nothing
		// changes.
		File selectedFile = fileChooser.showOpenDialog(getScene().getWindow());
		
		if(selectedFile == null) return;
		
		AttachmentViewModel attachment = new AttachmentViewModel();		
		attachment.setName(selectedFile.getName());
		
		// The list listener only updates the count, so the row is appended to the container by
		// hand below.
		getAttachments().add(attachment);		
		
		AttachmentIconListViewItem item = new AttachmentIconListViewItem(this, attachment);
		
		container.getChildren().add(item);
		
		// Handlers receive the new row and the selected file, so they can act on the file and
		// update that row.
		fireEvent(new AttachmentIconListViewFileAddedEvent(item, selectedFile));
	}

	/* getters and setters */
	public ObservableList<AttachmentViewModel> getAttachments() { return attachments.getValue(); }
	public Property<ObservableList<AttachmentViewModel>> attachmentsProperty() { return attachments; }
	public void setAttachments(ObservableList<AttachmentViewModel> attachments) { this.attachmentsProperty().setValue(attachments); }
	
	public boolean isDeletionAllowed() { return deletionAllowed.get(); }
	public BooleanProperty deletionAllowedProperty() { return deletionAllowed; }
	public void setDeletionAllowed(boolean deletionAllowed) { this.deletionAllowedProperty().set(deletionAllowed); }
	
	public void remove(AttachmentIconListViewItem item) {
		container.getChildren().remove(item);
		// Removal from the list relies on the model's equality, and the count updates through the
		// list listener when it is attached.
		getAttachments().remove(item.getItem());
		
		// As in updateItems, visibility is set only when nothing is bound to it.
		if(!visibleProperty().isBound()) setVisible(getAttachments().size() != 0);
	}
	

	/* events */
	public final void setOnFileAdded(EventHandler<? super AttachmentIconListViewFileAddedEvent> value) {
		// Each call adds another handler, and earlier handlers stay registered; the same holds for
		// the two setters below.
		addEventHandler(AttachmentIconListViewFileAddedEvent.ATTACHMENT_ICON_LIST_VIEW_FILE_ADDED_EVENT_TYPE, value);
	}
	
	public final void setOnAcknowledged(EventHandler<? super AttachmentIconListViewFileAcknowledgedEvent> value) {
		addEventHandler(AttachmentIconListViewFileAcknowledgedEvent.ATTACHMENT_ICON_LIST_VIEW_FILE_ACKNOWLEDGED_EVENT_TYPE, value);		
	}
	
	public final void setOnFileDownloaded(EventHandler<? super AttachmentIconListViewFileDownloadedEvent> value) {
		addEventHandler(AttachmentIconListViewFileDownloadedEvent.ATTACHMENT_ICON_LIST_VIEW_FILE_DOWNLOADED_EVENT_TYPE, value);
	}
}

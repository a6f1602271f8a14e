/*
 * Shows a DocumentViewModel as a read-only report in a scrolling column with four parts: topic,
 * goal, the message history as progress, and every attachment as proofs. The constructor builds
 * the labels and boxes once. A listener on the report property then refills those same nodes each
 * time a new model is set. While no report is set, the whole column is hidden and takes no layout
 * space.
 */
package com.selnenia.goodmanagement.controls;

import com.selnenia.goodmanagement.api.enums.TaskStatus;
import com.selnenia.goodmanagement.classes.models.AttachmentViewModel;
import com.selnenia.goodmanagement.classes.models.DocumentViewModel;
import com.selnenia.goodmanagement.classes.models.MessageViewModel;
import com.selnenia.goodmanagement.classes.tools.WeakListenerManager;
import com.selnenia.goodmanagement.controls.events.AttachmentListFileDownloadedEvent;

import io.github.palexdev.materialfx.controls.MFXScrollPane;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javafx.beans.binding.Bindings;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.scene.control.Label;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

/**
 * Representation of a document as a report.
 */
public class ReportViewer extends StackPane {
	/**
	 * Settable from outside through reportProperty or setReport. Each change goes through
	 * updateReport, and whether it is null decides if the content column shows.
	 */
	private final Property<DocumentViewModel> report = new SimpleObjectProperty<>(null);

	public Property<DocumentViewModel> reportProperty() {
		return report;
	}

	public DocumentViewModel getReport() {
		return report.getValue();
	}

	public void setReport(DocumentViewModel value) {
		reportProperty().setValue(value);
	}

	private Label lblName;
	private Label lblGoal;
	private VBox vbxProgress;
	private VBox vbxContent;
	private AttachmentList tchProofs;

	private final WeakListenerManager listenerManager = new WeakListenerManager();

	/**
	 * createControls has to run before initializeEvents, because initializeEvents binds the
	 * visibility of vbxContent, which is still null until createControls has built it.
	 */
	public ReportViewer() {
		initialize();
		createControls();
		initializeEvents();
	}

	private void initialize() {
		getStylesheets().add(Objects.requireNonNull(getClass().getResource("css/ReportViewer.css")).toExternalForm());
		getStyleClass().add("content-pane");
	}

	private void createControls() {
		vbxContent = buildContent();
		MFXScrollPane pane = new MFXScrollPane(vbxContent);
		pane.setFitToWidth(true);
		getChildren().add(pane);
	}

	private VBox buildContent() {
		VBox result = new VBox();
		result.setSpacing(10);
		result.setPadding(new Insets(5, 5, 5, 10));
		result.setFillWidth(true);
		VBox name = buildName();
		VBox description = buildDescription();
		VBox progress = buildProgress();
		VBox proofs = buildProofs();
		result.getChildren().addAll(name, description, progress, proofs);
		return result;
	}

	private VBox buildName() {
		VBox result = new VBox();
		lblName = new Label();
		lblName.getStyleClass().add("name-label");
		lblName.setWrapText(true);
		result.getChildren().add(lblName);
		return result;
	}

	private VBox buildDescription() {
		VBox result = new VBox();
		result.setPadding(new Insets(0, 0, 20, 0));
		Label header = new Label("Что задано:");
		header.getStyleClass().add("section-label");
		lblGoal = new Label();
		lblGoal.getStyleClass().add("text-label");
		lblGoal.setWrapText(true);
		VBox.setVgrow(lblGoal, Priority.ALWAYS);
		result.getChildren().addAll(header, lblGoal);
		return result;
	}

	private VBox buildProgress() {
		VBox result = new VBox();
		result.setPadding(new Insets(0, 0, 20, 0));
		Label header = new Label("Что сделано:");
		header.getStyleClass().add("section-label");
		vbxProgress = new VBox();
		vbxProgress.setSpacing(10);
		VBox.setVgrow(vbxProgress, Priority.ALWAYS);
		result.getChildren().addAll(header, vbxProgress);
		return result;
	}

	private VBox buildProofs() {
		VBox result = new VBox();
		result.setPadding(new Insets(0, 0, 20, 0));
		Label header = new Label("Доказательства:");
		header.getStyleClass().add("section-label");
		tchProofs = new AttachmentList();
		tchProofs.setDeletionAllowed(false);
		VBox.setVgrow(tchProofs, Priority.ALWAYS);
		VBox.setMargin(tchProofs, new Insets(0, 0, 0, 5));
		// The proofs section is shown, and takes part in layout, only while the attachment list
		// has a non-null, non-empty item list. A report with no attachments therefore shows no
		// empty proofs header.
		result.visibleProperty().bind(Bindings.createBooleanBinding(() -> tchProofs.getItems() != null && tchProofs.getItems().size() != 0, tchProofs.itemsProperty()));
		result.managedProperty().bind(result.visibleProperty());
		result.getChildren().addAll(header, tchProofs);
		return result;
	}

	private void initializeEvents() {
		listenerManager.addChangeListener(report, (observable, oldValue, newValue) -> updateReport(newValue));
		// When the report goes back to null, updateReport returns at once and the labels keep the
		// old text, but this binding hides the whole column, so that text is never seen.
		vbxContent.visibleProperty().bind(Bindings.createBooleanBinding(() -> report.getValue() != null, report));
		vbxContent.managedProperty().bind(vbxContent.visibleProperty());
	}

	private void updateReport(DocumentViewModel model) {
		// A null report skips every refresh. Past this check, each update method expects the
		// model, its objective and its message list to be non-null.
		if (model == null) return;
		updateName(model);
		updateGoal(model);
		updateProgress(model);
		updateProofs(model);
	}

	private void updateName(DocumentViewModel model) {
		lblName.setText(model.getTopic());
	}

	private void updateGoal(DocumentViewModel model) {
		lblGoal.setText(model.getObjective().getGoal());
	}

	private void updateProgress(DocumentViewModel model) {
		vbxProgress.getChildren().clear();
		// An empty message list leaves the progress box empty, because clear already ran above. A
		// later subList(1, 0) would throw.
		if (model == null || model.getMessages().size() == 0) return;
		// The first message is the original response and is shown on its own. Only the ones after
		// it become numbered complaints and corrections.
		List<MessageViewModel> messages = new ArrayList<>(model.getMessages().subList(1, model.getMessages().size()));
		MessageViewModel originalResponse = model.getMessages().get(0);
		// Для выполненной задачи последнее сообщение не выводится
		if (model.getObjective().getStatus() == TaskStatus.Done && !messages.isEmpty()) messages.remove(messages.size() - 1);
		// The original response is always added first, without a header, so the progress section
		// opens with it.
		Label lblOriginalResponse = new Label(originalResponse.getText());
		lblOriginalResponse.setWrapText(true);
		lblOriginalResponse.getStyleClass().add("text-label");
		vbxProgress.getChildren().add(lblOriginalResponse);
		// Остальные сообщения чередуются: замечание, исправление
		boolean complaint = true;
		// complaintNumber counts complaints only. For a task marked Done with 5 messages, 4 follow
		// the first, and the last is dropped, leaving 3. They are shown as complaint 1,
		// correction, complaint 2.
		int complaintNumber = 0;
		if (messages.size() > 0) {
			for (MessageViewModel message : messages) {
				if (complaint) complaintNumber++;
				VBox container = new VBox();
				String header = complaint ? String.format("Замечание №%d", complaintNumber) : "Исправление";
				Label lblHeader = new Label(header);
				lblHeader.getStyleClass().add("progress-header-label");
				Label description = new Label(message.getText());
				description.getStyleClass().add("text-label");
				description.setWrapText(true);
				container.getChildren().addAll(lblHeader, description);
				vbxProgress.getChildren().add(container);
				complaint = !complaint;
			}
		}
	}

	private void updateProofs(DocumentViewModel model) {
		List<AttachmentViewModel> attachments = new ArrayList<>();
		// Attachments are collected from every message, including the first and the last one that
		// progress hides for a Done task. They keep the order of the messages.
		for (MessageViewModel message : model.getMessages()) {
			attachments.addAll(message.getAttachments());
		}
		// Clearing to null first means listeners on itemsProperty, such as the proofs visibility
		// binding, see a null value before the new list.
		tchProofs.setItems(null);
		tchProofs.setItems(FXCollections.observableArrayList(attachments));
	}

	/**
	 * Passes the handler to the proofs attachment list, so only downloads started from the proofs
	 * section reach it.
	 */
	public final void setOnFileDownloaded(EventHandler<? super AttachmentListFileDownloadedEvent> value) {
		tchProofs.setOnFileDownloaded(value);
	}
}

/*
 * Drives the communication management screen for one selected terminal through the shared
 * CommunicationManagementModel. It loads the terminals that can be chosen as participants and runs
 * a filtered document search in pages of 50. It also changes a document's recipient, sender or
 * topic on the server, or forces it into the archive. search stores the filters in the model and
 * every paging call reuses them, so search must run before nextPage, previousPage or
 * loadMoreDocuments. All calls are asynchronous Retrofit requests; a non-successful reply or a
 * transport error is reported by writing a message into the model's exception message.
 */
package com.selnenia.goodmanagement.app.controllers;

import com.selnenia.goodmanagement.api.GoodManagementApi;
import com.selnenia.goodmanagement.api.dto.document.DocumentSummaryDto;
import com.selnenia.goodmanagement.api.dto.terminal.TerminalMailingDto;
import com.selnenia.goodmanagement.api.enums.DocumentType;
import com.selnenia.goodmanagement.api.enums.Status;
import com.selnenia.goodmanagement.api.helpers.ResponseMessageHandler;
import com.selnenia.goodmanagement.app.models.CommunicationManagementModel;
import com.selnenia.goodmanagement.classes.mappers.DocumentMapper;
import com.selnenia.goodmanagement.classes.mappers.TerminalMapper;
import com.selnenia.goodmanagement.classes.models.DocumentViewModel;
import com.selnenia.goodmanagement.classes.models.TerminalViewModel;
import com.selnenia.goodmanagement.classes.tools.LogManager;
import com.selnenia.goodmanagement.classes.tools.MapperFactory;

import io.github.palexdev.materialfx.controls.MFXButton;

import java.time.LocalDate;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CommunicationManagementController {
    private final CommunicationManagementModel model;
    /**
     * Both mappers come from the shared MapperFactory and are cast to their concrete types; they
     * turn API DTO lists into observable view-model lists.
     */
    private final TerminalMapper terminalMapper = (TerminalMapper) MapperFactory.getInstance().getMapper(TerminalMapper.class);
    private final DocumentMapper documentMapper = (DocumentMapper) MapperFactory.getInstance().getMapper(DocumentMapper.class);

    public CommunicationManagementController(CommunicationManagementModel model) {
        this.model = model;
    }

    /**
     * Without a selected terminal there is nothing to query, so the method does nothing. Otherwise
     * the reply is mapped, sorted by terminal name and copied into a fresh observable list,
     * because sorted returns a read-only view backed by the mapped list.
     */
    public void getAvailableTerminals() {
        if (model.getSelectedTerminal() == null) {
            return;
        }

        Call<List<TerminalMailingDto>> call = GoodManagementApi.getInstance().getGoodManagementApi()
                .getTerminalsForCommunicationManagement(model.getSelectedTerminal().getId());
        call.enqueue(new Callback<>() {
            @Override
            public void onResponse(Call<List<TerminalMailingDto>> call, Response<List<TerminalMailingDto>> response) {
                if (!response.isSuccessful()) {
                    model.setExceptionMessage(ResponseMessageHandler.getMessage(response));
                    return;
                }

                ObservableList<TerminalViewModel> terminals = terminalMapper.fromTerminalMailingDtoToModel(response
                            .body()).sorted(Comparator.comparing(TerminalViewModel::getName));
                model.setTerminals(FXCollections.observableArrayList(terminals));
            }

            @Override
            public void onFailure(Call<List<TerminalMailingDto>> call, Throwable t) {
                LogManager.error(t);
                model.setExceptionMessage(t.getMessage());
            }
        });
    }

    /**
     * Records the chosen filters in the model as terminal ids, then always requests page 1 with 50
     * items. This method expects model.getSelectedTerminal() to be set. On success the page
     * counter is reset to 1, and next is disabled when the page is short: 37 results disable it,
     * while exactly 50 leave it enabled even if no further page exists.
     */
    public void search(List<TerminalViewModel> recipients, List<TerminalViewModel> senders,
                                  List<TerminalViewModel> observers, DocumentType type, String topic,
                                  LocalDate from, LocalDate to, MFXButton next) {

        model.sendersProperty().setValue(senders.stream().map(TerminalViewModel::getId).collect(Collectors.toList()));
        model.recipientsProperty().setValue(recipients.stream().map(TerminalViewModel::getId).collect(Collectors.toList()));
        model.observersProperty().setValue(observers.stream().map(TerminalViewModel::getId).collect(Collectors.toList()));
        model.typeProperty().setValue(type);
        model.fromProperty().setValue(from);
        model.toProperty().setValue(to);
        model.topicProperty().set(topic);

        Call<List<DocumentSummaryDto>> call = GoodManagementApi.getInstance().getGoodManagementApi()
                .searchCommunication(model.getSelectedTerminal().getId(), model.getSenders(), model.getRecipients(),
                                     model.getObservers(), model.getType(), model.getTopic(), model.getFrom(),
                                     model.getTo(), 1, 50);
        call.enqueue(new Callback<>() {
            @Override
            public void onResponse(Call<List<DocumentSummaryDto>> call, Response<List<DocumentSummaryDto>> response) {
                if (!response.isSuccessful()) {
                    model.setExceptionMessage(ResponseMessageHandler.getMessage(response));
                    return;
                }

                ObservableList<DocumentViewModel> documents = documentMapper
                        .fromDocumentSummaryDtoToModel(response.body());
                // Model and button changes are posted to the JavaFX thread because the callback
                // may run on another thread.
                Platform.runLater(() -> {
                    model.setDocuments(documents);
                    model.setPage(1);
                    next.setDisable(documents.size() < 50);
                });
            }

            @Override
            public void onFailure(Call<List<DocumentSummaryDto>> call, Throwable t) {
                LogManager.error(t);
                model.setExceptionMessage(t.getMessage());
            }
        });
    }

    /**
     * The page counter is raised before the request so that the request asks for the new page; a
     * failed request leaves the counter raised. Once results arrive, previous is enabled, for
     * example after moving from page 1 to page 2.
     */
    public void nextPage(MFXButton next, MFXButton previous) {
        model.pageProperty().set(model.getPage() + 1);

        Call<List<DocumentSummaryDto>> call = GoodManagementApi.getInstance().getGoodManagementApi()
                .searchCommunication(model.getSelectedTerminal().getId(), model.getSenders(), model.getRecipients(),
                        model.getObservers(), model.getType(), model.getTopic(), model.getFrom(),
                        model.getTo(), model.getPage(), 50);
        call.enqueue(new Callback<>() {
            @Override
            public void onResponse(Call<List<DocumentSummaryDto>> call, Response<List<DocumentSummaryDto>> response) {
                if (!response.isSuccessful()) {
                    model.setExceptionMessage(ResponseMessageHandler.getMessage(response));
                    return;
                }

                ObservableList<DocumentViewModel> documents = documentMapper
                        .fromDocumentSummaryDtoToModel(response.body());
                Platform.runLater(() -> {
                    model.setDocuments(documents);

                    // A page with fewer than 50 documents is taken as the last one, so next is
                    // disabled.
                    next.setDisable(documents.size() < 50);

                    if (previous.isDisable()) {
                        previous.setDisable(false);
                    }
                });
            }

            @Override
            public void onFailure(Call<List<DocumentSummaryDto>> call, Throwable t) {
                LogManager.error(t);
                model.setExceptionMessage(t.getMessage());
            }
        });
    }

    /**
     * Lowers the page first and disables previous as soon as page 1 is reached, before the reply
     * comes back, so the button cannot be pressed again on the first page.
     */
    public void previousPage(MFXButton next, MFXButton previous) {
        model.pageProperty().set(model.getPage() - 1);

        if (model.getPage() == 1) {
            previous.setDisable(true);
        }

        Call<List<DocumentSummaryDto>> call = GoodManagementApi.getInstance().getGoodManagementApi()
                .searchCommunication(model.getSelectedTerminal().getId(), model.getSenders(), model.getRecipients(),
                        model.getObservers(), model.getType(), model.getTopic(), model.getFrom(),
                        model.getTo(), model.getPage(), 50);
        call.enqueue(new Callback<>() {
            @Override
            public void onResponse(Call<List<DocumentSummaryDto>> call, Response<List<DocumentSummaryDto>> response) {
                if (!response.isSuccessful()) {
                    model.setExceptionMessage(ResponseMessageHandler.getMessage(response));
                    return;
                }

                ObservableList<DocumentViewModel> documents = documentMapper
                        .fromDocumentSummaryDtoToModel(response.body());
                Platform.runLater(() -> {
                    model.setDocuments(documents);

                    next.setDisable(documents.size() < 50);
                });
            }

            @Override
            public void onFailure(Call<List<DocumentSummaryDto>> call, Throwable t) {
                LogManager.error(t);
                model.setExceptionMessage(t.getMessage());
            }
        });
    }

    /**
     * Appends the next page to the current list instead of replacing it. The candidate page number
     * is computed locally, and the model's page only advances when the reply adds at least one
     * document whose id is not already listed. With ids 1 to 50 shown and a reply of 51 to 100,
     * the list grows to 100 and the page becomes 2; a reply made only of known ids changes
     * nothing.
     */
    public void loadMoreDocuments() {
        if (model.getSelectedTerminal() == null) {
            return;
        }

        int page = model.getPage() + 1;

        Call<List<DocumentSummaryDto>> call = GoodManagementApi.getInstance().getGoodManagementApi()
                .searchCommunication(model.getSelectedTerminal().getId(), model.getSenders(), model.getRecipients(),
                model.getObservers(), model.getType(), model.getTopic(), model.getFrom(),
                        model.getTo(), page, 50);
        call.enqueue(new Callback<>() {
            @Override
            public void onResponse(Call<List<DocumentSummaryDto>> call, Response<List<DocumentSummaryDto>> response) {
                if (!response.isSuccessful()) {
                    model.setExceptionMessage(ResponseMessageHandler.getMessage(response));
                    return;
                }

                ObservableList<DocumentViewModel> documents = documentMapper
                        .fromDocumentSummaryDtoToModel(response.body());
                List<Integer> ids = model.getDocuments().stream()
                        .map(DocumentViewModel::getId)
                        .collect(Collectors.toList());

                List<DocumentViewModel> newDocuments = documents.stream()
                        .filter(x -> !ids.contains(x.getId()))
                        .collect(Collectors.toList());

                if (newDocuments.size() == 0) {
                    return;
                }

                // Existing documents are put in front so the result keeps the old order followed
                // by the new ones, and a new observable list is set so the property reports a
                // change.
                newDocuments.addAll(0, model.getDocuments());
                model.setDocuments(FXCollections.observableArrayList(newDocuments));
                model.setPage(model.getPage() + 1);
            }

            @Override
            public void onFailure(Call<List<DocumentSummaryDto>> call, Throwable t) {
                LogManager.error(t);
                model.setExceptionMessage(t.getMessage());
            }
        });
    }

    /**
     * Each edit method sends the change for the selected terminal and document. On success it
     * applies the same change to the local view model on the JavaFX thread and refreshes the list;
     * on failure the local object is left untouched.
     */
    public void changeRecipient(DocumentViewModel document, TerminalViewModel terminal) {
        Call<Void> call = GoodManagementApi.getInstance().getGoodManagementApi()
                .changeDocumentRecipient(model.getSelectedTerminal().getId(), document.getId(), terminal.getId());
        call.enqueue(new Callback<>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (!response.isSuccessful()) {
                    model.setExceptionMessage(ResponseMessageHandler.getMessage(response));
                    return;
                }

                Platform.runLater(() -> {
                    document.setRecipient(terminal);
                    refreshDocuments();
                });
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                LogManager.error(t);
                model.setExceptionMessage(t.getMessage());
            }
        });
    }

    /**
     * Same flow as changeRecipient, for the sender.
     */
    public void changeSender(DocumentViewModel document, TerminalViewModel terminal) {
        Call<Void> call = GoodManagementApi.getInstance().getGoodManagementApi()
                .changeDocumentSender(model.getSelectedTerminal().getId(), document.getId(), terminal.getId());
        call.enqueue(new Callback<>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (!response.isSuccessful()) {
                    model.setExceptionMessage(ResponseMessageHandler.getMessage(response));
                    return;
                }

                Platform.runLater(() -> {
                    document.setSender(terminal);
                    refreshDocuments();
                });
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                LogManager.error(t);
                model.setExceptionMessage(t.getMessage());
            }
        });
    }

    /**
     * Same flow; the local topic is set to exactly the string that was sent to the server.
     */
    public void changeTopic(DocumentViewModel document, String topic) {
        Call<Void> call = GoodManagementApi.getInstance().getGoodManagementApi()
                .changeDocumentTopic(model.getSelectedTerminal().getId(), document.getId(), topic);
        call.enqueue(new Callback<>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (!response.isSuccessful()) {
                    model.setExceptionMessage(ResponseMessageHandler.getMessage(response));
                    return;
                }

                Platform.runLater(() -> {
                    document.setTopic(topic);
                    refreshDocuments();
                });
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                LogManager.error(t);
                model.setExceptionMessage(t.getMessage());
            }
        });
    }

    /**
     * Forces the document into the archive on the server and marks the local copy Archival; the
     * document stays in the current list until the next search.
     */
    public void archive(DocumentViewModel document) {
        Call<Void> call = GoodManagementApi.getInstance().getGoodManagementApi()
                .forceArchiveDocument(model.getSelectedTerminal().getId(), document.getId());
        call.enqueue(new Callback<>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (!response.isSuccessful()) {
                    model.setExceptionMessage(ResponseMessageHandler.getMessage(response));
                    return;
                }

                Platform.runLater(() -> {
                    document.setStatus(Status.Archival);
                    refreshDocuments();
                });
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                LogManager.error(t);
                model.setExceptionMessage(t.getMessage());
            }
        });
    }

    /**
     * Replaces the list with an empty one and then restores the same list, so observers of the
     * property see a new value and re-read items whose fields were edited in place.
     */
    private void refreshDocuments() {
        var documents = model.getDocuments();
        model.documentsProperty().setValue(FXCollections.observableArrayList());
        model.documentsProperty().setValue(documents);
    }

    /**
     * Only loads the terminal choices; documents appear after the first search.
     */
    public void initialize() {
        getAvailableTerminals();
    }
}

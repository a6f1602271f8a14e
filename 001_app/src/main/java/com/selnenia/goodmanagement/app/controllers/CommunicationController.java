/*
 * Connects the communication window's CommunicationModel to the REST services. Each public method
 * reads the selected terminal (and sometimes the selected organization) from the model and
 * enqueues an asynchronous Retrofit call. On success it maps the returned DTOs into view models,
 * through mappers taken from MapperFactory, and writes them into the model or into the control
 * that raised the event. Failures follow one pattern: an unsuccessful HTTP reply puts the
 * ResponseMessageHandler text into the model's exception message, and a transport failure is
 * logged, with its message stored the same way. The initialize methods fire the whole set of loads
 * together, so their results may arrive in any order.
 */
package com.selnenia.goodmanagement.app.controllers;

import com.jfoenix.controls.JFXDialog;
import com.selnenia.goodmanagement.api.GoodManagementApi;
import com.selnenia.goodmanagement.api.GoodManagementV3Api;
import com.selnenia.goodmanagement.api.contracts.attachments.AttachmentDtoOld;
import com.selnenia.goodmanagement.api.contracts.attachments.AttachmentUploadDto;
import com.selnenia.goodmanagement.api.dto.communication.ChannelDto;
import com.selnenia.goodmanagement.api.dto.document.DocumentCommunicationDto;
import com.selnenia.goodmanagement.api.dto.document.DocumentFullDto;
import com.selnenia.goodmanagement.api.dto.objective.ObjectiveDetailedDto;
import com.selnenia.goodmanagement.api.dto.terminal.TerminalChildrenDto;
import com.selnenia.goodmanagement.api.dto.terminal.TerminalCodeDto;
import com.selnenia.goodmanagement.api.dto.terminal.TerminalMailingDto;
import com.selnenia.goodmanagement.api.dto.user.UserContactDto;
import com.selnenia.goodmanagement.api.enums.DocumentSection;
import com.selnenia.goodmanagement.api.enums.IntegrationSource;
import com.selnenia.goodmanagement.api.enums.Status;
import com.selnenia.goodmanagement.api.helpers.ResponseMessageHandler;
import com.selnenia.goodmanagement.api.requests.announcement.CreateAnnouncementRequest;
import com.selnenia.goodmanagement.api.requests.communication.SaveChannelRequest;
import com.selnenia.goodmanagement.api.requests.communication.SaveDocumentRequest;
import com.selnenia.goodmanagement.api.requests.communication.SaveOrderRequest;
import com.selnenia.goodmanagement.api.requests.communication.SaveReportRequest;
import com.selnenia.goodmanagement.api.requests.communication.SaveTemplateRequest;
import com.selnenia.goodmanagement.api.requests.document.OnMessageReadRequest;
import com.selnenia.goodmanagement.app.models.CommunicationModel;
import com.selnenia.goodmanagement.app.tools.WindowManager;
import com.selnenia.goodmanagement.app.views.CommunicationView.CommunicationSection;
import com.selnenia.goodmanagement.classes.application.ApplicationTerminal;
import com.selnenia.goodmanagement.classes.mappers.ChannelMapper;
import com.selnenia.goodmanagement.classes.mappers.DocumentMapper;
import com.selnenia.goodmanagement.classes.mappers.ObjectiveMapper;
import com.selnenia.goodmanagement.classes.mappers.TerminalMapper;
import com.selnenia.goodmanagement.classes.mappers.UserMapper;
import com.selnenia.goodmanagement.classes.mapping.AnnouncementMapperOld;
import com.selnenia.goodmanagement.classes.mapping.DocumentMapperOld;
import com.selnenia.goodmanagement.classes.models.AnnouncementViewModel;
import com.selnenia.goodmanagement.classes.models.ChannelViewModel;
import com.selnenia.goodmanagement.classes.models.DocumentViewModel;
import com.selnenia.goodmanagement.classes.models.OrganizationViewModel;
import com.selnenia.goodmanagement.classes.models.TerminalViewModel;
import com.selnenia.goodmanagement.classes.models.organizationalpolicy.DirectiveViewModel;
import com.selnenia.goodmanagement.classes.models.planning.ObjectiveViewModel;
import com.selnenia.goodmanagement.classes.models.staff.UserViewModel;
import com.selnenia.goodmanagement.classes.tools.LogManager;
import com.selnenia.goodmanagement.classes.tools.MapperFactory;
import com.selnenia.goodmanagement.controls.CommunicationDocumentViewer;
import com.selnenia.goodmanagement.controls.DocumentCreator;
import com.selnenia.goodmanagement.controls.enums.AttachmentItemStatus;
import com.selnenia.goodmanagement.controls.enums.DocumentCreatorType;
import com.selnenia.goodmanagement.controls.events.AttachmentListFileAcknowledgedEvent;
import com.selnenia.goodmanagement.controls.events.AttachmentListFileAddedEvent;
import com.selnenia.goodmanagement.controls.events.AttachmentListFileDownloadedEvent;
import com.selnenia.goodmanagement.controls.events.CommunicationDocumentViewerCloseEvent;
import com.selnenia.goodmanagement.controls.events.CommunicationDocumentViewerConfirmInfoEvent;
import com.selnenia.goodmanagement.controls.events.CommunicationDocumentViewerDirectiveOpenEvent;
import com.selnenia.goodmanagement.controls.events.CommunicationDocumentViewerDirectiveReadEvent;
import com.selnenia.goodmanagement.controls.events.CommunicationDocumentViewerPostponeEvent;
import com.selnenia.goodmanagement.controls.events.CommunicationDocumentViewerReportCreateEvent;
import com.selnenia.goodmanagement.controls.events.CommunicationDocumentViewerResponseEvent;
import com.selnenia.goodmanagement.controls.events.DocumentCreatorChannelArchivedEvent;
import com.selnenia.goodmanagement.controls.events.DocumentCreatorDraftSaveEvent;
import com.selnenia.goodmanagement.controls.events.DocumentCreatorMessageSentEvent;
import com.selnenia.goodmanagement.controls.events.DocumentListDeleteDocumentEvent;
import com.selnenia.goodmanagement.controls.events.DocumentListPostponeDocumentEvent;
import com.selnenia.goodmanagement.controls.utils.AttachmentManager;

import java.util.Comparator;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.stage.Stage;

import okhttp3.ResponseBody;

import org.jetbrains.annotations.NotNull;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Holds no state of its own beyond the shared model and the mapper references, so every result of
 * a request becomes visible only through the model or through the control passed in with an event.
 */
public class CommunicationController {
    /**
     * Shared with the view. Requests read the selected terminal's id from it, and callbacks write
     * lists, the current section, the open document and error text into it.
     */
    private final CommunicationModel model;
    /**
     * Each mapper is fetched once per controller from the MapperFactory singleton and cast to its
     * class, because getMapper is given the class token. The mappers turn lists of DTOs into
     * ObservableLists of view models, or one DTO into one view model.
     */
    private final ChannelMapper channelMapper = (ChannelMapper) MapperFactory.getInstance().getMapper(ChannelMapper.class);
    private final UserMapper userMapper = (UserMapper) MapperFactory.getInstance().getMapper(UserMapper.class);
    private final TerminalMapper terminalMapper = (TerminalMapper) MapperFactory.getInstance().getMapper(TerminalMapper.class);
    private final ObjectiveMapper objectiveMapper = (ObjectiveMapper) MapperFactory.getInstance().getMapper(ObjectiveMapper.class);
    private final DocumentMapper documentMapper = (DocumentMapper) MapperFactory.getInstance().getMapper(DocumentMapper.class);

    /**
     * The controller keeps the same model for its whole life. The field is final, and the view is
     * expected to observe that same instance.
     */
    public CommunicationController(CommunicationModel model)
    {
        this.model = model;
    }

    public void updateSelectedSection(CommunicationSection section)
    {
        model.setSection(section);
    }

    public void updateSelectedTerminal(ApplicationTerminal selectedTerminal)
    {
        model.setSelectedTerminal(selectedTerminal);
    }

    /**
     * FXCollections.observableArrayList copies the given elements into a new list, so later
     * changes to the caller's list do not reach the model.
     */
    public void updateOrganizations(List<OrganizationViewModel> value)
    {
        model.setOrganizations(FXCollections.observableArrayList(value));
    }

    /**
     * Loads the selected terminal's recent contacts, passing the terminal id for both parameters
     * of getRecentContacts. With no selected terminal it sends nothing, and the previous contacts
     * stay in the model.
     */
    public void getContacts()
    {
        if (model.getSelectedTerminal() == null) {
            return;
        }

        var call = GoodManagementApi
                .getInstance()
                .getGoodManagementApi()
                .getRecentContacts(model.getSelectedTerminal().getId(), model.getSelectedTerminal().getId());

        call.enqueue(new Callback<>() {
            @Override
            public void onResponse(Call<List<UserContactDto>> call, Response<List<UserContactDto>> response)
            {
                // A non-2xx reply changes nothing but the exception message, so the list loaded
                // before stays visible. Every callback in this class starts with the same check.
                if (!response.isSuccessful()) {
                    model.setExceptionMessage(ResponseMessageHandler.getMessage(response));
                    return;
                }

                // The whole body is mapped into one new observable list, which replaces the
                // model's contacts as a whole rather than merging with them.
                ObservableList<UserViewModel> staff = userMapper.fromUserContactDtoToModel(response.body());
                model.setContacts(staff);
            }

            @Override
            public void onFailure(Call<List<UserContactDto>> call, Throwable t)
            {
                // onFailure is reached for network and conversion errors, not for HTTP error
                // codes. The throwable is logged in full, and only its message text reaches the
                // model for display.
                LogManager.error(t);

                model.setExceptionMessage(t.getMessage());
            }
        });
    }

    /**
     * Loads the channels visible to the selected terminal. It returns without a request when no
     * terminal is selected.
     */
    public void getChannels()
    {
        if (model.getSelectedTerminal() == null) {
            return;
        }

        var call = GoodManagementApi
                .getInstance()
                .getGoodManagementApi()
                .getChannels(model.getSelectedTerminal().getId());

        call.enqueue(new Callback<>() {
            @Override
            public void onResponse(Call<List<ChannelDto>> call, Response<List<ChannelDto>> response)
            {
                if (!response.isSuccessful()) {
                    model.setExceptionMessage(ResponseMessageHandler.getMessage(response));
                    return;
                }

                // The mapped list replaces the model's channels. Because it is a new list,
                // saveChannel later either appends to it or, when it is empty, replaces it again.
                ObservableList<ChannelViewModel> channels = channelMapper.fromChannelDtoToModel(response.body());
                model.setChannels(channels);
            }

            @Override
            public void onFailure(Call<List<ChannelDto>> call, Throwable t)
            {
                LogManager.error(t);

                model.setExceptionMessage(t.getMessage());
            }
        });
    }

    /**
     * Loads the terminals that can be picked for channel codes, for the selected terminal within
     * the selected organization. It reads both from the model with no guard, so both must be set
     * before it is called.
     */
    public void getChannelTerminals()
    {
        var call = GoodManagementApi
                .getInstance()
                .getGoodManagementApi()
                .getTerminalsAvailableForCodes(model.getSelectedTerminal().getId(), model.getSelectedOrganization().getId());

        call.enqueue(new Callback<List<TerminalCodeDto>>() {
            @Override
            public void onResponse(Call<List<TerminalCodeDto>> call, Response<List<TerminalCodeDto>> response)
            {
                if (!response.isSuccessful()) {
                    model.setExceptionMessage(ResponseMessageHandler.getMessage(response));
                    return;
                }

                // Both the mapping and the model update run inside runLater on the JavaFX thread.
                // The callbacks here are not assumed to run on that thread.
                javafx.application.Platform.runLater(() -> {
                    ObservableList<TerminalViewModel> terminals = terminalMapper.fromTerminalCodeDtoToModel(response.body());
                    model.setChannelTerminals(terminals);
                });
            }

            @Override
            public void onFailure(Call<List<TerminalCodeDto>> call, Throwable t)
            {
                LogManager.error(t);

                model.setExceptionMessage(t.getMessage());
            }
        });
    }

    /**
     * Creates or updates a channel under the selected organization. The organization id is written
     * into the caller's request before sending, replacing any value the request held.
     */
    public void saveChannel(SaveChannelRequest request, JFXDialog dialog)
    {
        request.setOrganizationId(model.getSelectedOrganization().getId());

        var call = GoodManagementApi
                .getInstance()
                .getGoodManagementApi()
                .saveChannel(model.getSelectedTerminal().getId(), request);

        call.enqueue(new Callback<>() {
            @Override
            public void onResponse(Call<ChannelDto> call, Response<ChannelDto> response)
            {
                if (!response.isSuccessful()) {
                    model.setExceptionMessage(ResponseMessageHandler.getMessage(response));
                    return;
                }

                // Mapping happens in the callback, and only the list change and the dialog close
                // are moved onto the JavaFX thread.
                ChannelViewModel channel = channelMapper.toModel(response.body());
                javafx.application.Platform.runLater(() -> {
                    // Add new channel to list
                    if (request.getId() == null) {
                        // Only a request without an id counts as a new channel. A non-empty list
                        // gets the channel appended in place, so observers see one added item. An
                        // empty list is replaced by a new one-element list. For an edit (id set)
                        // the list stays as it is and only the dialog closes.
                        if (model.getChannels().size() > 0) {
                            model.getChannels().add(channel);
                        }
                        else {
                            model.setChannels(FXCollections.observableArrayList(channel));
                        }
                    }

                    // The dialog closes only on success. On an error reply or a transport failure
                    // it stays open with the user's input still in it.
                    dialog.close();
                });
            }

            @Override
            public void onFailure(Call<ChannelDto> call, Throwable t)
            {
                LogManager.error(t);

                model.setExceptionMessage(t.getMessage());
            }
        });
    }

    /**
     * Toggles the channel's state by its current flag: an archived channel is unarchived, and any
     * other channel is archived. An event without a channel is ignored.
     */
    public void changeChannelStatus(DocumentCreatorChannelArchivedEvent event)
    {
        // Validate input
        if (event.getChannel() == null) {
            return;
        }

        if (event.getChannel().isArchived()) {
            unarchiveChannel(event);
        }
        else {
            archiveChannel(event);
        }
    }

    /**
     * Archives the event's channel for the selected terminal. The local flag changes only after
     * the server confirms, so a failed request leaves the channel shown as active.
     */
    public void archiveChannel(DocumentCreatorChannelArchivedEvent event)
    {
        var call = GoodManagementApi
                .getInstance()
                .getGoodManagementApi()
                .archiveChannel(model.getSelectedTerminal().getId(), event.getChannel().getId());

        call.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response)
            {
                if (!response.isSuccessful()) {
                    model.setExceptionMessage(ResponseMessageHandler.getMessage(response));
                    return;
                }

                javafx.application.Platform.runLater(() -> {
                    // The flag is set on the same ChannelViewModel the event carries, so every
                    // list holding that instance sees the new state. Then the control that raised
                    // the event rebuilds its channel lists from it.
                    event.getChannel().setArchived(true);
                    event.getSender().updateChannels();
                });
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t)
            {
                LogManager.error(t);

                model.setExceptionMessage(t.getMessage());
            }
        });
    }

    /**
     * The mirror of archiveChannel. It clears the flag only after the server confirms, then has
     * the sending control rebuild its channel lists.
     */
    public void unarchiveChannel(DocumentCreatorChannelArchivedEvent event)
    {
        var call = GoodManagementApi
                .getInstance()
                .getGoodManagementApi()
                .unarchiveChannel(model.getSelectedTerminal().getId(), event.getChannel().getId());

        call.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response)
            {
                if (!response.isSuccessful()) {
                    model.setExceptionMessage(ResponseMessageHandler.getMessage(response));
                    return;
                }

                javafx.application.Platform.runLater(() -> {
                    event.getChannel().setArchived(false);
                    event.getSender().updateChannels();
                });
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t)
            {
                LogManager.error(t);

                model.setExceptionMessage(t.getMessage());
            }
        });
    }

    /** then, if given, runs on the JavaFX thread once the loaded tasks are in the model. */
    public void getObjectives(Runnable then)
    {
        // With no selected terminal it returns before any request, so then is never run. A caller
        // waiting on then, such as openReportCreation, gets no objective selected in that case.
        // then is also not run on an error reply or a failure.
        if (model.getSelectedTerminal() == null) {
            return;
        }

        var call = GoodManagementApi
                .getInstance()
                .getGoodManagementApi()
                .getActiveProgramsAndTasksForPerformer(model.getSelectedTerminal().getId());

        call.enqueue(new Callback<List<ObjectiveDetailedDto>>() {
            @Override
            public void onResponse(Call<List<ObjectiveDetailedDto>> call, Response<List<ObjectiveDetailedDto>> response)
            {
                if (!response.isSuccessful()) {
                    model.setExceptionMessage(ResponseMessageHandler.getMessage(response));
                    return;
                }

                ObservableList<ObjectiveViewModel> objectives = objectiveMapper.fromObjectiveDetailedDtoToModel(response.body());
                // then is posted after setObjectives. JavaFX runs posted runnables in the order
                // they were posted, so then runs after any update the model itself posts to the
                // JavaFX thread for these objectives.
                model.setObjectives(objectives);
                if (then != null) Platform.runLater(then);
            }

            @Override
            public void onFailure(Call<List<ObjectiveDetailedDto>> call, Throwable t)
            {
                LogManager.error(t);

                model.setExceptionMessage(t.getMessage());
            }
        });
    }

    /**
     * Loads the first 50 documents of one user, page 1, for the selected terminal, and replaces
     * the documents list with them. The page counter that loadMoreDocuments uses is not changed
     * here.
     */
    public void getUserDocuments(UserViewModel user)
    {
        var call = GoodManagementApi
                .getInstance()
                .getGoodManagementApi()
                .getUserSpecificDocuments(model.getSelectedTerminal().getId(), user.getId(), 1, 50);

        call.enqueue(new Callback<List<DocumentCommunicationDto>>() {
            @Override
            public void onResponse(Call<List<DocumentCommunicationDto>> call, Response<List<DocumentCommunicationDto>> response)
            {
                if (!response.isSuccessful()) {
                    model.setExceptionMessage(ResponseMessageHandler.getMessage(response));
                    return;
                }

                ObservableList<DocumentViewModel> documents = documentMapper.fromDocumentCommunicationDtoToModel(response.body());
                model.setDocuments(documents);
            }

            @Override
            public void onFailure(Call<List<DocumentCommunicationDto>> call, Throwable t)
            {
                LogManager.error(t);

                model.setExceptionMessage(t.getMessage());
            }
        });
    }

    /**
     * Reloads the model's current section from its first page into the documents list. With no
     * selected terminal it does nothing.
     */
    public void getDocuments()
    {
        if (model.getSelectedTerminal() == null) {
            return;
        }

        // Translates the view's section into the server's DocumentSection. A section without a
        // case here, such as CREATION or SEARCH, leaves it null, and the method returns without a
        // request.
        DocumentSection section = null;
        switch (model.getSection()) {
            case INBOX:
                section = DocumentSection.Inbox;
                break;
            case INFO:
                section = DocumentSection.Info;
                break;
            case OUTGOING:
                section = DocumentSection.Outgoing;
                break;
            case POSTPONED:
                section = DocumentSection.Postponed;
                break;
            case DRAFTS:
                section = DocumentSection.Draft;
                break;
            case TEMPLATES:
                section = DocumentSection.Templates;
                break;
            case ARCHIVE:
                section = DocumentSection.Archived;
                break;
            case INBOX_DIRECTIVES:
                section = DocumentSection.Policy;
                break;
        }

        if (section == null) {
            return;
        }

        // The page counter is reset before the request is sent. A loadMoreDocuments call made
        // while page 1 is still loading therefore already asks for page 2.
        model.setPage(1);

        // Pages are 50 items each. loadMoreDocuments counts its pages in the same unit, so page 2
        // there means items 51 to 100 of the section.
        var call = GoodManagementApi
                .getInstance()
                .getGoodManagementApi()
                .getSectionDocument(model.getSelectedTerminal().getId(), section, 1, 50);

        call.enqueue(new Callback<List<DocumentCommunicationDto>>() {
            @Override
            public void onResponse(Call<List<DocumentCommunicationDto>> call, Response<List<DocumentCommunicationDto>> response)
            {
                if (!response.isSuccessful()) {
                    model.setExceptionMessage(ResponseMessageHandler.getMessage(response));
                    return;
                }

                ObservableList<DocumentViewModel> documents = documentMapper.fromDocumentCommunicationDtoToModel(response.body());
                // Every section, DRAFTS included, lands in the documents list here. getDrafts and
                // loadMoreDocuments keep drafts in the separate drafts list.
                model.setDocuments(documents);
            }

            @Override
            public void onFailure(Call<List<DocumentCommunicationDto>> call, Throwable t)
            {
                LogManager.error(t);

                model.setExceptionMessage(t.getMessage());
            }
        });
    }

    /**
     * Appends the next page of the current section to what is already shown. Its switch has no
     * INBOX_DIRECTIVES case, so for that section it returns without loading.
     */
    public void loadMoreDocuments()
    {
        if (model.getSelectedTerminal() == null) {
            return;
        }

        DocumentSection section = null;
        switch (model.getSection()) {
            case INBOX:
                section = DocumentSection.Inbox;
                break;
            case INFO:
                section = DocumentSection.Info;
                break;
            case OUTGOING:
                section = DocumentSection.Outgoing;
                break;
            case POSTPONED:
                section = DocumentSection.Postponed;
                break;
            case DRAFTS:
                section = DocumentSection.Draft;
                break;
            case TEMPLATES:
                section = DocumentSection.Templates;
                break;
            case ARCHIVE:
                section = DocumentSection.Archived;
                break;
        }

        if (section == null) {
            return;
        }

        // The page to fetch is derived from the model. After getDocuments set page 1, this call
        // asks for page 2. The counter itself advances only in the callback, and only when new
        // items arrived.
        int page = model.getPage() + 1;
        var call = GoodManagementApi
                .getInstance()
                .getGoodManagementApi()
                .getSectionDocument(model.getSelectedTerminal().getId(), section, page, 50);
        // Save temp value to use that in callback
        DocumentSection finalSection = section;

        call.enqueue(new Callback<List<DocumentCommunicationDto>>() {
            @Override
            public void onResponse(Call<List<DocumentCommunicationDto>> call, Response<List<DocumentCommunicationDto>> response)
            {
                if (!response.isSuccessful()) {
                    model.setExceptionMessage(ResponseMessageHandler.getMessage(response));
                    return;
                }

                ObservableList<DocumentViewModel> documents = documentMapper.fromDocumentCommunicationDtoToModel(response.body());
                // Drafts are merged into the drafts list and every other section into the
                // documents list, matching where getDrafts and getDocuments keep them.
                if (finalSection != DocumentSection.Draft) {
                    // The ids already shown are collected so that items the server repeats are
                    // dropped, for example when new documents shifted the page boundaries.
                    // ids.contains scans a list, so 100 shown and 50 fetched take up to 5000
                    // comparisons.
                    List<Integer> ids = model.getDocuments().stream().map(DocumentViewModel::getId).collect(Collectors.toList());
                    List<DocumentViewModel> newDocuments = documents.stream().filter(x -> !ids.contains(x.getId())).collect(Collectors.toList());

                    // When the page was empty or every item was already shown, the method stops
                    // here without advancing the counter. The next call therefore asks for the
                    // same page again.
                    if (newDocuments.size() == 0) {
                        return;
                    }

                    // The existing items are put in front of the new ones, so the order is the old
                    // list followed by the new page. A fresh observable list is set instead of
                    // changing the old one.
                    newDocuments.addAll(0, model.getDocuments());
                    model.setDocuments(FXCollections.observableArrayList(newDocuments));
                }
                else {
                    List<Integer> ids = model.getDrafts().stream().map(DocumentViewModel::getId).collect(Collectors.toList());
                    List<DocumentViewModel> newDocuments = documents.stream().filter(x -> !ids.contains(x.getId())).collect(Collectors.toList());

                    if (newDocuments.size() == 0) {
                        return;
                    }

                    newDocuments.addAll(0, model.getDrafts());
                    model.setDrafts(FXCollections.observableArrayList(newDocuments));
                }

                // The counter is incremented from the model's value at callback time, not from the
                // page that was requested. Two overlapping calls that both bring new items
                // therefore move it by two.
                model.setPage(model.getPage() + 1);
            }

            @Override
            public void onFailure(Call<List<DocumentCommunicationDto>> call, Throwable t)
            {
                LogManager.error(t);

                model.setExceptionMessage(t.getMessage());
            }
        });
    }

    /**
     * Always fetches page 1 of the drafts into the drafts list, whatever the current section is.
     * The page counter is left unchanged.
     */
    public void getDrafts()
    {
        if (model.getSelectedTerminal() == null) {
            return;
        }

        var call = GoodManagementApi
                .getInstance()
                .getGoodManagementApi()
                .getSectionDocument(model.getSelectedTerminal().getId(), DocumentSection.Draft, 1, 50);

        call.enqueue(new Callback<List<DocumentCommunicationDto>>() {
            @Override
            public void onResponse(Call<List<DocumentCommunicationDto>> call, Response<List<DocumentCommunicationDto>> response)
            {
                if (!response.isSuccessful()) {
                    model.setExceptionMessage(ResponseMessageHandler.getMessage(response));
                    return;
                }

                ObservableList<DocumentViewModel> documents = documentMapper.fromDocumentCommunicationDtoToModel(response.body());
                model.setDrafts(documents);
            }

            @Override
            public void onFailure(Call<List<DocumentCommunicationDto>> call, Throwable t)
            {
                LogManager.error(t);

                model.setExceptionMessage(t.getMessage());
            }
        });
    }

    /**
     * Like getDocuments() but for a section chosen by the caller. It does not store that section
     * in the model, does not reset the page counter, and has no INBOX_DIRECTIVES case.
     */
    public void getDocuments(CommunicationSection mailSection)
    {
        if (model.getSelectedTerminal() == null) {
            return;
        }

        DocumentSection section = null;
        switch (mailSection) {
            case INBOX:
                section = DocumentSection.Inbox;
                break;
            case INFO:
                section = DocumentSection.Info;
                break;
            case OUTGOING:
                section = DocumentSection.Outgoing;
                break;
            case POSTPONED:
                section = DocumentSection.Postponed;
                break;
            case DRAFTS:
                section = DocumentSection.Draft;
                break;
            case TEMPLATES:
                section = DocumentSection.Templates;
                break;
            case ARCHIVE:
                section = DocumentSection.Archived;
                break;
        }

        if (section == null) {
            return;
        }

        var call = GoodManagementApi
                .getInstance()
                .getGoodManagementApi()
                .getSectionDocument(model.getSelectedTerminal().getId(), section, 1, 50);

        call.enqueue(new Callback<List<DocumentCommunicationDto>>() {
            @Override
            public void onResponse(Call<List<DocumentCommunicationDto>> call, Response<List<DocumentCommunicationDto>> response)
            {
                if (!response.isSuccessful()) {
                    model.setExceptionMessage(ResponseMessageHandler.getMessage(response));
                    return;
                }

                ObservableList<DocumentViewModel> documents = documentMapper.fromDocumentCommunicationDtoToModel(response.body());
                model.setDocuments(documents);
            }

            @Override
            public void onFailure(Call<List<DocumentCommunicationDto>> call, Throwable t)
            {
                LogManager.error(t);

                model.setExceptionMessage(t.getMessage());
            }
        });
    }

    /**
     * Fills in the details of a document that is already in a list. It sends nothing when no
     * terminal is selected or the document is null.
     */
    public void getDocument(DocumentViewModel document)
    {
        if (model.getSelectedTerminal() == null || document == null) {
            return;
        }

        var call = GoodManagementApi
                .getInstance()
                .getGoodManagementApi()
                .getDocument(model.getSelectedTerminal().getId(), document.getId());

        call.enqueue(new Callback<DocumentFullDto>() {
            @Override
            public void onResponse(Call<DocumentFullDto> call, Response<DocumentFullDto> response)
            {
                if (!response.isSuccessful()) {
                    model.setExceptionMessage(ResponseMessageHandler.getMessage(response));
                    return;
                }

                // The full DTO is mapped to a temporary view model, and only messages, directive,
                // objective, attachments and observers are copied onto the existing instance. Its
                // other fields keep the values from the list DTO, and views bound to it update in
                // place.
                DocumentViewModel details = documentMapper.toModel(response.body());
                // The copies run on the JavaFX thread because the instance may already be bound to
                // visible controls.
                javafx.application.Platform.runLater(() -> {
                    document.setMessages(details.getMessages());
                    document.setDirective(details.getDirective());
                    document.setObjective(details.getObjective());
                    document.setAttachments(details.getAttachments());
                    document.setObservers(details.getObservers());
                });
            }

            @Override
            public void onFailure(Call<DocumentFullDto> call, Throwable t)
            {
                LogManager.error(t);

                model.setExceptionMessage(t.getMessage());
            }
        });
    }

    /**
     * Same detail loading as getDocument, but it then hands the filled instance to the given
     * viewer.
     */
    public void getDocument(DocumentViewModel document, CommunicationDocumentViewer viewer)
    {
        if (model.getSelectedTerminal() == null || document == null) {
            return;
        }

        var call = GoodManagementApi
                .getInstance()
                .getGoodManagementApi()
                .getDocument(model.getSelectedTerminal().getId(), document.getId());

        call.enqueue(new Callback<DocumentFullDto>() {
            @Override
            public void onResponse(Call<DocumentFullDto> call, Response<DocumentFullDto> response)
            {
                if (!response.isSuccessful()) {
                    model.setExceptionMessage(ResponseMessageHandler.getMessage(response));
                    return;
                }

                DocumentViewModel details = documentMapper.toModel(response.body());
                javafx.application.Platform.runLater(() -> {
                    document.setMessages(details.getMessages());
                    document.setDirective(details.getDirective());
                    document.setObjective(details.getObjective());
                    document.setAttachments(details.getAttachments());
                    document.setObservers(details.getObservers());
                    // setValue comes after the copies, so the viewer receives the document with
                    // its messages and attachments already set.
                    viewer.setValue(document);
                });
            }

            @Override
            public void onFailure(Call<DocumentFullDto> call, Throwable t)
            {
                LogManager.error(t);

                model.setExceptionMessage(t.getMessage());
            }
        });
    }

    /**
     * Opens a document from elsewhere in the application. It switches the model to the given
     * terminal, fetches the document under it, then shows the communication stage or brings it to
     * the front.
     */
    public void openDocument(final Stage stage, DocumentViewModel document, final Consumer<ApplicationTerminal> show, final ApplicationTerminal selectedTerminal)
    {
        // The null check reads the terminal selected before the switch. A model with no selected
        // terminal therefore returns here even when selectedTerminal is given.
        if (model.getSelectedTerminal() == null || document == null) {
            return;
        }

        // The request below reads the terminal just set, so the document is fetched with
        // selectedTerminal's id, not the previous one.
        model.selectedTerminalProperty().setValue(selectedTerminal);

        var call = GoodManagementApi
                .getInstance()
                .getGoodManagementApi()
                .getDocument(model.getSelectedTerminal().getId(), document.getId());

        call.enqueue(new Callback<DocumentFullDto>() {
            @Override
            public void onResponse(Call<DocumentFullDto> call, Response<DocumentFullDto> response)
            {
                if (!response.isSuccessful()) {
                    model.setExceptionMessage(ResponseMessageHandler.getMessage(response));
                    return;
                }

                // Unlike getDocument, no list instance is updated. A new view model is built from
                // the full DTO and becomes the model's open document.
                DocumentViewModel receivedDocument = documentMapper.toModel(response.body());
                javafx.application.Platform.runLater(() -> {
                    model.documentProperty().setValue(receivedDocument);

                    // Show communication stage
                    if (!stage.isShowing()) {
                        // show is the caller's way of opening the stage for that terminal. It runs
                        // only when the stage is hidden; a visible stage is just raised.
                        show.accept(selectedTerminal);
                    }
                    else {
                        stage.toFront();
                    }
                });
            }

            @Override
            public void onFailure(Call<DocumentFullDto> call, Throwable t)
            {
                LogManager.error(t);

                model.setExceptionMessage(t.getMessage());
            }
        });
    }

    /**
     * Fetches a template's full content into the clicked list item and opens it in the creator as
     * a dialog. It does nothing without a selected terminal or a document.
     */
    public void loadTemplate(DocumentViewModel document, DocumentCreator creator)
    {
        if (model.getSelectedTerminal() == null || document == null) {
            return;
        }

        var call = GoodManagementApi
                .getInstance()
                .getGoodManagementApi()
                .getDocument(model.getSelectedTerminal().getId(), document.getId());

        call.enqueue(new Callback<DocumentFullDto>() {
            @Override
            public void onResponse(Call<DocumentFullDto> call, Response<DocumentFullDto> response)
            {
                if (!response.isSuccessful()) {
                    model.setExceptionMessage(ResponseMessageHandler.getMessage(response));
                    return;
                }

                DocumentViewModel details = documentMapper.toModel(response.body());
                javafx.application.Platform.runLater(() -> {
                    // The editor text is the first message's text when the template has messages,
                    // otherwise the document's own message field. A template with messages m1 and
                    // m2 opens with m1's text.
                    document.setMessage(details.getMessages().isEmpty() ? details.getMessage() : details.getMessages().get(0).getText());
                    document.setObservers(details.getObservers());
                    document.setMessages(details.getMessages());

                    // The type is set before openTemplate, so the creator is already in dialog
                    // mode when it receives the document. A template always opens as a dialog
                    // here, whatever its stored type.
                    creator.setType(DocumentCreatorType.Dialog);
                    creator.openTemplate(document);

                    // Switching the section comes last, so the creation view appears only after
                    // the creator holds the template.
                    model.setSection(CommunicationSection.CREATION);
                });
            }

            @Override
            public void onFailure(Call<DocumentFullDto> call, Throwable t)
            {
                LogManager.error(t);

                model.setExceptionMessage(t.getMessage());
            }
        });
    }

    /**
     * Same flow as loadTemplate for drafts. It also restores priority, attachments and objective,
     * and picks the creator type from the draft's own type.
     */
    public void loadDraft(DocumentViewModel document, DocumentCreator creator)
    {
        if (model.getSelectedTerminal() == null || document == null) {
            return;
        }

        var call = GoodManagementApi
                .getInstance()
                .getGoodManagementApi()
                .getDocument(model.getSelectedTerminal().getId(), document.getId());

        call.enqueue(new Callback<DocumentFullDto>() {
            @Override
            public void onResponse(Call<DocumentFullDto> call, Response<DocumentFullDto> response)
            {
                if (!response.isSuccessful()) {
                    model.setExceptionMessage(ResponseMessageHandler.getMessage(response));
                    return;
                }

                DocumentViewModel details = documentMapper.toModel(response.body());
                javafx.application.Platform.runLater(() -> {
                    document.setPriority(details.getPriority());
                    document.setMessage(details.getMessages().isEmpty() ? details.getMessage() : details.getMessages().get(0).getText());
                    document.setAttachments(details.getAttachments());
                    document.setObservers(details.getObservers());
                    document.setMessages(details.getMessages());
                    document.setObjective(details.getObjective());

                    // Only Dialog, Report and Order have a case. For any other type the creator
                    // keeps the type it had before openDraft.
                    switch (details.getType()) {
                        case Dialog:
                            creator.setType(DocumentCreatorType.Dialog);
                            break;
                        case Report:
                            creator.setType(DocumentCreatorType.Report);
                            break;
                        case Order:
                            creator.setType(DocumentCreatorType.Order);
                            break;
                    }

                    // openDraft comes after the type is set, so the creator lays out the draft in
                    // the matching mode.
                    creator.openDraft(document);

                    model.setSection(CommunicationSection.CREATION);
                });
            }

            @Override
            public void onFailure(Call<DocumentFullDto> call, Throwable t)
            {
                LogManager.error(t);

                model.setExceptionMessage(t.getMessage());
            }
        });
    }

    /**
     * Deletes the event's item on the server, then removes it from the list control that raised
     * the event. It returns early only for a null event, and it reads the selected terminal
     * without a check.
     */
    public void deleteDocument(DocumentListDeleteDocumentEvent event)
    {
        if (event == null) {
            return;
        }

        var call = GoodManagementApi
                .getInstance()
                .getGoodManagementApi()
                .deleteDocument(model.getSelectedTerminal().getId(), event.getItem().getId());

        call.enqueue(new Callback<>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response)
            {
                if (!response.isSuccessful()) {
                    model.setExceptionMessage(ResponseMessageHandler.getMessage(response));
                    return;
                }

                javafx.application.Platform.runLater(() -> {
                    // remove uses equals on the event's item and takes out the first matching
                    // entry of the sender's items. The removal happens on the JavaFX thread
                    // because those items back a visible list.
                    event.getSender().getItems().remove(event.getItem());
                });
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t)
            {
                LogManager.error(t);

                model.setExceptionMessage(t.getMessage());
            }
        });
    }

    /**
     * Postpones a document picked in a list. On success the item leaves the sender's items, the
     * same way a deleted item does.
     */
    public void postponeDocument(DocumentListPostponeDocumentEvent event)
    {
        if (event == null) {
            return;
        }

        var call = GoodManagementApi
                .getInstance()
                .getGoodManagementApi()
                .postponeDocument(model.getSelectedTerminal().getId(), event.getItem().getId());

        call.enqueue(new Callback<>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response)
            {
                if (!response.isSuccessful()) {
                    model.setExceptionMessage(ResponseMessageHandler.getMessage(response));
                    return;
                }

                javafx.application.Platform.runLater(() -> {
                    event.getSender().getItems().remove(event.getItem());
                });
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t)
            {
                LogManager.error(t);

                model.setExceptionMessage(t.getMessage());
            }
        });
    }

    /**
     * Loads the terminals that allow mailing from the selected terminal, sorted by name, for
     * choosing recipients. It does nothing without a selected terminal.
     */
    public void getAvailableTerminals()
    {
        if (model.getSelectedTerminal() == null) {
            return;
        }

        var call = GoodManagementApi
                .getInstance()
                .getGoodManagementApi()
                .getTerminalsWithMailingAllowed(model.getSelectedTerminal().getId());

        call.enqueue(new Callback<List<TerminalMailingDto>>() {
            @Override
            public void onResponse(Call<List<TerminalMailingDto>> call, Response<List<TerminalMailingDto>> response)
            {
                if (!response.isSuccessful()) {
                    model.setExceptionMessage(ResponseMessageHandler.getMessage(response));
                    return;
                }

                // sorted returns a SortedList view over the mapped list. It is copied into a plain
                // observable list so the model gets its own list in String order, which is
                // case-sensitive: Sales, archive and Depot become Depot, Sales, archive.
                ObservableList<TerminalViewModel> terminals = terminalMapper
                        .fromTerminalMailingDtoToModel(response.body())
                        .sorted(Comparator.comparing(TerminalViewModel::getName));

                model.setTerminals(FXCollections.observableArrayList(terminals));
            }

            @Override
            public void onFailure(Call<List<TerminalMailingDto>> call, Throwable t)
            {
                LogManager.error(t);

                model.setExceptionMessage(t.getMessage());
            }
        });
    }

    /**
     * Uploads in two steps. First it asks the v3 API for an upload link for the file's name, with
     * YandexDisk as the source. Then it passes that link to AttachmentManager, which sends the
     * file. acknowledgeAttachment later uses the attachment id written here.
     */
    public void uploadAttachment(AttachmentListFileAddedEvent event)
    {
        if (event == null) {
            return;
        }

        var call = GoodManagementV3Api
                .getInstance()
                .getApi()
                .getUploadLink(
                        model.getSelectedTerminal().getId(),
                        IntegrationSource.YandexDisk,
                        event.getFile().getName()
                );

        call.enqueue(new Callback<AttachmentUploadDto>() {
            @Override
            public void onResponse(Call<AttachmentUploadDto> call, Response<AttachmentUploadDto> response)
            {
                if (!response.isSuccessful()) {
                    model.setExceptionMessage(ResponseMessageHandler.getMessage(response));
                    return;
                }

                // The server's id and name are written into the list item on the JavaFX thread,
                // while the upload starts at once from the callback. The two can happen in either
                // order.
                javafx.application.Platform.runLater(() -> {
                    // body() can be read inside the lambda after onResponse returns, because
                    // Retrofit has already converted the body into an object held by the Response.
                    AttachmentDtoOld item = response.body().getAttachment();
                    event.getSender().getItem().setId(item.getId());
                    event.getSender().getItem().setName(item.getName());
                });

                String uploadLink = response.body().getUrl();
                AttachmentManager.upload(uploadLink, event);
            }

            @Override
            public void onFailure(Call<AttachmentUploadDto> call, Throwable t)
            {
                LogManager.error(t);

                model.setExceptionMessage(t.getMessage());
            }
        });
    }

    /**
     * Confirms to the v3 API that the item's upload has finished, using the attachment id that
     * uploadAttachment put on the item. The item's status becomes IDLE on success and ERROR on an
     * unsuccessful reply.
     */
    public void acknowledgeAttachment(AttachmentListFileAcknowledgedEvent event)
    {
        var call = GoodManagementV3Api
                .getInstance()
                .getApi()
                .acknowledgeUpload(
                        model.getSelectedTerminal().getId(),
                        event.getSender().getItem().getId()
                );

        call.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response)
            {
                if (!response.isSuccessful()) {
                    model.setExceptionMessage(ResponseMessageHandler.getMessage(response));
                    event.getSender().setStatus(AttachmentItemStatus.ERROR);
                    return;
                }

                event.getSender().setStatus(AttachmentItemStatus.IDLE);
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t)
            {
                LogManager.error(t);

                model.setExceptionMessage(t.getMessage());
            }
        });
    }

    /**
     * Requests the attachment from the v3 API for the item's id. The reply is passed on whole
     * rather than being read here.
     */
    public void downloadAttachment(AttachmentListFileDownloadedEvent event)
    {
        if (event == null) {
            return;
        }

        var call = GoodManagementV3Api
                .getInstance()
                .getApi()
                .getDownloadLink(model.getSelectedTerminal().getId(), event.getSender().getItem().getId());

        call.enqueue(new Callback<>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response)
            {
                if (!response.isSuccessful()) {
                    model.setExceptionMessage(ResponseMessageHandler.getMessage(response));
                    return;
                }

                // Body, status code and headers are handed to AttachmentManager unread. Reading
                // the bytes and finishing the event's download happen there.
                AttachmentManager.download(response.body(), response.code(), response.headers(), event);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t)
            {
                LogManager.error(t);

                model.setExceptionMessage(t.getMessage());
            }
        });
    }

    /**
     * Sends what the creator produced, choosing the request by the event's type. A null event, or
     * a type without a case, sends nothing.
     */
    public void sendDocument(DocumentCreatorMessageSentEvent event)
    {
        if (event == null) {
            return;
        }

        switch (event.getType()) {
            case Dialog:
                sendDialog(event);
                break;
            case Order:
                sendOrder(event);
                break;
            case Report:
                sendReport(event);
                break;
            case Template:
                sendTemplate(event);
                break;
            case Announcement:
                sendAnnouncement(event);
                break;
        }
    }

    /**
     * Sends a dialog. The creator's draft handling is locked for the duration of the request and
     * unlocked on all three outcomes: success, an error reply and a transport failure.
     */
    private void sendDialog(DocumentCreatorMessageSentEvent event)
    {
        event.getSender().setDraftLocked(true);

        SaveDocumentRequest request = DocumentMapperOld.mapToSaveDocumentRequest(event.getDocument());
        // The sender is always the selected terminal, overriding whatever the mapper put in the
        // request.
        request.setSenderId(model.getSelectedTerminal().getId());

        var call = GoodManagementApi
                .getInstance()
                .getGoodManagementApi()
                .sendDialog(model.getSelectedTerminal().getId(), request);

        call.enqueue(new Callback<Integer>() {
            @Override
            public void onResponse(Call<Integer> call, Response<Integer> response)
            {
                if (!response.isSuccessful()) {
                    model.setExceptionMessage(ResponseMessageHandler.getMessage(response));
                    javafx.application.Platform.runLater(() -> event.getSender().setDraftLocked(false));
                    return;
                }

                // On success the view moves to OUTGOING. The unlock is posted to the JavaFX thread
                // after the section change is requested.
                model.setSection(CommunicationSection.OUTGOING);
                javafx.application.Platform.runLater(() -> event.getSender().setDraftLocked(false));
            }

            @Override
            public void onFailure(Call<Integer> call, Throwable t)
            {
                LogManager.error(t);

                model.setExceptionMessage(t.getMessage());
                javafx.application.Platform.runLater(() -> event.getSender().setDraftLocked(false));
            }
        });
    }

    /**
     * The order counterpart of sendDialog, with the same lock held and released on every outcome,
     * and a switch to OUTGOING on success.
     */
    private void sendOrder(DocumentCreatorMessageSentEvent event)
    {
        event.getSender().setDraftLocked(true);

        SaveOrderRequest request = DocumentMapperOld.mapToSaveOrderRequest(event.getDocument());
        request.setSenderId(model.getSelectedTerminal().getId());

        var call = GoodManagementApi
                .getInstance()
                .getGoodManagementApi()
                .sendOrder(model.getSelectedTerminal().getId(), request);

        call.enqueue(new Callback<Integer>() {
            @Override
            public void onResponse(Call<Integer> call, Response<Integer> response)
            {
                if (!response.isSuccessful()) {
                    model.setExceptionMessage(ResponseMessageHandler.getMessage(response));
                    javafx.application.Platform.runLater(() -> event.getSender().setDraftLocked(false));
                    return;
                }

                model.setSection(CommunicationSection.OUTGOING);
                javafx.application.Platform.runLater(() -> event.getSender().setDraftLocked(false));
            }

            @Override
            public void onFailure(Call<Integer> call, Throwable t)
            {
                LogManager.error(t);

                model.setExceptionMessage(t.getMessage());
                javafx.application.Platform.runLater(() -> event.getSender().setDraftLocked(false));
            }
        });
    }

    /**
     * The report counterpart of sendDialog, with the same draft lock, sender override and OUTGOING
     * switch.
     */
    private void sendReport(DocumentCreatorMessageSentEvent event)
    {
        event.getSender().setDraftLocked(true);

        SaveReportRequest request = DocumentMapperOld.mapToSaveReportRequest(event.getDocument());
        request.setSenderId(model.getSelectedTerminal().getId());

        var call = GoodManagementApi
                .getInstance()
                .getGoodManagementApi()
                .sendReport(model.getSelectedTerminal().getId(), request);

        call.enqueue(new Callback<Integer>() {
            @Override
            public void onResponse(Call<Integer> call, Response<Integer> response)
            {
                if (!response.isSuccessful()) {
                    model.setExceptionMessage(ResponseMessageHandler.getMessage(response));
                    javafx.application.Platform.runLater(() -> event.getSender().setDraftLocked(false));
                    return;
                }

                model.setSection(CommunicationSection.OUTGOING);
                javafx.application.Platform.runLater(() -> event.getSender().setDraftLocked(false));
            }

            @Override
            public void onFailure(Call<Integer> call, Throwable t)
            {
                LogManager.error(t);

                model.setExceptionMessage(t.getMessage());
                javafx.application.Platform.runLater(() -> event.getSender().setDraftLocked(false));
            }
        });
    }

    /**
     * Only an AnnouncementViewModel can be sent this way; any other document returns without a
     * request. No draft lock is taken here, unlike for dialogs, orders and reports.
     */
    private void sendAnnouncement(DocumentCreatorMessageSentEvent event)
    {
        if (!(event.getDocument() instanceof AnnouncementViewModel)) {
            return;
        }

        AnnouncementViewModel announcement = (AnnouncementViewModel) event.getDocument();
        CreateAnnouncementRequest request = AnnouncementMapperOld.mapToCreateAnnouncementRequest(announcement);
        // The announcement's creator is always the selected terminal, overriding the value from
        // the mapper.
        request.setCreatorId(model.getSelectedTerminal().getId());

        var call = GoodManagementApi
                .getInstance()
                .getGoodManagementApi()
                .createAnnouncement(model.getSelectedTerminal().getId(), request);

        call.enqueue(new Callback<Integer>() {
            @Override
            public void onResponse(Call<Integer> call, Response<Integer> response)
            {
                if (!response.isSuccessful()) {
                    model.setExceptionMessage(ResponseMessageHandler.getMessage(response));
                    return;
                }

                model.setSection(CommunicationSection.OUTGOING);
            }

            @Override
            public void onFailure(Call<Integer> call, Throwable t)
            {
                LogManager.error(t);

                model.setExceptionMessage(t.getMessage());
            }
        });
    }

    /**
     * Saves the creator's document as a template with the selected terminal as creator. On success
     * the view switches to OUTGOING, as it does after a message is sent.
     */
    private void sendTemplate(DocumentCreatorMessageSentEvent event)
    {
        SaveTemplateRequest request = DocumentMapperOld.mapToSaveTemplateRequest(event.getDocument());
        request.setCreatorId(model.getSelectedTerminal().getId());

        var call = GoodManagementApi
                .getInstance()
                .getGoodManagementApi()
                .saveTemplate(model.getSelectedTerminal().getId(), request);

        call.enqueue(new Callback<Integer>() {
            @Override
            public void onResponse(Call<Integer> call, Response<Integer> response)
            {
                if (!response.isSuccessful()) {
                    model.setExceptionMessage(ResponseMessageHandler.getMessage(response));
                    return;
                }

                model.setSection(CommunicationSection.OUTGOING);
            }

            @Override
            public void onFailure(Call<Integer> call, Throwable t)
            {
                LogManager.error(t);

                model.setExceptionMessage(t.getMessage());
            }
        });
    }

    /**
     * Saves a draft by the creator's type. Only Dialog, Order and Report have drafts; other types
     * and a null event are ignored.
     */
    public void saveDraft(DocumentCreatorDraftSaveEvent event)
    {
        if (event == null) {
            return;
        }

        switch (event.getType()) {
            case Dialog:
                saveDialogDraft(event);
                break;
            case Order:
                saveOrderDraft(event);
                break;
            case Report:
                saveReportDraft(event);
                break;
        }
    }

    /**
     * Saves or updates a dialog draft. The event carries a property with the draft id, which keeps
     * the same draft across repeated saves.
     */
    private void saveDialogDraft(DocumentCreatorDraftSaveEvent event)
    {
        SaveDocumentRequest request = DocumentMapperOld.mapToSaveDocumentRequest(event.getDocument());
        request.setSenderId(model.getSelectedTerminal().getId());

        // A null or zero id means the draft was never saved, so the request goes without an id and
        // the server creates the draft. For example, a first save with id 0 returns 17, and the
        // next save sends id 17 and updates that draft.
        if (event.getId().getValue() != null && event.getId().getValue() != 0) {
            request.setId(event.getId().get());
        }

        var call = GoodManagementApi
                .getInstance()
                .getGoodManagementApi()
                .saveDialog(model.getSelectedTerminal().getId(), request);

        call.enqueue(new Callback<Integer>() {
            @Override
            public void onResponse(Call<Integer> call, Response<Integer> response)
            {
                if (!response.isSuccessful()) {
                    model.setExceptionMessage(ResponseMessageHandler.getMessage(response));
                    return;
                }

                // The returned id is written into the event's property on the JavaFX thread, where
                // the creator that raised the event runs.
                javafx.application.Platform.runLater(() -> {
                    // Update id in a document
                    event.getId().set(response.body());
                });
            }

            @Override
            public void onFailure(Call<Integer> call, Throwable t)
            {
                LogManager.error(t);

                model.setExceptionMessage(t.getMessage());
            }
        });
    }

    /**
     * The report counterpart of saveDialogDraft, with the same rule: a null or zero id creates a
     * draft and a returned id is kept for later saves.
     */
    private void saveReportDraft(DocumentCreatorDraftSaveEvent event)
    {
        SaveReportRequest request = DocumentMapperOld.mapToSaveReportRequest(event.getDocument());
        request.setSenderId(model.getSelectedTerminal().getId());

        if (event.getId().getValue() != null && event.getId().getValue() != 0) {
            request.setId(event.getId().get());
        }

        var call = GoodManagementApi
                .getInstance()
                .getGoodManagementApi()
                .saveReport(model.getSelectedTerminal().getId(), request);

        call.enqueue(new Callback<Integer>() {
            @Override
            public void onResponse(Call<Integer> call, Response<Integer> response)
            {
                if (!response.isSuccessful()) {
                    model.setExceptionMessage(ResponseMessageHandler.getMessage(response));
                    return;
                }

                javafx.application.Platform.runLater(() -> {
                    // Update id in a document
                    event.getId().set(response.body());
                });
            }

            @Override
            public void onFailure(Call<Integer> call, Throwable t)
            {
                LogManager.error(t);

                model.setExceptionMessage(t.getMessage());
            }
        });
    }

    /**
     * The order counterpart of saveDialogDraft, with the same id rule and id write-back.
     */
    private void saveOrderDraft(DocumentCreatorDraftSaveEvent event)
    {
        SaveOrderRequest request = DocumentMapperOld.mapToSaveOrderRequest(event.getDocument());
        request.setSenderId(model.getSelectedTerminal().getId());

        if (event.getId().getValue() != null && event.getId().getValue() != 0) {
            request.setId(event.getId().get());
        }

        var call = GoodManagementApi
                .getInstance()
                .getGoodManagementApi()
                .saveOrder(model.getSelectedTerminal().getId(), request);

        call.enqueue(new Callback<Integer>() {
            @Override
            public void onResponse(Call<Integer> call, Response<Integer> response)
            {
                if (!response.isSuccessful()) {
                    model.setExceptionMessage(ResponseMessageHandler.getMessage(response));
                    return;
                }

                javafx.application.Platform.runLater(() -> {
                    // Update id in a document
                    event.getId().set(response.body());
                });
            }

            @Override
            public void onFailure(Call<Integer> call, Throwable t)
            {
                LogManager.error(t);

                model.setExceptionMessage(t.getMessage());
            }
        });
    }

    /**
     * Closing the viewer means clearing the model's open document. Several viewer actions here end
     * the same way on success. The event's content is not used.
     */
    public void closeDocument(CommunicationDocumentViewerCloseEvent event)
    {
        model.setDocument(null);
    }

    /**
     * Opens the directive of the viewed document in the personal folder window. That window is
     * created for the selected terminal only when WindowManager does not hold one yet.
     */
    public void openDirective(CommunicationDocumentViewerDirectiveOpenEvent event)
    {
        if (event == null) {
            return;
        }

        if (WindowManager.getInstance().getPersonalFolder() == null) {
            WindowManager.getInstance().createPersonalFolder(model.getSelectedTerminal());
        }

        WindowManager.getInstance().getPersonalFolder().showDirective(event.getDocument().getDirective());
    }

    /**
     * Same as the event variant, for a directive the caller already has. A null directive opens
     * nothing.
     */
    public void openDirective(DirectiveViewModel directive)
    {
        if (directive == null) {
            return;
        }

        if (WindowManager.getInstance().getPersonalFolder() == null) {
            WindowManager.getInstance().createPersonalFolder(model.getSelectedTerminal());
        }

        WindowManager.getInstance().getPersonalFolder().showDirective(directive);
    }

    /**
     * Confirms the directive attached to the viewed document as read. On success the viewer closes
     * by clearing the document; on any error it stays open.
     */
    public void readDirective(CommunicationDocumentViewerDirectiveReadEvent event)
    {
        if (event == null) {
            return;
        }

        var call = GoodManagementApi
                .getInstance()
                .getGoodManagementApi()
                .confirmDirectiveRead(
                        model.getSelectedTerminal().getId(),
                        event.getDocument().getDirective().getId()
                );

        call.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(@NotNull Call<Void> call, @NotNull Response<Void> response)
            {
                if (!response.isSuccessful()) {
                    model.setExceptionMessage(ResponseMessageHandler.getMessage(response));
                    return;
                }

                model.setDocument(null);
            }

            @Override
            public void onFailure(@NotNull Call<Void> call, @NotNull Throwable t)
            {
                LogManager.error(t);

                model.setExceptionMessage(t.getMessage());
            }
        });
    }

    /**
     * Sends a reply to the viewed document by its type. Dialogs and reports have handlers; other
     * types, and a null event, send nothing.
     */
    public void respondToDocument(CommunicationDocumentViewerResponseEvent event)
    {
        if (event == null) {
            return;
        }

        switch (event.getDocument().getType()) {
            case Dialog:
                respondToDialog(event);
                break;
            case Report:
                respondToReport(event);
                break;
        }
    }

    private void respondToDialog(CommunicationDocumentViewerResponseEvent event)
    {
        if (event == null) {
            return;
        }

        // The whole viewed document is mapped into the request and sent through the same endpoint
        // that sendDialog uses. On success the viewer closes.
        SaveDocumentRequest request = DocumentMapperOld.mapToSaveDocumentRequest(event.getDocument());

        var call = GoodManagementApi
                .getInstance()
                .getGoodManagementApi()
                .sendDialog(model.getSelectedTerminal().getId(), request);

        call.enqueue(new Callback<Integer>() {
            @Override
            public void onResponse(@NotNull Call<Integer> call, @NotNull Response<Integer> response)
            {
                if (!response.isSuccessful()) {
                    model.setExceptionMessage(ResponseMessageHandler.getMessage(response));
                    return;
                }

                model.setDocument(null);
            }

            @Override
            public void onFailure(@NotNull Call<Integer> call, @NotNull Throwable t)
            {
                LogManager.error(t);

                model.setExceptionMessage(t.getMessage());
            }
        });
    }

    /**
     * The report reply goes through the sendReport endpoint with the viewed document mapped into
     * the request. On success the viewer closes.
     */
    private void respondToReport(CommunicationDocumentViewerResponseEvent event)
    {
        if (event == null) {
            return;
        }

        SaveReportRequest request = DocumentMapperOld.mapToSaveReportRequest(event.getDocument());

        var call = GoodManagementApi
                .getInstance()
                .getGoodManagementApi()
                .sendReport(model.getSelectedTerminal().getId(), request);

        call.enqueue(new Callback<Integer>() {
            @Override
            public void onResponse(@NotNull Call<Integer> call, @NotNull Response<Integer> response)
            {
                if (!response.isSuccessful()) {
                    model.setExceptionMessage(ResponseMessageHandler.getMessage(response));
                    return;
                }

                model.setDocument(null);
            }

            @Override
            public void onFailure(@NotNull Call<Integer> call, @NotNull Throwable t)
            {
                LogManager.error(t);

                model.setExceptionMessage(t.getMessage());
            }
        });
    }

    /**
     * Opens the creator as a report about the viewed document. It switches the view to CREATION
     * and has the document's objective selected once the objectives reload.
     */
    public void openReportCreation(CommunicationDocumentViewerReportCreateEvent event, DocumentCreator creator)
    {
        if (event == null) {
            return;
        }

        // The type is set at once, before the objectives load, so the creator is already in report
        // mode when selectObjective runs.
        creator.setType(DocumentCreatorType.Report);
        // The report is prefilled with the objective of the viewed document, once the tasks are
        // loaded again: an order that arrived after the window opened brings a task not loaded yet.
        // A document without an objective would fail here.
        int objectiveId = event.getDocument().getObjective().getId();
        getObjectives(() -> creator.selectObjective(objectiveId));

        // The document is cleared while the section is still DOCUMENT, so the viewer goes back to
        // its section. The model sets both later on the JavaFX thread, so the creator opens only
        // after that return, and its back (and no empty viewer) leads to the section.
        model.setDocument(null);
        Platform.runLater(() -> model.setSection(CommunicationSection.CREATION));
    }

    /**
     * Postpones the document shown in the viewer. On success its status becomes Postpone and the
     * viewer closes; on an error the document and the viewer stay as they were.
     */
    public void postponeDocument(CommunicationDocumentViewerPostponeEvent event)
    {
        if (event == null) {
            return;
        }

        var call = GoodManagementApi
                .getInstance()
                .getGoodManagementApi()
                .postponeDocument(model.getSelectedTerminal().getId(), event.getDocument().getId());

        call.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(@NotNull Call<Void> call, @NotNull Response<Void> response)
            {
                if (!response.isSuccessful()) {
                    model.setExceptionMessage(ResponseMessageHandler.getMessage(response));
                    return;
                }

                event.getDocument().setStatus(Status.Postpone);
                model.setDocument(null);
            }

            @Override
            public void onFailure(@NotNull Call<Void> call, @NotNull Throwable t)
            {
                LogManager.error(t);

                model.setExceptionMessage(t.getMessage());
            }
        });
    }

    /**
     * Marks an info document as read for the selected terminal. The terminal id goes into both
     * path parameters and into the body, next to the document id.
     */
    public void confirmInfo(CommunicationDocumentViewerConfirmInfoEvent event)
    {
        if (event == null) {
            return;
        }

        OnMessageReadRequest request = new OnMessageReadRequest();
        request.setDocumentId(event.getDocument().getId());
        request.setTerminalId(model.getSelectedTerminal().getId());

        var call = GoodManagementApi
                .getInstance()
                .getGoodManagementApi()
                .onMessageRead(model.getSelectedTerminal().getId(), model.getSelectedTerminal().getId(), request);

        call.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response)
            {
                if (!response.isSuccessful()) {
                    model.setExceptionMessage(ResponseMessageHandler.getMessage(response));
                    return;
                }

                model.setDocument(null);
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t)
            {
                LogManager.error(t);

                model.setExceptionMessage(t.getMessage());
            }
        });
    }

    /**
     * Archives a document on the server, then sets that instance's status to Archival. The
     * instance stays in whatever list holds it, so any display of it follows its status.
     */
    public void archiveDocument(DocumentViewModel document)
    {
        if (document == null) {
            return;
        }

        var call = GoodManagementApi
                .getInstance()
                .getGoodManagementApi()
                .archiveDocument(model.getSelectedTerminal().getId(), document.getId());

        call.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(@NotNull Call<Void> call, @NotNull Response<Void> response)
            {
                if (!response.isSuccessful()) {
                    model.setExceptionMessage(ResponseMessageHandler.getMessage(response));
                    return;
                }

                document.setStatus(Status.Archival);
            }

            @Override
            public void onFailure(@NotNull Call<Void> call, @NotNull Throwable t)
            {
                LogManager.error(t);

                model.setExceptionMessage(t.getMessage());
            }
        });
    }

    /**
     * Searches by topic and text, limited to one terminal when one is given and sent as null
     * otherwise. The view switches to SEARCH and the results are set only on success, so a failed
     * search keeps the current section.
     */
    public void search(String topic, String contains, TerminalViewModel terminal)
    {
        var call = GoodManagementApi
                .getInstance()
                .getGoodManagementApi()
                .communicationSearch(
                        model.getSelectedTerminal().getId(),
                        topic,
                        contains,
                        terminal != null ? terminal.getId() : null
                );

        call.enqueue(new Callback<List<DocumentCommunicationDto>>() {
            @Override
            public void onResponse(@NotNull Call<List<DocumentCommunicationDto>> call, @NotNull Response<List<DocumentCommunicationDto>> response)
            {
                if (!response.isSuccessful()) {
                    model.setExceptionMessage(ResponseMessageHandler.getMessage(response));
                    return;
                }

                model.setSection(CommunicationSection.SEARCH);

                // Results go to the separate search list, so the section lists loaded before are
                // kept for when the user leaves the search.
                ObservableList<DocumentViewModel> documents = documentMapper.fromDocumentCommunicationDtoToModel(response.body());
                model.setSearchDocuments(documents);
            }

            @Override
            public void onFailure(@NotNull Call<List<DocumentCommunicationDto>> call, @NotNull Throwable t)
            {
                LogManager.error(t);

                model.setExceptionMessage(t.getMessage());
            }
        });
    }

    /**
     * Loads the selected terminal and its active children, then drops the selected terminal itself
     * so that only subordinates remain.
     */
    public void getSubordinates()
    {
        var call = GoodManagementApi
                .getInstance()
                .getGoodManagementApi()
                .getTerminalAndActiveChildren(model.getSelectedTerminal().getId(), model.getSelectedTerminal().getId());

        call.enqueue(new Callback<List<TerminalChildrenDto>>() {
            @Override
            public void onResponse(Call<List<TerminalChildrenDto>> call, Response<List<TerminalChildrenDto>> response)
            {
                if (!response.isSuccessful()) {
                    model.setExceptionMessage(ResponseMessageHandler.getMessage(response));
                    return;
                }

                ObservableList<TerminalViewModel> subordinates = terminalMapper.fromTerminalChildrenDtoToModel(response.body());
                // The selected terminal is read when the filter runs, not when the request was
                // sent. With selected id 5 and result ids 5, 8 and 9, the model gets 8 and 9.
                subordinates.removeIf(x -> x.getId() == model.getSelectedTerminal().getId());
                model.setSubordinates(subordinates);
            }

            @Override
            public void onFailure(Call<List<TerminalChildrenDto>> call, Throwable t)
            {
                LogManager.error(t);

                model.setExceptionMessage(t.getMessage());
            }
        });
    }

    /**
     * Fires every initial load at once. Each is a separate asynchronous request, so the results
     * land in any order and a failure in one leaves the others unaffected. Documents come from the
     * model's current section.
     */
    public void initialize()
    {
        getContacts();
        getChannels();
        getChannelTerminals();
        getObjectives(null);
        getDocuments();
        getDrafts();
        getAvailableTerminals();
        getSubordinates();
    }

    /**
     * Fires the same loads as initialize(), but documents come from the given section. The model's
     * section is not changed by this call, and the page counter is not reset.
     */
    public void initialize(CommunicationSection section)
    {
        getContacts();
        getChannels();
        getChannelTerminals();
        getObjectives(null);
        getDocuments(section);
        getDrafts();
        getAvailableTerminals();
        getSubordinates();
    }
}

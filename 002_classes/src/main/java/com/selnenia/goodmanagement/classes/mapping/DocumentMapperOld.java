/*
 * Converts document view models into the save requests sent for documents, templates, reports and
 * orders, and converts received document DTOs back into view models. Every save mapper follows the
 * same steps: it copies scalar fields, copies the ids of sender, recipient and other linked
 * terminals only when those objects are present, and wraps the body text plus attachment ids into
 * a nested message request. The DTO-to-model direction hands nested objects to the terminal,
 * message, attachment, objective and directive mappers and converts timestamps to the local time
 * zone. The list overloads apply the single-item mappers in input order.
 */
package com.selnenia.goodmanagement.classes.mapping;

import com.selnenia.goodmanagement.api.contracts.document.DocumentDtoOld;
import com.selnenia.goodmanagement.api.contracts.document.MessageDtoOld;
import com.selnenia.goodmanagement.api.requests.communication.SaveDocumentRequest;
import com.selnenia.goodmanagement.api.requests.communication.SaveMessageRequest;
import com.selnenia.goodmanagement.api.requests.communication.SaveOrderRequest;
import com.selnenia.goodmanagement.api.requests.communication.SaveReportRequest;
import com.selnenia.goodmanagement.api.requests.communication.SaveTemplateRequest;
import com.selnenia.goodmanagement.classes.helpers.TimeZoneConverter;
import com.selnenia.goodmanagement.classes.models.AttachmentViewModel;
import com.selnenia.goodmanagement.classes.models.DocumentViewModel;
import com.selnenia.goodmanagement.classes.models.organizationalpolicy.DirectiveViewModel;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javafx.collections.FXCollections;

public class DocumentMapperOld {
    /**
     * Builds a save request for a plain document. Sender and recipient ids stay unset when the
     * view model has no such terminal, so the request keeps its own default for them. Observers
     * are reduced to their ids in list order; for example, observers with ids 4 and 9 become [4,
     * 9].
     */
    public static SaveDocumentRequest mapToSaveDocumentRequest(DocumentViewModel source) {
        SaveDocumentRequest dest = new SaveDocumentRequest();

        dest.setId(source.getId());
        if (source.getSender() != null) {
            dest.setSenderId(source.getSender().getId());
        }
        if (source.getRecipient() != null) {
            dest.setRecipientId(source.getRecipient().getId());
        }
        dest.setTopic(source.getTopic());
        dest.setPriority(source.getPriority());

        dest.setObservers(new ArrayList<>());
        source.getObservers().forEach(r -> dest.getObservers().add(r.getId()));

        // The dialog-closing flag travels with the document itself rather than with the nested
        // message.
        dest.setLastMessage(source.isLastMessageInDialog());

        // The message text and attachment ids are nested in a separate message request, and
        // attachments map to their ids in the same order as the view model lists them.
        SaveMessageRequest messageRequest = new SaveMessageRequest();
        messageRequest.setText(source.getMessage());
        messageRequest.setAttachments(source.getAttachments().stream().map(AttachmentViewModel::getId).collect(Collectors.toList()));
        dest.setMessage(messageRequest);

        return dest;
    }

    /**
     * Has the same shape as the document request, but also carries the creator id (when a creator
     * is set) and the template type, and has no last-message flag.
     */
    public static SaveTemplateRequest mapToSaveTemplateRequest(DocumentViewModel source) {
        SaveTemplateRequest dest = new SaveTemplateRequest();

        dest.setId(source.getId());
        dest.setTopic(source.getTopic());
        if (source.getSender() != null) {
            dest.setSenderId(source.getSender().getId());
        }
        if (source.getCreator() != null) {
            dest.setCreatorId(source.getCreator().getId());
        }
        if (source.getRecipient() != null) {
            dest.setRecipientId(source.getRecipient().getId());
        }
        dest.setTemplateType(source.getTemplateType());
        dest.setPriority(source.getPriority());

        dest.setObservers(new ArrayList<>());
        source.getObservers().forEach(r -> dest.getObservers().add(r.getId()));

        SaveMessageRequest messageRequest = new SaveMessageRequest();
        messageRequest.setText(source.getMessage());
        messageRequest.setAttachments(source.getAttachments().stream().map(AttachmentViewModel::getId).collect(Collectors.toList()));
        dest.setMessage(messageRequest);

        return dest;
    }

    /**
     * Report requests carry the approval flag and the id of the linked objective. The objective is
     * dereferenced without a check, so callers pass a view model with an objective set. No topic
     * or priority is sent here.
     */
    public static SaveReportRequest mapToSaveReportRequest(DocumentViewModel source) {
        SaveReportRequest dest = new SaveReportRequest();

        dest.setId(source.getId());
        dest.setApproved(source.isApproved());
        dest.setObjectiveId(source.getObjective().getId());
        if (source.getSender() != null) {
            dest.setSenderId(source.getSender().getId());
        }
        if (source.getRecipient() != null) {
            dest.setRecipientId(source.getRecipient().getId());
        }

        dest.setObservers(new ArrayList<>());
        source.getObservers().forEach(r -> dest.getObservers().add(r.getId()));

        SaveMessageRequest messageRequest = new SaveMessageRequest();
        messageRequest.setText(source.getMessage());
        messageRequest.setAttachments(source.getAttachments().stream().map(AttachmentViewModel::getId).collect(Collectors.toList()));
        dest.setMessage(messageRequest);

        return dest;
    }

    /**
     * Order requests take their deadline from the linked objective, which likewise has to be
     * present, and send no observers or priority.
     */
    public static SaveOrderRequest mapToSaveOrderRequest(DocumentViewModel source) {
        SaveOrderRequest dest = new SaveOrderRequest();

        dest.setId(source.getId());
        dest.setTopic(source.getTopic());
        dest.setObjectiveDeadline(source.getObjective().getDeadline());
        if (source.getSender() != null) {
            dest.setSenderId(source.getSender().getId());
        }
        if (source.getRecipient() != null) {
            dest.setRecipientId(source.getRecipient().getId());
        }

        SaveMessageRequest messageRequest = new SaveMessageRequest();
        messageRequest.setText(source.getMessage());
        messageRequest.setAttachments(source.getAttachments().stream().map(AttachmentViewModel::getId).collect(Collectors.toList()));
        dest.setMessage(messageRequest);

        return dest;
    }

    /**
     * Builds a view model from a received document. Both timestamps are shifted to the local time
     * zone. Nested terminals are mapped only when present, so absent ones leave the model's
     * defaults in place.
     */
    public static DocumentViewModel toModel(DocumentDtoOld dto) {
        DocumentViewModel model = new DocumentViewModel();

        model.setId(dto.getId());
        model.setTopic(dto.getTopic());
        model.setPriority(dto.getPriority());
        model.setType(dto.getType());
        model.setTemplateType(dto.getTemplateType());
        model.setStatus(dto.getStatus());
        model.setLastMessageInDialog(dto.isLastMessageInDialog());
        model.setLastMessage(TimeZoneConverter.toLocalTimeZone(dto.getLastMessage()));
        model.setCreated(TimeZoneConverter.toLocalTimeZone(dto.getCreated()));
        if (dto.getRecipient() != null) {
            model.setRecipient(TerminalMapperOld.toModel(dto.getRecipient()));
        }
        if (dto.getSender() != null) {
            model.setSender(TerminalMapperOld.toModel(dto.getSender()));
        }
        if (dto.getCreator() != null) {
            model.setCreator(TerminalMapperOld.toModel(dto.getCreator()));
        }
        // When there is at least one message, the whole thread is mapped, and the first message's
        // text and attachments become the document's own body and attachments.
        if (dto.getMessages() != null && dto.getMessages().size() > 0) {
            model.setMessages(FXCollections.observableArrayList(MessageMapperOld.mapToViewModel(dto.getMessages())));
            model.setMessage(dto.getMessages().get(0).getText());
            model.setAttachments(FXCollections.observableArrayList(AttachmentMapperOld.toModel(dto.getMessages().get(0).getAttachments())));
        }
        // A non-null document-level attachment list replaces the attachments just taken from the
        // first message. An empty list here still replaces them, which leaves the document with no
        // attachments.
        if (dto.getAttachments() != null) {
            model.setAttachments(FXCollections.observableArrayList(AttachmentMapperOld.toModel(dto.getAttachments())));
        }
        if (dto.getObjective() != null) {
            model.setObjective(ObjectiveMapperOld.toModel(dto.getObjective()));
        }
        // A full directive is preferred. If only its id arrived, a placeholder directive holding
        // just that id is created so the link is kept.
        if (dto.getDirective() != null) {
            model.setDirective(DirectiveMapperOld.toModel(dto.getDirective()));
        } else if (dto.getDirectiveId() != null) {
            model.setDirective(new DirectiveViewModel());
            model.getDirective().setId(dto.getDirectiveId());
        }
        if (dto.getObservers() != null) {
            model.setObservers(FXCollections.observableArrayList(
                    TerminalMapperOld.toModel(dto.getObservers())
            ));
        }

        return model;
    }

    /**
     * Passes the selected terminal id to the mapping of sender and recipient, while creator and
     * observers use the plain terminal mapping. Otherwise it mirrors the single-argument version.
     */
    public static DocumentViewModel toModel(DocumentDtoOld dto, int selectedTerminalId) {
        DocumentViewModel model = new DocumentViewModel();

        model.setId(dto.getId());
        model.setTopic(dto.getTopic());
        model.setPriority(dto.getPriority());
        model.setType(dto.getType());
        model.setTemplateType(dto.getTemplateType());
        model.setStatus(dto.getStatus());
        model.setLastMessageInDialog(dto.isLastMessageInDialog());
        model.setLastMessage(TimeZoneConverter.toLocalTimeZone(dto.getLastMessage()));
        model.setCreated(TimeZoneConverter.toLocalTimeZone(dto.getCreated()));
        if (dto.getRecipient() != null) {
            model.setRecipient(TerminalMapperOld.toModel(dto.getRecipient(), selectedTerminalId));
        }
        if (dto.getSender() != null) {
            model.setSender(TerminalMapperOld.toModel(dto.getSender(), selectedTerminalId));
        }
        if (dto.getCreator() != null) {
            model.setCreator(TerminalMapperOld.toModel(dto.getCreator()));
        }
        if (dto.getMessages() != null && dto.getMessages().size() > 0) {
            model.setMessages(FXCollections.observableArrayList(MessageMapperOld.mapToViewModel(dto.getMessages())));
            model.setMessage(dto.getMessages().get(0).getText());
            model.setAttachments(FXCollections.observableArrayList(AttachmentMapperOld.toModel(dto.getMessages().get(0).getAttachments())));
        }
        // Unlike the single-argument version, document-level attachments replace the first
        // message's attachments only when the list is non-empty, so an empty list keeps the
        // message's attachments.
        if (dto.getAttachments() != null && dto.getAttachments().size() > 0) {
            model.setAttachments(FXCollections.observableArrayList(AttachmentMapperOld.toModel(dto.getAttachments())));
        }
        if (dto.getObjective() != null) {
            model.setObjective(ObjectiveMapperOld.toModel(dto.getObjective()));
        }
        if (dto.getDirective() != null) {
            model.setDirective(DirectiveMapperOld.toModel(dto.getDirective()));
        } else if (dto.getDirectiveId() != null) {
            model.setDirective(new DirectiveViewModel());
            model.getDirective().setId(dto.getDirectiveId());
        }
        if (dto.getObservers() != null) {
            model.setObservers(FXCollections.observableArrayList(
                    TerminalMapperOld.toModel(dto.getObservers())
            ));
        }

        return model;
    }

    /**
     * Maps each DTO in order into a list presized to the input length; an empty input gives an
     * empty list.
     */
    public static List<DocumentViewModel> toModel(List<DocumentDtoOld> listDto) {
        ArrayList<DocumentViewModel> listModel = new ArrayList<>(listDto.size());
        for (DocumentDtoOld dto : listDto) {
            listModel.add(toModel(dto));
        }
        return listModel;
    }

    /**
     * Works like the list version above and forwards the selected terminal id to every element.
     */
    public static List<DocumentViewModel> toModel(List<DocumentDtoOld> listDto, int selectedTerminalId) {
        ArrayList<DocumentViewModel> listModel = new ArrayList<>(listDto.size());
        for (DocumentDtoOld dto : listDto) {
            listModel.add(toModel(dto, selectedTerminalId));
        }
        return listModel;
    }
}

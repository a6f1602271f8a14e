package com.selnenia.goodmanagement.server.handlers;

import com.selnenia.goodmanagement.api.dto.document.DocumentSummaryDto;
import com.selnenia.goodmanagement.api.enums.DocumentType;
import com.selnenia.goodmanagement.server.http.HandlerGroup;
import com.selnenia.goodmanagement.server.http.HttpError;
import com.selnenia.goodmanagement.server.http.Request;
import com.selnenia.goodmanagement.server.http.Response;
import com.selnenia.goodmanagement.server.http.Router;
import com.selnenia.goodmanagement.server.state.Communication.Document;
import com.selnenia.goodmanagement.server.state.Holding;
import com.selnenia.goodmanagement.server.state.Organization;
import com.selnenia.goodmanagement.server.state.Store;
import com.selnenia.goodmanagement.server.state.Terminal;

import java.time.LocalDate;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Stand-in server (replaces the outside GoodManagement server for local runs and tests).
 * communication-management/...: a position with the CommunicationManagement permission searches
 * the sent documents of its organisation and the organisations below it, and may change a
 * document's topic, sender or recipient, or send it to the archive by force.
 */
public class CommunicationManagementHandlers implements HandlerGroup {

    @Override
    public void register(Router router) {
        String base = Router.V2 + "communication-management";
        router.get(base, this::search);
        router.get(base + "/terminals", this::getTerminals);
        router.post(base + "/{id}/change-topic", this::changeTopic);
        router.post(base + "/{id}/change-sender", this::changeSender);
        router.post(base + "/{id}/change-recipient", this::changeRecipient);
        router.post(base + "/{id}/archive", this::forceArchive);
    }

    /** The acting position, which must hold the CommunicationManagement permission. */
    private static Terminal manager(Request request) {
        Terminal acting = request.terminal();
        if (!"true".equals(acting.permissions.get("CommunicationManagement"))) {
            throw HttpError.forbidden(String.format("У поста «%s» нет права управления коммуникацией", acting.name));
        }
        return acting;
    }

    /** The organisation of the position and those below it in the holding. */
    static Set<Integer> organizations(Terminal acting) {
        Organization own = Store.organizations().require(acting.organizationId);
        Set<Integer> result = Holding.descendants(own).stream().map(o -> o.id).collect(Collectors.toSet());
        result.add(own.id);
        return result;
    }

    static boolean managed(Document d, Set<Integer> organizations) {
        Terminal sender = Store.terminals().get(d.senderId);
        Terminal recipient = Store.terminals().get(d.recipientId);
        return !d.draft && d.type != DocumentType.Template
                && (sender != null && organizations.contains(sender.organizationId)
                || recipient != null && organizations.contains(recipient.organizationId));
    }

    private static Document document(Request request, Terminal acting) {
        Document d = CommunicationHandlers.documents().require(request.intParam("id"));
        if (!managed(d, organizations(acting))) {
            throw HttpError.notFound(String.format("Документ %d не найден", d.id));
        }
        return d;
    }

    private static Terminal target(Request request, Terminal acting) {
        Integer id = request.body(Integer.class);
        Terminal terminal = id == null ? null : Store.terminals().get(id);
        if (terminal == null || terminal.archived || !organizations(acting).contains(terminal.organizationId)) {
            throw HttpError.badRequest("Некорректный пост: " + id);
        }
        return terminal;
    }

    private Response getTerminals(Request request) {
        Terminal acting = manager(request);
        Set<Integer> organizations = organizations(acting);
        return Response.json(Store.terminals().where(t -> !t.archived && organizations.contains(t.organizationId)).stream()
                .map(CommunicationHandlers::toMailing).collect(Collectors.toList()));
    }

    private Response search(Request request) {
        Terminal acting = manager(request);
        Set<Integer> organizations = organizations(acting);
        List<Integer> senders = request.queryInts("senders");
        List<Integer> recipients = request.queryInts("recipients");
        List<Integer> info = request.queryInts("info");
        DocumentType type = request.queryEnum("type", DocumentType.class);
        String topic = request.query("topic");
        LocalDate from = request.queryDate("from");
        LocalDate to = request.queryDate("to");
        List<Document> found = CommunicationHandlers.newestFirst(d -> managed(d, organizations)
                && (senders.isEmpty() || senders.contains(d.senderId))
                && (recipients.isEmpty() || recipients.contains(d.recipientId))
                && (info.isEmpty() || d.observers.stream().anyMatch(info::contains))
                && (type == null || d.type == type)
                && (topic == null || topic.isBlank() || d.topic != null && d.topic.toLowerCase().contains(topic.trim().toLowerCase()))
                && (from == null || !d.lastMessage.toLocalDate().isBefore(from))
                && (to == null || !d.lastMessage.toLocalDate().isAfter(to)));
        return Response.json(CommunicationHandlers.page(found, request).stream().map(d -> {
            DocumentSummaryDto dto = new DocumentSummaryDto();
            dto.setId(d.id);
            dto.setTopic(d.topic);
            dto.setStatus(CommunicationHandlers.status(d));
            dto.setLastMessage(d.lastMessage);
            dto.setSender(CommunicationHandlers.party(d.senderId));
            dto.setRecipient(CommunicationHandlers.party(d.recipientId));
            dto.setCreator(CommunicationHandlers.party(d.creatorId));
            return dto;
        }).collect(Collectors.toList()));
    }

    private Response changeTopic(Request request) {
        Terminal acting = manager(request);
        Document d = document(request, acting);
        String topic = request.body(String.class);
        if (topic == null || topic.isBlank()) {
            throw HttpError.badRequest("Не указана тема документа");
        }
        d.topic = topic.trim();
        CommunicationHandlers.mailUpdated(d);
        return Response.ok();
    }

    private Response changeSender(Request request) {
        Terminal acting = manager(request);
        Document d = document(request, acting);
        Terminal sender = target(request, acting);
        if (sender.id == d.recipientId) {
            throw HttpError.badRequest("Отправитель совпадает с получателем");
        }
        CommunicationHandlers.mailUpdated(d);
        boolean senderTurn = d.turnId == d.senderId;
        d.senderId = sender.id;
        if (senderTurn) {
            d.turnId = sender.id;
        }
        CommunicationHandlers.mailUpdated(d);
        return Response.ok();
    }

    /** The new recipient gets the document in its inbox when it was the recipient's turn. */
    private Response changeRecipient(Request request) {
        Terminal acting = manager(request);
        Document d = document(request, acting);
        Terminal recipient = target(request, acting);
        if (recipient.id == d.senderId) {
            throw HttpError.badRequest("Получатель совпадает с отправителем");
        }
        CommunicationHandlers.mailUpdated(d);
        boolean recipientTurn = d.turnId == d.recipientId;
        d.recipientId = recipient.id;
        if (recipientTurn && !d.archived) {
            d.turnId = recipient.id;
            d.postponed = false;
            CommunicationHandlers.notifySent(d, Store.terminals().require(d.senderId));
        } else {
            CommunicationHandlers.mailUpdated(d);
        }
        return Response.ok();
    }

    private Response forceArchive(Request request) {
        Terminal acting = manager(request);
        Document d = document(request, acting);
        d.archived = true;
        d.postponed = false;
        CommunicationHandlers.mailUpdated(d);
        return Response.ok();
    }
}

package com.selnenia.goodmanagement.server.handlers;

import com.selnenia.goodmanagement.api.contracts.notifications.NewInboxMessageNotification;
import com.selnenia.goodmanagement.api.dto.attacments.AttachmentDto;
import com.selnenia.goodmanagement.api.dto.communication.DocumentsAmountDto;
import com.selnenia.goodmanagement.api.dto.document.DocumentCommunicationDto;
import com.selnenia.goodmanagement.api.dto.document.DocumentFullDto;
import com.selnenia.goodmanagement.api.dto.document.MessageDto;
import com.selnenia.goodmanagement.api.dto.objective.ObjectiveDocumentDto;
import com.selnenia.goodmanagement.api.dto.organization.OrganizationShortDto;
import com.selnenia.goodmanagement.api.dto.terminal.TerminalDocumentDto;
import com.selnenia.goodmanagement.api.dto.terminal.TerminalMailingDto;
import com.selnenia.goodmanagement.api.dto.user.UserContactDto;
import com.selnenia.goodmanagement.api.dto.user.UserDocumentDto;
import com.selnenia.goodmanagement.api.dto.user.UserMailingDto;
import com.selnenia.goodmanagement.api.enums.DocumentPriority;
import com.selnenia.goodmanagement.api.enums.DocumentSection;
import com.selnenia.goodmanagement.api.enums.DocumentType;
import com.selnenia.goodmanagement.api.enums.Status;
import com.selnenia.goodmanagement.api.enums.TaskLevel;
import com.selnenia.goodmanagement.api.enums.TaskStatus;
import com.selnenia.goodmanagement.api.enums.TemplateType;
import com.selnenia.goodmanagement.api.requests.communication.SaveDocumentRequest;
import com.selnenia.goodmanagement.api.requests.communication.SaveMessageRequest;
import com.selnenia.goodmanagement.api.requests.communication.SaveOrderRequest;
import com.selnenia.goodmanagement.api.requests.communication.SaveReportRequest;
import com.selnenia.goodmanagement.api.requests.communication.SaveTemplateRequest;
import com.selnenia.goodmanagement.api.requests.document.OnMessageReadRequest;
import com.selnenia.goodmanagement.server.http.HandlerGroup;
import com.selnenia.goodmanagement.server.http.HttpError;
import com.selnenia.goodmanagement.server.http.Request;
import com.selnenia.goodmanagement.server.http.Response;
import com.selnenia.goodmanagement.server.http.Router;
import com.selnenia.goodmanagement.server.hub.Hub;
import com.selnenia.goodmanagement.server.state.Communication;
import com.selnenia.goodmanagement.server.state.Communication.Attachment;
import com.selnenia.goodmanagement.server.state.Communication.Document;
import com.selnenia.goodmanagement.server.state.Holding;
import com.selnenia.goodmanagement.server.state.Organization;
import com.selnenia.goodmanagement.server.state.PlanningObjective;
import com.selnenia.goodmanagement.server.state.Store;
import com.selnenia.goodmanagement.server.state.Table;
import com.selnenia.goodmanagement.server.state.Terminal;
import com.selnenia.goodmanagement.server.state.User;

import java.time.LocalDate;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * Stand-in server (replaces the outside GoodManagement server for local runs and tests).
 * communication/documents/...: the mail of a position (terminal). A document is sent by one
 * position to another; it lies in the inbox of the position whose turn it is to answer (the
 * recipient of its latest message) and in the outgoing section of the other one; observers see it under Info until they confirm reading.
 * Drafts and templates belong to the position that created them. Sending pushes
 * OnNewInboxMessageReceived to the holder of the receiving position and OnMailUpdated to everyone
 * concerned. Also communication/terminals/mailing-allowed and communication/recent/users.
 */
public class CommunicationHandlers implements HandlerGroup {

    @Override
    public void register(Router router) {
        String base = Router.V2 + "communication/";
        router.get(base + "documents", this::getSection);
        router.get(base + "documents/counters", this::getCounters);
        router.get(base + "documents/search", this::search);
        router.get(base + "documents/users/{id}", this::getUserDocuments);
        router.get(base + "documents/user-to-user", this::getMailBetweenUsers);
        router.get(base + "documents/{id}", this::getDocument);
        router.delete(base + "documents/{id}", this::deleteDocument);
        router.patch(base + "documents/{id}/postpone", this::postpone);
        router.patch(base + "documents/{id}/archive", this::archive);
        router.patch(base + "documents/{id}/message-read", this::messageRead);
        router.post(base + "documents/dialog/save", r -> saveDialog(r, false));
        router.post(base + "documents/dialog/send", r -> saveDialog(r, true));
        router.post(base + "documents/order/save", r -> saveOrder(r, false));
        router.post(base + "documents/order/send", r -> saveOrder(r, true));
        router.post(base + "documents/report/save", r -> saveReport(r, false));
        router.post(base + "documents/report/send", r -> saveReport(r, true));
        router.post(base + "documents/template/save", this::saveTemplate);
        router.get(base + "terminals/mailing-allowed", this::getMailingAllowed);
        router.get(base + "recent/users", this::getRecentContacts);
    }

    static Table<Document> documents() {
        return Store.table(Document.class);
    }

    // region sections

    /** Whether the document lies in the section of the given position. */
    static boolean inSection(Document d, DocumentSection section, int terminalId) {
        boolean mail = !d.draft && d.type != DocumentType.Template;
        switch (section) {
            case Inbox:
                return mail && !d.archived && d.turnId == terminalId && !d.postponed && d.type != DocumentType.DirectiveOrder;
            case Postponed:
                return mail && !d.archived && d.turnId == terminalId && d.postponed;
            case Outgoing:
                return mail && !d.archived && d.turnId != terminalId && (d.senderId == terminalId || d.recipientId == terminalId);
            case Info:
                return mail && !d.archived && d.observers.contains(terminalId) && !d.observersRead.contains(terminalId);
            case Draft:
                return d.draft && d.creatorId == terminalId;
            case Templates:
                return d.type == DocumentType.Template && (d.creatorId == terminalId
                        || d.templateType == TemplateType.Common && sameOrganization(d.creatorId, terminalId));
            case Archived:
                return mail && d.archived && (d.isParty(terminalId) || d.observers.contains(terminalId));
            case Policy:
                return mail && !d.archived && d.turnId == terminalId && d.type == DocumentType.DirectiveOrder;
            default:
                return false;
        }
    }

    private static boolean sameOrganization(int first, int second) {
        Terminal a = Store.terminals().get(first);
        Terminal b = Store.terminals().get(second);
        return a != null && b != null && a.organizationId == b.organizationId;
    }

    static List<Document> newestFirst(Predicate<Document> filter) {
        return documents().where(filter).stream()
                .sorted(Comparator.comparing((Document d) -> d.lastMessage).reversed().thenComparing(d -> -d.id))
                .collect(Collectors.toList());
    }

    /** Page 1 is the first; a page past the end is empty. */
    static <T> List<T> page(List<T> items, Request request) {
        int page = Math.max(1, request.queryInt("page", 1));
        int take = request.queryInt("take", 50);
        if (take <= 0) {
            throw HttpError.badRequest("Некорректный параметр take: " + take);
        }
        int from = (page - 1) * take;
        return from >= items.size() ? new ArrayList<>() : items.subList(from, Math.min(items.size(), from + take));
    }

    private Response getSection(Request request) {
        Terminal acting = request.terminal();
        DocumentSection section = request.queryEnum("section", DocumentSection.class);
        if (section == null) {
            throw HttpError.badRequest("Не указан раздел");
        }
        List<Document> found = newestFirst(d -> d.tenantId == request.user().tenantId && inSection(d, section, acting.id));
        return Response.json(page(found, request).stream().map(d -> toRow(d, acting.id)).collect(Collectors.toList()));
    }

    static DocumentsAmountDto counters(int terminalId) {
        DocumentsAmountDto dto = new DocumentsAmountDto();
        List<Document> all = documents().all();
        dto.setRoleId(terminalId);
        dto.setInbox(count(all, DocumentSection.Inbox, terminalId, false));
        dto.setInboxImportant(count(all, DocumentSection.Inbox, terminalId, true));
        dto.setOutgoing(count(all, DocumentSection.Outgoing, terminalId, false));
        dto.setOutgoingImportant(count(all, DocumentSection.Outgoing, terminalId, true));
        dto.setPostponed(count(all, DocumentSection.Postponed, terminalId, false));
        dto.setInfo(count(all, DocumentSection.Info, terminalId, false));
        dto.setDraft(count(all, DocumentSection.Draft, terminalId, false));
        dto.setPolicy(count(all, DocumentSection.Policy, terminalId, false));
        return dto;
    }

    private static int count(List<Document> all, DocumentSection section, int terminalId, boolean important) {
        return (int) all.stream().filter(d -> inSection(d, section, terminalId))
                .filter(d -> !important || d.priority == DocumentPriority.HighPriority).count();
    }

    /** One entry per position the caller holds, matched by the client through roleId. */
    private Response getCounters(Request request) {
        request.terminal();
        return Response.json(Holding.roles(request.user().id).stream().map(t -> counters(t.id)).collect(Collectors.toList()));
    }

    // endregion

    // region reading

    private static Document visible(Request request, int id) {
        Terminal acting = request.terminal();
        Document document = documents().require(id);
        if (document.tenantId != request.user().tenantId) {
            throw HttpError.notFound(String.format("Документ %d не найден", id));
        }
        boolean templateOfOrganization = document.type == DocumentType.Template
                && inSection(document, DocumentSection.Templates, acting.id);
        if (!document.isParty(acting.id) && !document.observers.contains(acting.id) && !templateOfOrganization
                && !("true".equals(acting.permissions.get("CommunicationManagement"))
                && CommunicationManagementHandlers.managed(document, CommunicationManagementHandlers.organizations(acting)))) {
            throw HttpError.forbidden(String.format("Документ %d недоступен посту «%s»", id, acting.name));
        }
        return document;
    }

    private Response getDocument(Request request) {
        Document document = visible(request, request.intParam("id"));
        return Response.json(toFull(document));
    }

    /**
     * Some calls (search, groups) come without the authorization marker, so without a token: the
     * caller is then the holder of the position named by the selected-terminal-id header.
     */
    static Terminal headerCaller(Request request) {
        if (request.bearerToken() != null) {
            return request.terminal();
        }
        Integer id = request.terminalId();
        Terminal terminal = id == null ? null : Store.terminals().get(id);
        if (terminal == null || terminal.userId == null || terminal.archived) {
            throw HttpError.unauthorized("Пользователь не авторизован");
        }
        return terminal;
    }

    static int tenantOf(Terminal terminal) {
        return Store.organizations().require(terminal.organizationId).tenantId;
    }

    private Response search(Request request) {
        Terminal acting = headerCaller(request);
        String topic = lower(request.query("topic"));
        String message = lower(request.query("message"));
        Integer terminal = request.queryInt("terminal");
        List<Document> found = newestFirst(d -> d.tenantId == tenantOf(acting) && !d.draft
                && d.type != DocumentType.Template
                && (d.isParty(acting.id) || d.observers.contains(acting.id))
                && (topic == null || d.topic != null && d.topic.toLowerCase().contains(topic))
                && (message == null || d.messages.stream().anyMatch(m -> m.text != null && m.text.toLowerCase().contains(message)))
                && (terminal == null || d.senderId == terminal || d.recipientId == terminal));
        return Response.json(found.stream().map(d -> toRow(d, acting.id)).collect(Collectors.toList()));
    }

    private static String lower(String text) {
        return text == null || text.isBlank() ? null : text.trim().toLowerCase();
    }

    /** The mail of the acting position with the positions the given user holds. */
    private Response getUserDocuments(Request request) {
        Terminal acting = request.terminal();
        int userId = request.intParam("id");
        List<Document> found = newestFirst(d -> !d.draft && d.type != DocumentType.Template
                && (d.senderId == acting.id && heldBy(d.recipientId, userId) || d.recipientId == acting.id && heldBy(d.senderId, userId)));
        return Response.json(page(found, request).stream().map(d -> toRow(d, acting.id)).collect(Collectors.toList()));
    }

    /** The dialogs between any position of the caller and any position of the given user. */
    private Response getMailBetweenUsers(Request request) {
        Terminal acting = request.terminal();
        int me = request.user().id;
        Integer other = request.queryInt("userId");
        if (other == null) {
            throw HttpError.badRequest("Не указан пользователь");
        }
        List<Document> found = newestFirst(d -> !d.draft && d.type == DocumentType.Dialog
                && (heldBy(d.senderId, me) && heldBy(d.recipientId, other) || heldBy(d.senderId, other) && heldBy(d.recipientId, me)));
        return Response.json(page(found, request).stream().map(d -> toRow(d, acting.id)).collect(Collectors.toList()));
    }

    static boolean heldBy(int terminalId, int userId) {
        Terminal terminal = Store.terminals().get(terminalId);
        return terminal != null && terminal.userId != null && terminal.userId == userId;
    }

    /** The users the acting position corresponded with, the latest first. */
    private Response getRecentContacts(Request request) {
        Terminal acting = request.terminal();
        Map<Integer, User> users = new LinkedHashMap<>();
        for (Document d : newestFirst(d -> !d.draft && d.type != DocumentType.Template && (d.senderId == acting.id || d.recipientId == acting.id))) {
            Terminal other = Store.terminals().get(d.otherParty(acting.id));
            if (other != null && other.userId != null && other.userId != request.user().id) {
                users.putIfAbsent(other.userId, Store.users().get(other.userId));
            }
        }
        return Response.json(users.values().stream().filter(Objects::nonNull).map(u -> {
            UserContactDto dto = new UserContactDto();
            dto.setId(u.id);
            dto.setOrganizationId(u.organizationId);
            dto.setAvatar(u.avatar);
            dto.setFirstName(u.firstName);
            dto.setLastName(u.lastName);
            dto.setMiddleName(u.middleName);
            return dto;
        }).collect(Collectors.toList()));
    }

    // endregion

    // region mailing-allowed positions

    /**
     * The held positions the acting one may write to: those of its organisation, or of the whole
     * holding when it has the AbleToSendMessages holding permission; itself left out.
     */
    static List<Terminal> mailingAllowed(Terminal acting) {
        Organization own = Store.organizations().require(acting.organizationId);
        Set<Integer> organizations = new LinkedHashSet<>();
        organizations.add(own.id);
        if (acting.holdingPermissions.containsKey("AbleToSendMessages")) {
            Holding.organizations(own.tenantId).forEach(o -> organizations.add(o.id));
        }
        return Store.terminals().where(t -> !t.archived && t.userId != null && t.id != acting.id
                && organizations.contains(t.organizationId));
    }

    private Response getMailingAllowed(Request request) {
        Terminal acting = request.terminal();
        return Response.json(mailingAllowed(acting).stream().map(CommunicationHandlers::toMailing).collect(Collectors.toList()));
    }

    static TerminalMailingDto toMailing(Terminal terminal) {
        TerminalMailingDto dto = new TerminalMailingDto();
        dto.setId(terminal.id);
        dto.setName(terminal.name);
        dto.setOrganization(organization(terminal.organizationId));
        User user = terminal.userId == null ? null : Store.users().get(terminal.userId);
        if (user != null) {
            UserMailingDto u = new UserMailingDto();
            u.setId(user.id);
            u.setOrganizationId(user.organizationId);
            u.setAvatar(user.avatar);
            u.setFirstName(user.firstName);
            u.setLastName(user.lastName);
            u.setMiddleName(user.middleName);
            u.setFired(!user.active);
            dto.setUser(u);
        }
        return dto;
    }

    // endregion

    // region saving and sending

    private Response saveDialog(Request request, boolean send) {
        Terminal acting = request.terminal();
        SaveDocumentRequest body = request.body(SaveDocumentRequest.class);
        Document existing = existing(body.getId(), acting);
        if (existing != null && !existing.draft) {
            // a save never sends: on a sent document it adds nothing
            return Response.json(send ? respond(existing, acting, body.getMessage(), body.isLastMessage(), null) : existing.id);
        }
        Document d = existing != null ? existing : newDocument(request, acting, DocumentType.Dialog);
        d.topic = body.getTopic();
        d.priority = body.getPriority();
        d.recipientId = body.getRecipientId();
        d.observers = body.getObservers() == null ? new ArrayList<>() : new ArrayList<>(body.getObservers());
        d.lastMessageInDialog = body.isLastMessage();
        return Response.json(store(d, acting, body.getMessage(), send));
    }

    private Response saveOrder(Request request, boolean send) {
        Terminal acting = request.terminal();
        SaveOrderRequest body = request.body(SaveOrderRequest.class);
        Document existing = existing(body.getId(), acting);
        if (existing != null && !existing.draft) {
            throw HttpError.badRequest("Приказ уже отправлен");
        }
        Document d = existing != null ? existing : newDocument(request, acting, DocumentType.Order);
        d.topic = body.getTopic();
        d.recipientId = body.getRecipientId();
        d.objectiveStartline = body.getObjectiveStartline();
        d.objectiveDeadline = body.getObjectiveDeadline();
        if (send && d.objectiveDeadline == null) {
            throw HttpError.badRequest("Не указан срок выполнения приказа");
        }
        int id = store(d, acting, body.getMessage(), send);
        if (send) {
            // a sent order is a regular task of its recipient, named by the order's topic, which lists the order among its documents
            PlanningObjective task = new PlanningObjective();
            task.tenantId = d.tenantId;
            task.name = d.topic;
            task.creatorId = acting.id;
            task.performerId = d.recipientId;
            task.goal = body.getMessage().getText();
            task.startline = d.objectiveStartline;
            task.deadline = d.objectiveDeadline;
            task.created = LocalDate.now();
            task.level = TaskLevel.RegularTask;
            task.status = TaskStatus.Published;
            PlanningObjective.table().insert(task);
            d.objectiveId = task.id;
            PlanningHandlers.pushObjective(task);
        }
        return Response.json(id);
    }

    private Response saveReport(Request request, boolean send) {
        Terminal acting = request.terminal();
        SaveReportRequest body = request.body(SaveReportRequest.class);
        Document existing = existing(body.getId(), acting);
        if (existing != null && !existing.draft) {
            return Response.json(respond(existing, acting, body.getMessage(), false, body.getApproved()));
        }
        Document d = existing != null ? existing : newDocument(request, acting, DocumentType.Report);
        if (send && body.getObjectiveId() <= 0) {
            throw HttpError.badRequest("Не выбрана задача, по которой составлен отчёт");
        }
        d.objectiveId = body.getObjectiveId() > 0 ? body.getObjectiveId() : null;
        d.topic = d.objectiveId == null ? "Отчёт" : "Отчёт по задаче №" + d.objectiveId;
        // a report the request sends to nobody goes to whoever set its task
        PlanningObjective task = objective(d);
        d.recipientId = body.getRecipientId() == 0 && task != null ? task.creatorId : body.getRecipientId();
        d.observers = body.getObservers() == null ? new ArrayList<>() : new ArrayList<>(body.getObservers());
        d.approved = body.getApproved();
        int id = store(d, acting, body.getMessage(), send);
        if (send) {
            reportOn(d, TaskStatus.AwaitingConfirmation);
        }
        return Response.json(id);
    }

    /** The objective a document is about (a report's task, a sent order's task), or null. */
    private static PlanningObjective objective(Document d) {
        return d.objectiveId == null ? null : PlanningObjective.table().get(d.objectiveId);
    }

    /** The objective a report is about takes the status the report gives it (sent, approved or not). */
    private static void reportOn(Document d, TaskStatus status) {
        PlanningObjective objective = objective(d);
        if (objective != null) {
            objective.status = status;
            PlanningHandlers.pushObjective(objective);
        }
    }

    private Response saveTemplate(Request request) {
        Terminal acting = request.terminal();
        SaveTemplateRequest body = request.body(SaveTemplateRequest.class);
        if (body.getTopic() == null || body.getTopic().isBlank()) {
            throw HttpError.badRequest("Не указана тема шаблона");
        }
        Document d = body.getId() == null || body.getId() == 0 ? null : documents().get(body.getId());
        if (d != null && (d.type != DocumentType.Template || d.creatorId != acting.id)) {
            throw HttpError.forbidden("Изменить можно только свой шаблон");
        }
        if (d == null) {
            d = newDocument(request, acting, DocumentType.Template);
            d.draft = false;
            documents().insert(d);
        }
        d.topic = body.getTopic();
        d.priority = body.getPriority();
        d.templateType = body.getTemplateType() == null ? TemplateType.Personal : body.getTemplateType();
        d.recipientId = body.getRecipientId() == null ? 0 : body.getRecipientId();
        d.observers = body.getObservers() == null ? new ArrayList<>() : new ArrayList<>(body.getObservers());
        d.messages.clear();
        addMessage(d, acting.id, d.recipientId, body.getMessage());
        return Response.json(d.id);
    }

    /** The draft (or sent document) the request names; null for a new one. */
    private static Document existing(int id, Terminal acting) {
        if (id == 0) {
            return null;
        }
        Document d = documents().require(id);
        if (d.draft && d.creatorId != acting.id) {
            throw HttpError.forbidden("Черновик принадлежит другому посту");
        }
        return d;
    }

    static Document newDocument(Request request, Terminal acting, DocumentType type) {
        Document d = new Document();
        d.tenantId = request.user().tenantId;
        d.type = type;
        d.draft = true;
        d.creatorId = acting.id;
        d.senderId = acting.id;
        d.created = ZonedDateTime.now();
        d.lastMessage = d.created;
        return d;
    }

    /** Keeps a draft (one message, replaced on every save) or sends it after the checks. */
    private static int store(Document d, Terminal acting, SaveMessageRequest message, boolean send) {
        d.senderId = acting.id;
        if (send) {
            if (d.type != DocumentType.Report && (d.topic == null || d.topic.isBlank())) {
                throw HttpError.badRequest("Не указана тема документа");
            }
            if (d.recipientId == 0) {
                throw HttpError.badRequest("Не указан получатель документа");
            }
            if (mailingAllowed(acting).stream().noneMatch(t -> t.id == d.recipientId)) {
                throw HttpError.badRequest(String.format("Пост %d не может получать почту от поста «%s»", d.recipientId, acting.name));
            }
            if (message == null || message.getText() == null || message.getText().isBlank()) {
                throw HttpError.badRequest("Пустое сообщение");
            }
            checkAttachments(message, acting);
        }
        if (d.id == 0) {
            documents().insert(d);
        }
        d.messages.clear();
        addMessage(d, acting.id, d.recipientId, message);
        d.lastMessage = ZonedDateTime.now();
        if (send) {
            d.draft = false;
            d.turnId = d.recipientId;
            d.postponed = false;
            notifySent(d, acting);
        } else {
            Hub.push("OnMailUpdated", null, Communication.holders(List.of(acting.id)));
        }
        return d.id;
    }

    /**
     * An answer in a sent document: it goes back to the other party's inbox. Sender and recipient
     * follow the latest message (the answering position becomes the sender).
     */
    private static int respond(Document d, Terminal acting, SaveMessageRequest message, boolean last, Boolean approved) {
        if (d.archived) {
            throw HttpError.badRequest("Документ в архиве");
        }
        if (d.senderId != acting.id && d.recipientId != acting.id) {
            throw HttpError.forbidden(String.format("Пост «%s» не участвует в документе", acting.name));
        }
        if (message == null || message.getText() == null || message.getText().isBlank()) {
            throw HttpError.badRequest("Пустое сообщение");
        }
        checkAttachments(message, acting);
        int other = d.otherParty(acting.id);
        addMessage(d, acting.id, other, message);
        d.senderId = acting.id;
        d.recipientId = other;
        d.turnId = other;
        d.postponed = false;
        d.lastMessageInDialog = last;
        d.observersRead.clear();
        if (approved != null) {
            d.approved = approved;
            reportOn(d, approved ? TaskStatus.Done : TaskStatus.NeedsWork);
        }
        d.lastMessage = ZonedDateTime.now();
        notifySent(d, acting);
        return d.id;
    }

    private static void checkAttachments(SaveMessageRequest message, Terminal acting) {
        if (message.getAttachments() == null) {
            return;
        }
        for (Integer id : message.getAttachments()) {
            Attachment attachment = Store.table(Attachment.class).get(id);
            if (attachment == null || !attachment.acknowledged) {
                throw HttpError.badRequest(String.format("Вложение %d не загружено", id));
            }
        }
    }

    private static void addMessage(Document d, int senderId, int recipientId, SaveMessageRequest request) {
        Communication.Message message = new Communication.Message();
        message.id = documents().all().stream().mapToInt(x -> x.messages.stream().mapToInt(m -> m.id).max().orElse(0)).max().orElse(0) + 1;
        message.text = request == null ? null : request.getText();
        message.created = ZonedDateTime.now();
        message.senderId = senderId;
        message.recipientId = recipientId;
        if (request != null && request.getAttachments() != null) {
            message.attachments.addAll(request.getAttachments());
        }
        d.messages.add(message);
    }

    /** The holder of the receiving position learns of the new message; everyone concerned updates. */
    static void notifySent(Document d, Terminal acting) {
        Terminal recipient = Store.terminals().get(d.turnId);
        if (recipient != null && recipient.userId != null) {
            NewInboxMessageNotification notification = new NewInboxMessageNotification();
            notification.setId(d.id);
            notification.setTopic(d.topic);
            notification.setDocumentType(d.type);
            notification.setRecipientId(recipient.id);
            notification.setSender(acting.name);
            notification.setMessageAmount(counters(recipient.id).getInbox());
            Hub.push("OnNewInboxMessageReceived", notification, recipient.userId);
        }
        mailUpdated(d);
    }

    static void mailUpdated(Document d) {
        Set<Integer> terminals = new LinkedHashSet<>(List.of(d.senderId, d.recipientId, d.creatorId));
        terminals.addAll(d.observers);
        Hub.push("OnMailUpdated", null, Communication.holders(terminals));
    }

    // endregion

    // region changing a document

    private Response postpone(Request request) {
        Terminal acting = request.terminal();
        Document d = visible(request, request.intParam("id"));
        if (d.draft || d.archived || d.turnId != acting.id) {
            throw HttpError.badRequest("Отложить можно только документ из своих входящих");
        }
        d.postponed = true;
        mailUpdated(d);
        return Response.ok();
    }

    private Response archive(Request request) {
        Terminal acting = request.terminal();
        Document d = visible(request, request.intParam("id"));
        if (d.draft || d.type == DocumentType.Template) {
            throw HttpError.badRequest("Черновик или шаблон нельзя отправить в архив");
        }
        if (d.senderId != acting.id && d.recipientId != acting.id
                && !"true".equals(acting.permissions.get("FinishOthersDialogs"))) {
            throw HttpError.forbidden(String.format("Пост «%s» не может завершить чужой документ", acting.name));
        }
        d.archived = true;
        d.postponed = false;
        mailUpdated(d);
        return Response.ok();
    }

    /** An observer confirms reading; the document leaves its Info section until the next message. */
    private Response messageRead(Request request) {
        Terminal acting = request.terminal();
        OnMessageReadRequest body = request.body(OnMessageReadRequest.class);
        Document d = visible(request, body.getDocumentId());
        if (!d.observers.contains(acting.id)) {
            throw HttpError.badRequest(String.format("Пост «%s» не наблюдатель документа", acting.name));
        }
        d.observersRead.add(acting.id);
        Hub.push("OnMailUpdated", null, Communication.holders(List.of(acting.id)));
        return Response.ok();
    }

    private Response deleteDocument(Request request) {
        Terminal acting = request.terminal();
        Document d = visible(request, request.intParam("id"));
        if (!(d.draft || d.type == DocumentType.Template) || d.creatorId != acting.id) {
            throw HttpError.badRequest("Удалить можно только свой черновик или шаблон");
        }
        documents().remove(d.id);
        Hub.push("OnMailUpdated", null, Communication.holders(List.of(acting.id)));
        return Response.ok();
    }

    // endregion

    // region DTOs

    static Status status(Document d) {
        if (d.draft) {
            return Status.Draft;
        }
        if (d.archived) {
            return Status.Archival;
        }
        if (d.postponed) {
            return Status.Postpone;
        }
        if (d.objectiveDeadline != null && d.objectiveDeadline.isBefore(LocalDate.now())) {
            return Status.Outdated;
        }
        return d.priority == DocumentPriority.HighPriority ? Status.Urgent : Status.Incoming;
    }

    static TerminalDocumentDto party(int terminalId) {
        Terminal terminal = Store.terminals().get(terminalId);
        if (terminal == null) {
            return null;
        }
        TerminalDocumentDto dto = new TerminalDocumentDto();
        dto.setId(terminal.id);
        dto.setName(terminal.name);
        dto.setOrganization(organization(terminal.organizationId));
        User user = terminal.userId == null ? null : Store.users().get(terminal.userId);
        if (user != null) {
            UserDocumentDto u = new UserDocumentDto();
            u.setId(user.id);
            u.setAvatar(user.avatar);
            u.setFirstName(user.firstName);
            u.setLastName(user.lastName);
            u.setMiddleName(user.middleName);
            dto.setUser(u);
        }
        return dto;
    }

    static OrganizationShortDto organization(int id) {
        Organization organization = Store.organizations().get(id);
        if (organization == null) {
            return null;
        }
        OrganizationShortDto dto = new OrganizationShortDto();
        dto.setId(organization.id);
        dto.setName(organization.name);
        return dto;
    }

    /** A list row; sender and recipient as the document holds them. */
    static DocumentCommunicationDto toRow(Document d, int terminalId) {
        DocumentCommunicationDto dto = new DocumentCommunicationDto();
        dto.setId(d.id);
        dto.setTopic(d.topic);
        dto.setType(d.type);
        dto.setStatus(status(d));
        dto.setPriority(d.priority);
        dto.setTemplateType(d.templateType);
        dto.setLastMessage(d.lastMessage);
        dto.setSender(party(d.senderId));
        dto.setRecipient(party(d.recipientId));
        dto.setCreator(party(d.creatorId));
        dto.setDirectiveId(d.directiveId);
        return dto;
    }

    static DocumentFullDto toFull(Document d) {
        DocumentFullDto dto = new DocumentFullDto();
        dto.setId(d.id);
        dto.setTopic(d.topic);
        dto.setType(d.type);
        dto.setStatus(status(d));
        dto.setPriority(d.priority);
        dto.setLastMessage(d.lastMessage);
        dto.setSender(party(d.senderId));
        dto.setRecipient(party(d.recipientId));
        dto.setCreator(party(d.creatorId));
        dto.setApproved(Boolean.TRUE.equals(d.approved));
        dto.setObservers(d.observers.stream().map(CommunicationHandlers::party).filter(Objects::nonNull).collect(Collectors.toList()));
        List<AttachmentDto> attachments = new ArrayList<>();
        dto.setMessages(d.messages.stream().map(m -> {
            MessageDto message = new MessageDto();
            message.setId(m.id);
            message.setText(m.text);
            message.setCreated(m.created);
            message.setSender(party(m.senderId));
            message.setRecipient(party(m.recipientId));
            message.setAttachments(m.attachments.stream().map(CommunicationHandlers::attachment).filter(Objects::nonNull).collect(Collectors.toList()));
            attachments.addAll(message.getAttachments());
            return message;
        }).collect(Collectors.toList()));
        dto.setAttachments(attachments);
        if (d.type == DocumentType.Order || d.type == DocumentType.Report) {
            ObjectiveDocumentDto objective = new ObjectiveDocumentDto();
            objective.setId(d.objectiveId == null ? 0 : d.objectiveId);
            objective.setName(d.topic);
            objective.setDeadline(d.objectiveDeadline);
            // a report's objective is the task it reports on; a sent order's task took its goal from the order's text
            PlanningObjective task = objective(d);
            objective.setGoal(task != null ? task.goal : d.messages.isEmpty() ? null : d.messages.get(0).text);
            dto.setObjective(objective);
        }
        return dto;
    }

    static AttachmentDto attachment(int id) {
        Attachment attachment = Store.table(Attachment.class).get(id);
        if (attachment == null) {
            return null;
        }
        AttachmentDto dto = new AttachmentDto();
        dto.setId(attachment.id);
        dto.setName(attachment.name);
        return dto;
    }

    // endregion
}

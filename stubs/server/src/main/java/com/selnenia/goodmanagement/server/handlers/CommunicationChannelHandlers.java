package com.selnenia.goodmanagement.server.handlers;

import com.selnenia.goodmanagement.api.contracts.announcement.AnnouncementDtoOld;
import com.selnenia.goodmanagement.api.contracts.organizationalpolicy.DistributionRulesDtoOld;
import com.selnenia.goodmanagement.api.contracts.terminal.TerminalDtoOld;
import com.selnenia.goodmanagement.api.dto.announcements.AnnouncementDto;
import com.selnenia.goodmanagement.api.dto.communication.ChannelDto;
import com.selnenia.goodmanagement.api.dto.communication.CommunicationUserContactDto;
import com.selnenia.goodmanagement.api.dto.distribution.DistributionRulesDto;
import com.selnenia.goodmanagement.api.dto.distribution.OrganizationRuleDto;
import com.selnenia.goodmanagement.api.dto.distribution.TerminalRuleDto;
import com.selnenia.goodmanagement.api.dto.groups.GroupMemberDto;
import com.selnenia.goodmanagement.api.dto.terminal.TerminalAnnouncementDto;
import com.selnenia.goodmanagement.api.dto.terminal.TerminalShortDto;
import com.selnenia.goodmanagement.api.dto.user.UserShortDto;
import com.selnenia.goodmanagement.api.enums.DocumentSection;
import com.selnenia.goodmanagement.api.enums.OrganizationRuleType;
import com.selnenia.goodmanagement.api.enums.TerminalRuleType;
import com.selnenia.goodmanagement.api.enums.UserContactType;
import com.selnenia.goodmanagement.api.requests.announcement.CreateAnnouncementRequest;
import com.selnenia.goodmanagement.api.requests.announcement.EditAnnouncementRequest;
import com.selnenia.goodmanagement.api.requests.communication.SaveChannelRequest;
import com.selnenia.goodmanagement.api.requests.groups.CreateGroupRequest;
import com.selnenia.goodmanagement.server.http.HandlerGroup;
import com.selnenia.goodmanagement.server.http.HttpError;
import com.selnenia.goodmanagement.server.http.Request;
import com.selnenia.goodmanagement.server.http.Response;
import com.selnenia.goodmanagement.server.http.Router;
import com.selnenia.goodmanagement.server.hub.Hub;
import com.selnenia.goodmanagement.server.state.Communication;
import com.selnenia.goodmanagement.server.state.Communication.Announcement;
import com.selnenia.goodmanagement.server.state.Communication.Channel;
import com.selnenia.goodmanagement.server.state.Communication.Document;
import com.selnenia.goodmanagement.server.state.Holding;
import com.selnenia.goodmanagement.server.state.Organization;
import com.selnenia.goodmanagement.server.state.Store;
import com.selnenia.goodmanagement.server.state.Table;
import com.selnenia.goodmanagement.server.state.Terminal;
import com.selnenia.goodmanagement.server.state.User;

import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Stand-in server (replaces the outside GoodManagement server for local runs and tests).
 * channels, groups, user-contacts and communication/announcements/...: an organisation's channels
 * reach the positions their distribution rules choose; a group reaches its members. An
 * announcement goes to the positions and channels it names; their holders but its author are pushed
 * OnNewAnnouncementCreated and each position marks it read on its own.
 */
public class CommunicationChannelHandlers implements HandlerGroup {

    @Override
    public void register(Router router) {
        router.get(Router.V2 + "channels", this::getChannels);
        router.post(Router.V2 + "channels", this::saveChannel);
        router.post(Router.V2 + "channels/{id}/archive", r -> setArchived(r, true));
        router.post(Router.V2 + "channels/{id}/unarchive", r -> setArchived(r, false));
        router.post(Router.V2 + "groups", this::createGroup);
        router.get(Router.V2 + "groups/{id}/members", this::getGroupMembers);
        router.get(Router.V2 + "user-contacts", this::getUserContacts);
        String base = Router.V2 + "communication/announcements";
        router.post(base, this::createAnnouncement);
        router.put(base + "/{id}", this::editAnnouncement);
        router.post(base + "/{id}/read", this::readAnnouncement);
        router.get(base + "/org/{id}", this::getOrganizationAnnouncements);
        router.get(base + "/group/{id}", this::getGroupAnnouncements);
    }

    private static Table<Channel> channels() {
        return Store.table(Channel.class);
    }

    private static Table<Announcement> announcements() {
        return Store.table(Announcement.class);
    }

    // region channels and groups

    /** The channels of the acting position's organisation and the groups it belongs to. */
    private Response getChannels(Request request) {
        Terminal acting = request.terminal();
        return Response.json(channels().where(c -> c.tenantId == request.user().tenantId && (c.group
                ? c.terminals().stream().anyMatch(t -> t.id == acting.id)
                : Objects.equals(c.organizationId, acting.organizationId)))
                .stream().map(CommunicationChannelHandlers::toDto).collect(Collectors.toList()));
    }

    private Response saveChannel(Request request) {
        Terminal acting = request.terminal();
        SaveChannelRequest body = request.body(SaveChannelRequest.class);
        if (body.getName() == null || body.getName().isBlank()) {
            throw HttpError.badRequest("Не указано название канала");
        }
        Organization organization = Store.organizations().require(body.getOrganizationId());
        if (organization.tenantId != request.user().tenantId) {
            throw HttpError.notFound(String.format("Организация %d не найдена", organization.id));
        }
        Channel channel;
        if (body.getId() == null || body.getId() == 0) {
            channel = new Channel();
            channel.tenantId = organization.tenantId;
            channel.creatorId = acting.id;
        } else {
            channel = channels().require(body.getId());
            if (channel.group || channel.tenantId != organization.tenantId) {
                throw HttpError.notFound(String.format("Канал %d не найден", channel.id));
            }
        }
        channel.name = body.getName().trim();
        channel.organizationId = organization.id;
        DistributionRulesDtoOld rules = body.getRules();
        channel.organizationRule = rules == null || rules.getOrganizations() == null || rules.getOrganizations().getType() == null
                ? OrganizationRuleType.Selected : rules.getOrganizations().getType();
        channel.organizationTargets = rules == null || rules.getOrganizations() == null || rules.getOrganizations().getTargets() == null
                ? new ArrayList<>(List.of(organization.id)) : new ArrayList<>(rules.getOrganizations().getTargets());
        if (rules != null && rules.getTerminals() != null) {
            channel.terminalRule = rules.getTerminals().getType();
            channel.includeAncestor = rules.getTerminals().isIncludeAncestor();
            channel.includeDescendants = rules.getTerminals().isIncludeDescendants();
            channel.includes = listOf(rules.getTerminals().getIncludes());
            channel.excludes = listOf(rules.getTerminals().getExcludes());
            channel.terminalTargets = listOf(rules.getTerminals().getTargets());
        } else {
            channel.terminalRule = TerminalRuleType.All;
        }
        if (channel.id == 0) {
            channels().insert(channel);
        }
        return Response.json(toDto(channel));
    }

    private static <T> List<T> listOf(List<T> list) {
        return list == null ? new ArrayList<>() : new ArrayList<>(list);
    }

    private Response setArchived(Request request, boolean archived) {
        Terminal acting = request.terminal();
        Channel channel = channels().require(request.intParam("id"));
        if (channel.tenantId != request.user().tenantId
                || (channel.group ? channel.creatorId != acting.id : !Objects.equals(channel.organizationId, acting.organizationId))) {
            throw HttpError.forbidden(String.format("Канал %d недоступен посту «%s»", channel.id, acting.name));
        }
        if (channel.archived == archived) {
            throw HttpError.badRequest(archived ? "Канал уже в архиве" : "Канал не в архиве");
        }
        channel.archived = archived;
        return Response.ok();
    }

    private Response createGroup(Request request) {
        Terminal acting = CommunicationHandlers.headerCaller(request);
        CreateGroupRequest body = request.body(CreateGroupRequest.class);
        if (body.getName() == null || body.getName().isBlank()) {
            throw HttpError.badRequest("Не указано название группы");
        }
        Set<Integer> tenantOrganizations = Holding.organizations(CommunicationHandlers.tenantOf(acting)).stream().map(o -> o.id).collect(Collectors.toSet());
        List<Integer> members = listOf(body.getParticipants()).stream().distinct()
                .filter(id -> Store.terminals().get(id) != null && tenantOrganizations.contains(Store.terminals().get(id).organizationId))
                .collect(Collectors.toList());
        members.remove((Integer) acting.id);
        if (members.isEmpty()) {
            throw HttpError.badRequest("Не выбраны участники группы");
        }
        Channel group = new Channel();
        group.tenantId = CommunicationHandlers.tenantOf(acting);
        group.group = true;
        group.name = body.getName().trim();
        group.creatorId = acting.id;
        group.members = members;
        channels().insert(group);
        return Response.json(toDto(group));
    }

    private Response getGroupMembers(Request request) {
        Terminal acting = CommunicationHandlers.headerCaller(request);
        Channel channel = channels().require(request.intParam("id"));
        List<Terminal> members = channel.terminals();
        if (channel.tenantId != CommunicationHandlers.tenantOf(acting) || members.stream().noneMatch(t -> t.id == acting.id)) {
            throw HttpError.forbidden(String.format("Пост «%s» не состоит в группе %d", acting.name, channel.id));
        }
        return Response.json(members.stream().map(t -> {
            GroupMemberDto dto = new GroupMemberDto();
            dto.setId(t.id);
            dto.setName(t.name);
            dto.setUser(shortUser(t.userId));
            return dto;
        }).collect(Collectors.toList()));
    }

    private static ChannelDto toDto(Channel channel) {
        ChannelDto dto = new ChannelDto();
        dto.setId(channel.id);
        dto.setName(channel.name);
        dto.setArchived(channel.archived);
        dto.setOrganizationId(channel.organizationId);
        if (!channel.group) {
            DistributionRulesDto rules = new DistributionRulesDto();
            OrganizationRuleDto organizations = new OrganizationRuleDto();
            organizations.setType(channel.organizationRule);
            organizations.setTargets(channel.organizationTargets);
            TerminalRuleDto terminals = new TerminalRuleDto();
            terminals.setType(channel.terminalRule);
            terminals.setIncludeAncestor(channel.includeAncestor);
            terminals.setIncludeDescendants(channel.includeDescendants);
            terminals.setIncludes(channel.includes);
            terminals.setExcludes(channel.excludes);
            terminals.setTargets(channel.terminalTargets);
            rules.setOrganizations(organizations);
            rules.setTerminals(terminals);
            dto.setRules(rules);
        }
        return dto;
    }

    private static UserShortDto shortUser(Integer userId) {
        User user = userId == null ? null : Store.users().get(userId);
        if (user == null) {
            return null;
        }
        UserShortDto dto = new UserShortDto();
        dto.setId(user.id);
        dto.setFirstName(user.firstName);
        dto.setLastName(user.lastName);
        dto.setMiddleName(user.middleName);
        return dto;
    }

    // endregion

    // region user contacts

    /**
     * The other users of the caller's tenant and the groups the caller is in, filtered by name;
     * unreadAmount is how many documents from that user (or the group's announcements) wait unread
     * for the caller.
     */
    private Response getUserContacts(Request request) {
        User me = request.user();
        String name = request.query("name");
        String search = name == null || name.isBlank() ? null : name.trim().toLowerCase();
        List<Terminal> mine = Holding.roles(me.id);
        List<CommunicationUserContactDto> contacts = new ArrayList<>();
        for (User user : Store.users().where(u -> u.active && u.tenantId == me.tenantId && u.id != me.id)) {
            CommunicationUserContactDto dto = new CommunicationUserContactDto();
            dto.setId(user.id);
            dto.setType(UserContactType.User);
            dto.setName(String.join(" ", user.lastName == null ? "" : user.lastName, user.firstName == null ? "" : user.firstName).trim());
            dto.setAvatar(user.avatar);
            List<Document> between = CommunicationHandlers.newestFirst(d -> !d.draft
                    && (CommunicationHandlers.heldBy(d.senderId, me.id) && CommunicationHandlers.heldBy(d.recipientId, user.id)
                    || CommunicationHandlers.heldBy(d.senderId, user.id) && CommunicationHandlers.heldBy(d.recipientId, me.id)));
            dto.setUnreadAmount((int) between.stream().filter(d -> mine.stream()
                    .anyMatch(t -> CommunicationHandlers.inSection(d, DocumentSection.Inbox, t.id))).count());
            dto.setLastMessage(between.isEmpty() ? null : between.get(0).lastMessage);
            dto.setTerminals(Holding.roles(user.id).stream().map(t -> {
                TerminalShortDto terminal = new TerminalShortDto();
                terminal.setId(t.id);
                terminal.setName(t.name);
                return terminal;
            }).collect(Collectors.toList()));
            contacts.add(dto);
        }
        for (Channel group : channels().where(c -> c.group && !c.archived && c.tenantId == me.tenantId
                && c.terminals().stream().anyMatch(t -> t.userId != null && t.userId == me.id))) {
            CommunicationUserContactDto dto = new CommunicationUserContactDto();
            dto.setId(group.id);
            dto.setType(UserContactType.Group);
            dto.setName(group.name);
            List<Announcement> posts = announcements().where(a -> a.channels.contains(group.id));
            dto.setUnreadAmount((int) posts.stream().filter(a -> mine.stream().noneMatch(t -> a.readBy.contains(t.id))).count());
            dto.setLastMessage(posts.stream().map(a -> a.created).max(Comparator.naturalOrder()).orElse(null));
            dto.setTerminals(new ArrayList<>());
            contacts.add(dto);
        }
        contacts.removeIf(c -> search != null && (c.getName() == null || !c.getName().toLowerCase().contains(search)));
        contacts.sort(Comparator.comparing(CommunicationUserContactDto::getLastMessage, Comparator.nullsLast(Comparator.reverseOrder()))
                .thenComparing(CommunicationUserContactDto::getName));
        return Response.json(CommunicationHandlers.page(contacts, request));
    }

    // endregion

    // region announcements

    private Response createAnnouncement(Request request) {
        Terminal acting = request.terminal();
        CreateAnnouncementRequest body = request.body(CreateAnnouncementRequest.class);
        if (acting.permissions.get("CreateAnnouncements") == null) {
            throw HttpError.forbidden(String.format("Пост «%s» не может создавать объявления", acting.name));
        }
        if (body.getTitle() == null || body.getTitle().isBlank()) {
            throw HttpError.badRequest("Не указан заголовок объявления");
        }
        Announcement announcement = new Announcement();
        announcement.tenantId = request.user().tenantId;
        announcement.organizationId = acting.organizationId;
        announcement.creatorId = acting.id;
        announcement.title = body.getTitle().trim();
        announcement.body = body.getBody();
        announcement.created = ZonedDateTime.now();
        announcement.terminals = listOf(body.getTerminals());
        announcement.channels = listOf(body.getChannels());
        for (Integer id : announcement.channels) {
            Channel channel = channels().get(id);
            if (channel == null || channel.tenantId != announcement.tenantId || channel.archived) {
                throw HttpError.badRequest("Некорректный канал: " + id);
            }
        }
        if (announcement.recipients().stream().noneMatch(id -> id != acting.id)) {
            throw HttpError.badRequest("Не указаны получатели объявления");
        }
        announcements().insert(announcement);
        // pushed to the recipients other than the author, for whom it is unread; the author's list has it, read
        Set<Integer> users = Communication.holders(announcement.recipients());
        users.remove(request.user().id);
        Hub.push("OnNewAnnouncementCreated", toOld(announcement), users);
        return Response.json(announcement.id);
    }

    private Response editAnnouncement(Request request) {
        Terminal acting = request.terminal();
        Announcement announcement = announcements().require(request.intParam("id"));
        EditAnnouncementRequest body = request.body(EditAnnouncementRequest.class);
        if (announcement.creatorId != acting.id) {
            throw HttpError.forbidden("Изменить объявление может только его автор");
        }
        if (body.getTitle() == null || body.getTitle().isBlank()) {
            throw HttpError.badRequest("Не указан заголовок объявления");
        }
        announcement.title = body.getTitle().trim();
        announcement.body = body.getBody();
        return Response.json(announcement.id);
    }

    private Response readAnnouncement(Request request) {
        Terminal acting = request.terminal();
        Announcement announcement = announcements().require(request.intParam("id"));
        if (!announcement.recipients().contains(acting.id)) {
            throw HttpError.forbidden(String.format("Объявление %d не адресовано посту «%s»", announcement.id, acting.name));
        }
        announcement.readBy.add(acting.id);
        return Response.ok();
    }

    /** The organisation's announcements that the acting position wrote or received, newest first. */
    private Response getOrganizationAnnouncements(Request request) {
        Terminal acting = request.terminal();
        int organizationId = request.intParam("id");
        List<Announcement> found = announcements().where(a -> a.tenantId == request.user().tenantId
                && a.organizationId == organizationId
                && (a.creatorId == acting.id || a.recipients().contains(acting.id)));
        found.sort(Comparator.comparing((Announcement a) -> a.created).reversed().thenComparing(a -> -a.id));
        return Response.json(CommunicationHandlers.page(found, request).stream().map(a -> toDto(a, acting.id)).collect(Collectors.toList()));
    }

    private Response getGroupAnnouncements(Request request) {
        Terminal acting = request.terminal();
        Channel channel = channels().require(request.intParam("id"));
        if (channel.tenantId != request.user().tenantId || channel.terminals().stream().noneMatch(t -> t.id == acting.id)) {
            throw HttpError.forbidden(String.format("Пост «%s» не состоит в группе %d", acting.name, channel.id));
        }
        List<Announcement> found = announcements().where(a -> a.channels.contains(channel.id));
        found.sort(Comparator.comparing((Announcement a) -> a.created).reversed().thenComparing(a -> -a.id));
        return Response.json(CommunicationHandlers.page(found, request).stream().map(a -> toDto(a, acting.id)).collect(Collectors.toList()));
    }

    private static AnnouncementDto toDto(Announcement announcement, int terminalId) {
        AnnouncementDto dto = new AnnouncementDto();
        dto.setId(announcement.id);
        dto.setTitle(announcement.title);
        dto.setBody(announcement.body);
        dto.setCreated(announcement.created);
        dto.setTerminals(announcement.terminals);
        dto.setChannels(announcement.channels);
        dto.setRead(announcement.creatorId == terminalId || announcement.readBy.contains(terminalId));
        Terminal creator = Store.terminals().get(announcement.creatorId);
        if (creator != null) {
            TerminalAnnouncementDto terminal = new TerminalAnnouncementDto();
            terminal.setId(creator.id);
            terminal.setName(creator.name);
            terminal.setOrganizationId(creator.organizationId);
            Organization organization = Store.organizations().get(creator.organizationId);
            terminal.setSubUnitName(organization == null ? null : organization.subUnitName);
            terminal.setUser(shortUser(creator.userId));
            dto.setCreator(terminal);
        }
        return dto;
    }

    private static AnnouncementDtoOld toOld(Announcement announcement) {
        AnnouncementDtoOld dto = new AnnouncementDtoOld();
        dto.setId(announcement.id);
        dto.setTitle(announcement.title);
        dto.setBody(announcement.body);
        dto.setCreated(announcement.created);
        Terminal creator = Store.terminals().get(announcement.creatorId);
        if (creator != null) {
            TerminalDtoOld terminal = new TerminalDtoOld();
            terminal.setId(creator.id);
            terminal.setName(creator.name);
            dto.setCreator(terminal);
        }
        return dto;
    }

    // endregion
}

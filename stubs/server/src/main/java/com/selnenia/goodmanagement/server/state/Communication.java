package com.selnenia.goodmanagement.server.state;

import com.selnenia.goodmanagement.api.enums.DocumentPriority;
import com.selnenia.goodmanagement.api.enums.DocumentType;
import com.selnenia.goodmanagement.api.enums.OrganizationRuleType;
import com.selnenia.goodmanagement.api.enums.TemplateType;
import com.selnenia.goodmanagement.api.enums.TerminalRuleType;

import java.time.LocalDate;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Stand-in server (replaces the outside GoodManagement server for local runs and tests).
 * Communication entities: documents (dialogs, orders, reports, templates, drafts) with their
 * messages, attachments, channels and groups, announcements. All terminal ids are positions.
 */
public final class Communication {
    private Communication() {
    }

    /** One document between a sender and a recipient position; turnId holds it in its inbox. */
    public static class Document extends Entity {
        public int tenantId;
        public DocumentType type;
        public String topic;
        public DocumentPriority priority;
        public TemplateType templateType;
        public boolean draft;
        public boolean archived;
        /** The holder of the turn has put it aside (Postponed section instead of Inbox). */
        public boolean postponed;
        public int creatorId;
        public int senderId;
        public int recipientId;
        /** The position whose inbox holds the document: the one expected to answer. */
        public int turnId;
        public List<Integer> observers = new ArrayList<>();
        /** Observers that confirmed they read the latest message (they leave the Info section). */
        public Set<Integer> observersRead = new LinkedHashSet<>();
        public Integer objectiveId;
        /** The policy document a DirectiveOrder asks its recipient to read. */
        public Integer directiveId;
        public LocalDate objectiveStartline;
        public LocalDate objectiveDeadline;
        public Boolean approved;
        public boolean lastMessageInDialog;
        public ZonedDateTime created;
        public ZonedDateTime lastMessage;
        public List<Message> messages = new ArrayList<>();

        public boolean isParty(int terminalId) {
            return senderId == terminalId || recipientId == terminalId || creatorId == terminalId;
        }

        /** The other side of the dialog for the given party. */
        public int otherParty(int terminalId) {
            return senderId == terminalId ? recipientId : senderId;
        }
    }

    public static class Message {
        public int id;
        public String text;
        public ZonedDateTime created;
        public int senderId;
        public int recipientId;
        public List<Integer> attachments = new ArrayList<>();
    }

    /** A file: created by the upload link call, filled by the upload, usable after the ack. */
    public static class Attachment extends Entity {
        public int tenantId;
        public int userId;
        public String name;
        public String uploadKey;
        public byte[] data;
        public String contentType;
        public boolean acknowledged;
    }

    /** A channel of an organisation (its members chosen by rules) or a group (explicit members). */
    public static class Channel extends Entity {
        public int tenantId;
        public String name;
        public Integer organizationId;
        public boolean archived;
        public boolean group;
        public int creatorId;
        public List<Integer> members = new ArrayList<>();
        public OrganizationRuleType organizationRule;
        public List<Integer> organizationTargets = new ArrayList<>();
        public TerminalRuleType terminalRule;
        public boolean includeAncestor;
        public boolean includeDescendants;
        public List<String> includes = new ArrayList<>();
        public List<String> excludes = new ArrayList<>();
        public List<Integer> terminalTargets = new ArrayList<>();

        /** The positions the channel reaches, held ones and vacant ones, archived ones left out. */
        public List<Terminal> terminals() {
            if (group) {
                List<Terminal> result = members.stream().map(id -> Store.terminals().get(id))
                        .filter(Objects::nonNull).filter(t -> !t.archived).collect(Collectors.toList());
                Terminal creator = Store.terminals().get(creatorId);
                if (creator != null && !result.contains(creator)) {
                    result.add(0, creator);
                }
                return result;
            }
            List<Integer> organizations = organizationRule == OrganizationRuleType.Selected
                    ? organizationTargets
                    : Holding.organizations(tenantId).stream().map(o -> o.id).collect(Collectors.toList());
            List<Terminal> candidates = Store.terminals().where(t -> !t.archived && organizations.contains(t.organizationId));
            if (terminalRule == TerminalRuleType.Selected) {
                Set<Terminal> chosen = new LinkedHashSet<>();
                for (Terminal terminal : candidates) {
                    if (terminalTargets.contains(terminal.id)) {
                        chosen.add(terminal);
                        if (includeAncestor && terminal.parentId != null && Store.terminals().get(terminal.parentId) != null) {
                            chosen.add(Store.terminals().get(terminal.parentId));
                        }
                        if (includeDescendants) {
                            addDescendants(terminal, chosen);
                        }
                    }
                }
                return new ArrayList<>(chosen);
            }
            if (terminalRule == TerminalRuleType.Filtered) {
                return candidates.stream()
                        .filter(t -> includes.isEmpty() || includes.stream().anyMatch(s -> contains(t.name, s)))
                        .filter(t -> excludes.stream().noneMatch(s -> contains(t.name, s)))
                        .collect(Collectors.toList());
            }
            return candidates;
        }

        private static void addDescendants(Terminal terminal, Set<Terminal> into) {
            for (Terminal child : Holding.children(terminal)) {
                if (!child.archived && into.add(child)) {
                    addDescendants(child, into);
                }
            }
        }

        private static boolean contains(String text, String part) {
            return text != null && part != null && text.toLowerCase().contains(part.toLowerCase());
        }
    }

    public static class Announcement extends Entity {
        public int tenantId;
        public int organizationId;
        public int creatorId;
        public String title;
        public String body;
        public ZonedDateTime created;
        public List<Integer> terminals = new ArrayList<>();
        public List<Integer> channels = new ArrayList<>();
        /** Positions that marked it read. */
        public Set<Integer> readBy = new LinkedHashSet<>();

        /** The positions it is addressed to: its terminals and the members of its channels. */
        public Set<Integer> recipients() {
            Set<Integer> result = new LinkedHashSet<>(terminals);
            for (Integer channelId : channels) {
                Channel channel = Store.table(Channel.class).get(channelId);
                if (channel != null) {
                    channel.terminals().forEach(t -> result.add(t.id));
                }
            }
            return result;
        }
    }

    /** The users holding the given positions (vacant ones give nobody). */
    public static Set<Integer> holders(Iterable<Integer> terminalIds) {
        Set<Integer> users = new LinkedHashSet<>();
        for (Integer id : terminalIds) {
            Terminal terminal = id == null ? null : Store.terminals().get(id);
            if (terminal != null && terminal.userId != null) {
                users.add(terminal.userId);
            }
        }
        return users;
    }
}

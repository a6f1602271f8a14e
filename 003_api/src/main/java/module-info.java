/**
 * Declares the API module's boundary: which libraries it reads, which of its packages Gson and
 * Groovy may reach into by reflection, and which packages other modules may compile against. The
 * opens clauses cover the data-carrying packages (contracts, dto, requests) so that JSON mapping
 * can reach their private fields. The exports clauses make those same packages public, along with
 * enums, helpers, long polling, Retrofit and stream packages. A new package whose types are both
 * serialized and used from outside needs both an opens and an exports clause.
 */
module com.selnenia.goodmanagement.api
{
    // Gson maps JSON onto the contracts, dto and requests classes, and those classes use its
    // SerializedName annotation at compile time, so the module must read it.
    requires com.google.gson;
    requires signalr;
    requires io.reactivex.rxjava3;
    requires javafx.base;
    requires okhttp3;
    // Retrofit and its Gson converter hand response and request bodies to Gson, so the reflective
    // work happens inside com.google.gson, which is why the opens clauses below name Gson rather
    // than Retrofit.
    requires retrofit2;
    requires retrofit2.converter.gson;
    requires annotations;
    // The opens clauses below name org.apache.groovy, the core module, not this templates module,
    // so reflective access is granted to Groovy's core runtime.
    requires org.apache.groovy.templates;
    requires kotlin.stdlib;
    requires okio;

    // A qualified opens gives only the named modules deep reflective access at run time, including
    // to private fields and non-public constructors; without it Gson fails with an
    // InaccessibleObjectException instead of filling the object.
    opens com.selnenia.goodmanagement.api to
            com.google.gson,
            org.apache.groovy;

    opens com.selnenia.goodmanagement.api.attachments to
            com.google.gson,
            org.apache.groovy;

    opens com.selnenia.goodmanagement.api.contracts to
            com.google.gson;

    opens com.selnenia.goodmanagement.api.contracts.announcement to
            com.google.gson;

    opens com.selnenia.goodmanagement.api.contracts.application to
            com.google.gson;

    opens com.selnenia.goodmanagement.api.contracts.attachments to
            com.google.gson;

    opens com.selnenia.goodmanagement.api.contracts.authentication to
            com.google.gson;

    opens com.selnenia.goodmanagement.api.contracts.communication to
            com.google.gson;

    opens com.selnenia.goodmanagement.api.contracts.directive to
            com.google.gson;

    opens com.selnenia.goodmanagement.api.contracts.document to
            com.google.gson;

    opens com.selnenia.goodmanagement.api.contracts.help to
            com.google.gson;

    // Covers StrategyChangedNotification, whose private strategyId Gson fills from either a
    // StrategyId or a strategyId key in the payload.
    opens com.selnenia.goodmanagement.api.contracts.notifications to
            com.google.gson;

    opens com.selnenia.goodmanagement.api.contracts.organization to
            com.google.gson;

    opens com.selnenia.goodmanagement.api.contracts.organizationalpolicy to
            com.google.gson;

    // The only contracts package also opened to Groovy, so Groovy code may reflect into its types
    // as well as Gson.
    opens com.selnenia.goodmanagement.api.contracts.organizationschema to
            com.google.gson,
            org.apache.groovy;

    opens com.selnenia.goodmanagement.api.contracts.organizationsettings to
            com.google.gson;

    opens com.selnenia.goodmanagement.api.contracts.permissions to
            com.google.gson;

    opens com.selnenia.goodmanagement.api.contracts.planning to
            com.google.gson;

    opens com.selnenia.goodmanagement.api.contracts.statistics to
            com.google.gson;

    opens com.selnenia.goodmanagement.api.contracts.terminal to
            com.google.gson;

    opens com.selnenia.goodmanagement.api.contracts.user to
            com.google.gson;

    opens com.selnenia.goodmanagement.api.dto.announcements to
            com.google.gson;

    opens com.selnenia.goodmanagement.api.dto.application to
            com.google.gson;

    opens com.selnenia.goodmanagement.api.dto.attacments to
            com.google.gson;

    opens com.selnenia.goodmanagement.api.dto.authentication to
            com.google.gson;

    // Lets Gson write the private fields of CommunicationUserContactDto; its nested
    // TerminalShortDto list lives in dto.terminal, which needs and has its own opens clause,
    // because opening one package never extends to another.
    opens com.selnenia.goodmanagement.api.dto.communication to
            com.google.gson;

    opens com.selnenia.goodmanagement.api.dto.directive to
            com.google.gson;

    opens com.selnenia.goodmanagement.api.dto.distribution to
            com.google.gson;

    opens com.selnenia.goodmanagement.api.dto.document to
            com.google.gson;

    opens com.selnenia.goodmanagement.api.dto.groups to
            com.google.gson;

    opens com.selnenia.goodmanagement.api.dto.help to
            com.google.gson;

    opens com.selnenia.goodmanagement.api.dto.objective to
            com.google.gson;

    opens com.selnenia.goodmanagement.api.dto.organization to
            com.google.gson;

    opens com.selnenia.goodmanagement.api.dto.organizationalpolicy to
            com.google.gson;

    opens com.selnenia.goodmanagement.api.dto.organizationschema to
            com.google.gson;

    opens com.selnenia.goodmanagement.api.dto.organizationsettings to
            com.google.gson;

    opens com.selnenia.goodmanagement.api.dto.permissions to
            com.google.gson;

    opens com.selnenia.goodmanagement.api.dto.planning to
            com.google.gson;

    opens com.selnenia.goodmanagement.api.dto.signals to
            com.google.gson;

    opens com.selnenia.goodmanagement.api.dto.staff to
            com.google.gson;

    opens com.selnenia.goodmanagement.api.dto.statistic to
            com.google.gson;

    opens com.selnenia.goodmanagement.api.dto.strategy to
            com.google.gson;

    opens com.selnenia.goodmanagement.api.dto.subscription to
            com.google.gson;

    opens com.selnenia.goodmanagement.api.dto.terminal to
            com.google.gson;

    opens com.selnenia.goodmanagement.api.dto.user to
            com.google.gson;

    // Request bodies are mostly written rather than read, but Gson still reads private fields
    // reflectively when producing JSON, so these packages need opening too.
    opens com.selnenia.goodmanagement.api.requests.announcement to
            com.google.gson;

    opens com.selnenia.goodmanagement.api.requests.authentication to
            com.google.gson;

    opens com.selnenia.goodmanagement.api.requests.communication to
            com.google.gson;

    opens com.selnenia.goodmanagement.api.requests.directive to
            com.google.gson;

    opens com.selnenia.goodmanagement.api.requests.document to
            com.google.gson;

    opens com.selnenia.goodmanagement.api.requests.organization to
            com.google.gson;

    opens com.selnenia.goodmanagement.api.requests.organizationalpolicy to
            com.google.gson;

    opens com.selnenia.goodmanagement.api.requests.organizationschema to
            com.google.gson;

    opens com.selnenia.goodmanagement.api.requests.planning to
            com.google.gson;

    opens com.selnenia.goodmanagement.api.requests.logging to
            com.google.gson;

    opens com.selnenia.goodmanagement.api.requests.statistics to
            com.google.gson;

    opens com.selnenia.goodmanagement.api.requests.terminal to
            com.google.gson;

    opens com.selnenia.goodmanagement.api.requests.user to
            com.google.gson;

    // Clause order in a module declaration has no effect, so listing groups last changes nothing.
    opens com.selnenia.goodmanagement.api.requests.groups to
            com.google.gson;

    // classes

    exports com.selnenia.goodmanagement.api;

    // contracts

    exports com.selnenia.goodmanagement.api.attachments;

    // Unqualified exports let every module that reads this one compile against the public types;
    // unlike opens, an export alone gives no reflective access to private members.
    exports com.selnenia.goodmanagement.api.contracts.announcement;
    exports com.selnenia.goodmanagement.api.contracts.application;
    exports com.selnenia.goodmanagement.api.contracts.attachments;
    exports com.selnenia.goodmanagement.api.contracts.authentication;
    exports com.selnenia.goodmanagement.api.contracts.communication;
    exports com.selnenia.goodmanagement.api.contracts.directive;
    exports com.selnenia.goodmanagement.api.contracts.document;
    exports com.selnenia.goodmanagement.api.contracts.help;
    exports com.selnenia.goodmanagement.api.contracts.notifications;
    exports com.selnenia.goodmanagement.api.contracts.organization;
    exports com.selnenia.goodmanagement.api.contracts.organizationalpolicy;
    exports com.selnenia.goodmanagement.api.contracts.organizationschema;
    exports com.selnenia.goodmanagement.api.contracts.organizationsettings;
    exports com.selnenia.goodmanagement.api.contracts.permissions;
    exports com.selnenia.goodmanagement.api.contracts.planning;
    exports com.selnenia.goodmanagement.api.contracts.statistics;
    exports com.selnenia.goodmanagement.api.contracts.terminal;
    exports com.selnenia.goodmanagement.api.contracts.user;
    exports com.selnenia.goodmanagement.api.contracts;

    // dto

    exports com.selnenia.goodmanagement.api.dto.announcements;
    // Each dto package exported here is also opened to Gson above: the export makes the DTOs
    // usable by callers, and the opens makes them mappable from JSON.
    exports com.selnenia.goodmanagement.api.dto.application;
    exports com.selnenia.goodmanagement.api.dto.attacments;
    exports com.selnenia.goodmanagement.api.dto.authentication;
    exports com.selnenia.goodmanagement.api.dto.communication;
    exports com.selnenia.goodmanagement.api.dto.directive;
    exports com.selnenia.goodmanagement.api.dto.distribution;
    exports com.selnenia.goodmanagement.api.dto.document;
    exports com.selnenia.goodmanagement.api.dto.groups;
    exports com.selnenia.goodmanagement.api.dto.help;
    exports com.selnenia.goodmanagement.api.dto.objective;
    exports com.selnenia.goodmanagement.api.dto.organization;
    exports com.selnenia.goodmanagement.api.dto.organizationalpolicy;
    exports com.selnenia.goodmanagement.api.dto.organizationschema;
    exports com.selnenia.goodmanagement.api.dto.organizationsettings;
    exports com.selnenia.goodmanagement.api.dto.permissions;
    exports com.selnenia.goodmanagement.api.dto.planning;
    exports com.selnenia.goodmanagement.api.dto.signals;
    exports com.selnenia.goodmanagement.api.dto.staff;
    exports com.selnenia.goodmanagement.api.dto.statistic;
    exports com.selnenia.goodmanagement.api.dto.strategy;
    exports com.selnenia.goodmanagement.api.dto.subscription;
    exports com.selnenia.goodmanagement.api.dto.terminal;
    exports com.selnenia.goodmanagement.api.dto.user;

    // enums

    exports com.selnenia.goodmanagement.api.enums.annotations.extensions;
    // Enum packages are exported but not opened, so types such as UserContactType are visible to
    // callers while reflection from other modules sees only their public members.
    exports com.selnenia.goodmanagement.api.enums;

    // helpers

    exports com.selnenia.goodmanagement.api.helpers;

    // long polling

    exports com.selnenia.goodmanagement.api.longpolling.consumers;
    // Long-polling consumer and notification packages are exported only; nothing in them is opened
    // to any module.
    exports com.selnenia.goodmanagement.api.longpolling.notifications;

    // requests

    exports com.selnenia.goodmanagement.api.requests.announcement;
    // These request packages match the opened request packages one for one, so each can be both
    // built by callers and serialized by Gson.
    exports com.selnenia.goodmanagement.api.requests.authentication;
    exports com.selnenia.goodmanagement.api.requests.communication;
    exports com.selnenia.goodmanagement.api.requests.directive;
    exports com.selnenia.goodmanagement.api.requests.document;
    exports com.selnenia.goodmanagement.api.requests.groups;
    exports com.selnenia.goodmanagement.api.requests.logging;
    exports com.selnenia.goodmanagement.api.requests.organization;
    exports com.selnenia.goodmanagement.api.requests.organizationalpolicy;
    exports com.selnenia.goodmanagement.api.requests.organizationschema;
    exports com.selnenia.goodmanagement.api.requests.planning;
    exports com.selnenia.goodmanagement.api.requests.statistics;
    exports com.selnenia.goodmanagement.api.requests.terminal;
    exports com.selnenia.goodmanagement.api.requests.user;
    // The retrofit and streams packages are exported for callers but are not opened to any module.
    exports com.selnenia.goodmanagement.api.retrofit;
    exports com.selnenia.goodmanagement.api.streams;
}

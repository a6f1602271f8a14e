/**
 * Declares the API module: the libraries it reads, the packages other modules may compile against,
 * and the packages whose private members Gson, and in three cases Groovy, may reach by reflection
 * at run time. The contract, dto and request packages, the root package and attachments are both
 * exported and opened. Each serialized type is therefore both visible and open to reflection. The
 * enums, helpers, long-polling, retrofit and streams packages are exported but not opened.
 */
module com.selnenia.goodmanagement.api {
    // Gson supplies the converter and date adapters the API clients register, and it is the module
    // the opens clauses below grant reflective access to.
    requires com.google.gson;
    requires signalr;
    requires io.reactivex.rxjava3;
    requires javafx.base;
    // OkHttp supplies the HTTP client, timeouts, connection specs, authenticator and interceptor
    // chain that both API classes build.
    requires okhttp3;
    // Retrofit turns the service interfaces into callable clients; the converter module on the
    // next line connects it to Gson.
    requires retrofit2;
    requires retrofit2.converter.gson;
    requires annotations;
    requires org.apache.groovy.templates;
    requires kotlin.stdlib;
    // A requires clause is not transitive, so reading okhttp3 alone does not make okio's types
    // visible to this module; it needs its own line.
    requires okio;

    // Exporting makes public types usable by other modules at compile and run time, but it grants
    // no reflective access to private members; the opens clauses further down handle that
    // separately.
    exports com.selnenia.goodmanagement.api;
    exports com.selnenia.goodmanagement.api.attachments;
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
    exports com.selnenia.goodmanagement.api.dto.announcements;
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
    exports com.selnenia.goodmanagement.api.enums.annotations.extensions;
    exports com.selnenia.goodmanagement.api.enums;
    // Exported so other modules can reach ApiHelper and ApiConstants, which supply the base
    // endpoint, timeouts and User-Agent used when the clients are built.
    exports com.selnenia.goodmanagement.api.helpers;
    exports com.selnenia.goodmanagement.api.longpolling.consumers;
    exports com.selnenia.goodmanagement.api.longpolling.notifications;
    exports com.selnenia.goodmanagement.api.requests.announcement;
    exports com.selnenia.goodmanagement.api.requests.authentication;
    exports com.selnenia.goodmanagement.api.requests.communication;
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
    // Exported so that callers can use the service interfaces returned by getGoodManagementApi and
    // getApi, and so that retrofit2 can see the interfaces it creates proxies for.
    exports com.selnenia.goodmanagement.api.retrofit;
    exports com.selnenia.goodmanagement.api.streams;
    // Qualified opens give deep reflection only to the modules named. Gson needs it to read and
    // set private fields while mapping JSON to these classes. A package left out fails with an
    // access error at run time, not at compile time. This package and the next are also opened to
    // org.apache.groovy.
    opens com.selnenia.goodmanagement.api to com.google.gson, org.apache.groovy;
    opens com.selnenia.goodmanagement.api.attachments to com.google.gson, org.apache.groovy;
    // Opening is per package, not per tree, so the parent contracts package and each subpackage
    // below need their own line.
    opens com.selnenia.goodmanagement.api.contracts to com.google.gson;
    opens com.selnenia.goodmanagement.api.contracts.announcement to com.google.gson;
    opens com.selnenia.goodmanagement.api.contracts.application to com.google.gson;
    opens com.selnenia.goodmanagement.api.contracts.attachments to com.google.gson;
    opens com.selnenia.goodmanagement.api.contracts.authentication to com.google.gson;
    opens com.selnenia.goodmanagement.api.contracts.communication to com.google.gson;
    opens com.selnenia.goodmanagement.api.contracts.directive to com.google.gson;
    opens com.selnenia.goodmanagement.api.contracts.document to com.google.gson;
    opens com.selnenia.goodmanagement.api.contracts.help to com.google.gson;
    opens com.selnenia.goodmanagement.api.contracts.notifications to com.google.gson;
    opens com.selnenia.goodmanagement.api.contracts.organization to com.google.gson;
    opens com.selnenia.goodmanagement.api.contracts.organizationalpolicy to com.google.gson;
    // Like the root package and attachments, this package is also opened to org.apache.groovy, not
    // to Gson alone.
    opens com.selnenia.goodmanagement.api.contracts.organizationschema to com.google.gson, org.apache.groovy;
    opens com.selnenia.goodmanagement.api.contracts.organizationsettings to com.google.gson;
    opens com.selnenia.goodmanagement.api.contracts.permissions to com.google.gson;
    opens com.selnenia.goodmanagement.api.contracts.planning to com.google.gson;
    opens com.selnenia.goodmanagement.api.contracts.statistics to com.google.gson;
    opens com.selnenia.goodmanagement.api.contracts.terminal to com.google.gson;
    opens com.selnenia.goodmanagement.api.contracts.user to com.google.gson;
    // Each dto package exported above is opened here to Gson only, under the same package names,
    // including attacments.
    opens com.selnenia.goodmanagement.api.dto.announcements to com.google.gson;
    opens com.selnenia.goodmanagement.api.dto.application to com.google.gson;
    opens com.selnenia.goodmanagement.api.dto.attacments to com.google.gson;
    opens com.selnenia.goodmanagement.api.dto.authentication to com.google.gson;
    opens com.selnenia.goodmanagement.api.dto.communication to com.google.gson;
    opens com.selnenia.goodmanagement.api.dto.directive to com.google.gson;
    opens com.selnenia.goodmanagement.api.dto.distribution to com.google.gson;
    opens com.selnenia.goodmanagement.api.dto.document to com.google.gson;
    opens com.selnenia.goodmanagement.api.dto.groups to com.google.gson;
    opens com.selnenia.goodmanagement.api.dto.help to com.google.gson;
    opens com.selnenia.goodmanagement.api.dto.objective to com.google.gson;
    opens com.selnenia.goodmanagement.api.dto.organization to com.google.gson;
    opens com.selnenia.goodmanagement.api.dto.organizationalpolicy to com.google.gson;
    opens com.selnenia.goodmanagement.api.dto.organizationschema to com.google.gson;
    opens com.selnenia.goodmanagement.api.dto.organizationsettings to com.google.gson;
    opens com.selnenia.goodmanagement.api.dto.permissions to com.google.gson;
    opens com.selnenia.goodmanagement.api.dto.planning to com.google.gson;
    opens com.selnenia.goodmanagement.api.dto.signals to com.google.gson;
    opens com.selnenia.goodmanagement.api.dto.staff to com.google.gson;
    opens com.selnenia.goodmanagement.api.dto.statistic to com.google.gson;
    opens com.selnenia.goodmanagement.api.dto.strategy to com.google.gson;
    opens com.selnenia.goodmanagement.api.dto.subscription to com.google.gson;
    opens com.selnenia.goodmanagement.api.dto.terminal to com.google.gson;
    opens com.selnenia.goodmanagement.api.dto.user to com.google.gson;
    // The request packages appear in a different order than their exports but form the same set. A
    // new request package needs both an exports and an opens line, or Gson cannot serialize its
    // types.
    opens com.selnenia.goodmanagement.api.requests.announcement to com.google.gson;
    opens com.selnenia.goodmanagement.api.requests.authentication to com.google.gson;
    opens com.selnenia.goodmanagement.api.requests.communication to com.google.gson;
    opens com.selnenia.goodmanagement.api.requests.document to com.google.gson;
    opens com.selnenia.goodmanagement.api.requests.organization to com.google.gson;
    opens com.selnenia.goodmanagement.api.requests.organizationalpolicy to com.google.gson;
    opens com.selnenia.goodmanagement.api.requests.organizationschema to com.google.gson;
    opens com.selnenia.goodmanagement.api.requests.planning to com.google.gson;
    opens com.selnenia.goodmanagement.api.requests.logging to com.google.gson;
    opens com.selnenia.goodmanagement.api.requests.statistics to com.google.gson;
    opens com.selnenia.goodmanagement.api.requests.terminal to com.google.gson;
    opens com.selnenia.goodmanagement.api.requests.user to com.google.gson;
    // Listed last here although exported earlier; the order of clauses has no effect.
    opens com.selnenia.goodmanagement.api.requests.groups to com.google.gson;
}

/**
 * Declares the classes module. It reads the shared api module, where WeekDay, IntegrationSource
 * and DateDisplayFormat come from, along with JSON, HTTP, disk SDK and mapping libraries, and it
 * exports its packages to other modules.
 */
module com.selnenia.goodmanagement.classes {
    requires javafx.swing;
    requires java.net.http;
    requires com.selnenia.goodmanagement.api;
    requires com.google.gson;
    requires annotations;
    requires okhttp3;
    requires retrofit2;
    requires disk.restapi.sdk;
    requires org.mapstruct;

    // Only the public types of packages listed here are visible to other modules, so a new package
    // must be added to this list before other modules can use it.
    exports com.selnenia.goodmanagement.classes;
    exports com.selnenia.goodmanagement.classes.models;
    exports com.selnenia.goodmanagement.classes.tools;
    exports com.selnenia.goodmanagement.classes.helpers;
    exports com.selnenia.goodmanagement.classes.models.organizationalpolicy;
    exports com.selnenia.goodmanagement.classes.enums;
    exports com.selnenia.goodmanagement.classes.models.planning;
    exports com.selnenia.goodmanagement.classes.models.staff;
    exports com.selnenia.goodmanagement.classes.models.statistics;
    exports com.selnenia.goodmanagement.classes.models.help;
    exports com.selnenia.goodmanagement.classes.models.communication;
    exports com.selnenia.goodmanagement.classes.application;
    exports com.selnenia.goodmanagement.classes.models.permissions;
    exports com.selnenia.goodmanagement.classes.mapping;
    exports com.selnenia.goodmanagement.classes.interfaces;
    exports com.selnenia.goodmanagement.classes.mappers;
    exports com.selnenia.goodmanagement.classes.storage;
}

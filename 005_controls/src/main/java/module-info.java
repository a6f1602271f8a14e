/**
 * Declares the controls module: the modules whose packages its code may read, the packages whose
 * public types other modules may use, and four packages opened to Gson for reflection. A package
 * left out of the exports list stays hidden from every other module even if its types are public.
 * A required module that cannot be found stops the module graph from resolving at compile time or
 * at launch.
 */
module com.selnenia.goodmanagement.controls {
    // Modules named with mixed case or dots, such as MaterialFX or VirtualizedFX, must match the
    // module names those jars declare or get as automatic modules, spelled exactly as written
    // here.
    requires com.jfoenix;
    requires MaterialFX;

    requires javafx.graphics;
    requires javafx.controls;
    requires javafx.web;

    requires jiconfont.google.material.design.icons;
    requires jiconfont.javafx;
    requires org.apache.commons.lang3;
    requires imgscalr.lib;
    requires java.desktop;
    requires com.selnenia.goodmanagement.classes;
    requires com.selnenia.goodmanagement.api;
    requires com.dlsc.gemsfx;
    requires javafx.swing;
    requires jdk.xml.dom;

    requires disk.restapi.sdk;
    requires org.fxmisc.richtext;
    requires reactfx;
    requires jiconfont.font.awesome;
    requires jiconfont;
    requires org.eclipse.fx.ui.controls;
    requires net.synedra.validatorfx;
    requires VirtualizedFX;

    requires okhttp;
    requires okhttp3;
    requires com.google.gson;
    requires pdfbox;

    exports com.selnenia.goodmanagement.controls.skins.dashboard.widgets;

    // An export grants compile-time and run-time access to public types and members only, not
    // reflective access to private fields.
    exports com.selnenia.goodmanagement.controls;
    exports com.selnenia.goodmanagement.controls.assistant;     
    exports com.selnenia.goodmanagement.controls.assistant.settings;
    exports com.selnenia.goodmanagement.controls.assistant.pages.menu;
    exports com.selnenia.goodmanagement.controls.assistant.pages.workingplan;
    exports com.selnenia.goodmanagement.controls.assistant.pages.goals;
    exports com.selnenia.goodmanagement.controls.assistant.pages.communication;
    exports com.selnenia.goodmanagement.controls.assistant.pages.group;
    exports com.selnenia.goodmanagement.controls.assistant.pages.chat;
    exports com.selnenia.goodmanagement.controls.assistant.pages.orders;
    exports com.selnenia.goodmanagement.controls.assistant.pages.strategy;
    exports com.selnenia.goodmanagement.controls.assistant.pages.policy;
    exports com.selnenia.goodmanagement.controls.utils;
    exports com.selnenia.goodmanagement.controls.cells;
    exports com.selnenia.goodmanagement.controls.events;
    exports com.selnenia.goodmanagement.controls.organizationalpolicy;
    exports com.selnenia.goodmanagement.controls.enums;
    exports com.selnenia.goodmanagement.controls.dashboard;
    exports com.selnenia.goodmanagement.controls.dashboard.widgets;
    exports com.selnenia.goodmanagement.controls.dialogs;
    exports com.selnenia.goodmanagement.controls.dialogs.HoldingSchema;
    exports com.selnenia.goodmanagement.controls.animations.organizationalpolicy;
    exports com.selnenia.goodmanagement.controls.fonts;
    exports com.selnenia.goodmanagement.controls.organizationstructure.holdingschema;
    exports com.selnenia.goodmanagement.controls.organizationstructure.organizationschema;
    exports com.selnenia.goodmanagement.controls.planning;
    exports com.selnenia.goodmanagement.controls.animations.basic;
    exports com.selnenia.goodmanagement.controls.animations.planning;
    exports com.selnenia.goodmanagement.controls.statistics;
    exports com.selnenia.goodmanagement.controls.staff;
    exports com.selnenia.goodmanagement.controls.organizationstructure.templateschema;
    exports com.selnenia.goodmanagement.controls.organizationstructure;
    exports com.selnenia.goodmanagement.controls.records;
    exports com.selnenia.goodmanagement.controls.adapters;
    exports com.selnenia.goodmanagement.controls.tooltips;
    // Opening a package lets Gson reflectively read and write non-public fields when it serializes
    // or deserializes classes there; without the opens clause such access fails at run time with
    // an InaccessibleObjectException.
    opens com.selnenia.goodmanagement.controls.assistant.settings to com.google.gson;
    opens com.selnenia.goodmanagement.controls.records to com.google.gson;
    opens com.selnenia.goodmanagement.controls.dashboard to com.google.gson;
    opens com.selnenia.goodmanagement.controls.dialogs to com.google.gson;
}

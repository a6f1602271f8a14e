/**
 * Declares the controls module: the modules it reads, the packages it makes available to other
 * modules, and the packages it opens to Gson for reflection. The rich text editor in this module
 * relies on javafx.web, java.desktop and org.apache.commons.lang3 from this list.
 */
module com.selnenia.goodmanagement.controls {
    // Each requires makes the named module's exported packages readable here; every listed module
    // must be present on the module path at compile time and at startup.
    requires com.jfoenix;
    requires MaterialFX;
    requires javafx.graphics;
    requires javafx.controls;
    // Supplies HTMLEditor and WebView, which AdvancedTextEditor extends and runs scripts in.
    requires javafx.web;
    requires jiconfont.google.material.design.icons;
    requires jiconfont.javafx;
    requires org.apache.commons.lang3;
    requires imgscalr.lib;
    // Supplies AWT Desktop and ImageIO, which the editor uses to open the system browser and to
    // encode inserted images.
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
    requires net.synedra.validatorfx;
    requires VirtualizedFX;
    requires okhttp;
    requires okhttp3;
    requires com.google.gson;
    requires pdfbox;

    // Only exported packages are accessible to code in other modules; unexported packages of this
    // module stay internal.
    exports com.selnenia.goodmanagement.controls.skins.dashboard.widgets;
    exports com.selnenia.goodmanagement.controls;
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
    exports com.selnenia.goodmanagement.controls.widgets;
    exports com.selnenia.goodmanagement.controls.records;
    exports com.selnenia.goodmanagement.controls.adapters;
    exports com.selnenia.goodmanagement.controls.tooltips;
    exports com.selnenia.goodmanagement.controls.widgets.settings;
    exports com.selnenia.goodmanagement.controls.assistant.settings;
    exports com.selnenia.goodmanagement.controls.assistant.pages.chat;
    exports com.selnenia.goodmanagement.controls.assistant.pages.communication;
    exports com.selnenia.goodmanagement.controls.assistant.pages.group;
    exports com.selnenia.goodmanagement.controls.assistant.pages.orders;
    exports com.selnenia.goodmanagement.controls.assistant.pages.workingplan;
    exports com.selnenia.goodmanagement.controls.cells.base;

    // Each opens grants Gson deep reflective access at runtime, including to private fields, so it
    // can serialize and deserialize classes in these packages; their public types are also
    // exported above.
    opens com.selnenia.goodmanagement.controls.records to com.google.gson;
    opens com.selnenia.goodmanagement.controls.widgets.settings to com.google.gson;
    opens com.selnenia.goodmanagement.controls.dashboard to com.google.gson;
    opens com.selnenia.goodmanagement.controls.dialogs to com.google.gson;
    opens com.selnenia.goodmanagement.controls.assistant.settings to com.google.gson;
}

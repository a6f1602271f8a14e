/**
 * Declares the application module and its dependencies: JavaFX, MaterialFX and other UI libraries,
 * Retrofit and OkHttp for the API, Gson, preferences, and the project's api, classes and controls
 * modules. Controllers are opened to javafx.fxml for reflective FXML injection, and settings are
 * opened to Gson for reflective serialization.
 */
module com.selnenia.goodmanagement.app {
    requires com.jfoenix;
    requires com.selnenia.goodmanagement.api;
    requires com.selnenia.goodmanagement.classes;
    requires com.selnenia.goodmanagement.controls;
    requires javafx.graphics;
    requires javafx.controls;
    requires jiconfont.google.material.design.icons;
    requires jiconfont.javafx;
    requires net.synedra.validatorfx;
    requires okhttp3;
    requires retrofit2;
    requires com.dlsc.gemsfx;
    requires javafx.fxml;
    requires annotations;
    requires java.desktop;
    requires java.prefs;
    requires MaterialFX;
    requires com.google.gson;
    requires java.sql;
    requires org.slf4j;
    requires VirtualizedFX;
    requires java.net.http;
    requires org.mapstruct;
    exports com.selnenia.goodmanagement.app;
    exports com.selnenia.goodmanagement.app.controllers;
    opens com.selnenia.goodmanagement.app.controllers to javafx.fxml;
    opens com.selnenia.goodmanagement.app.settings to com.google.gson;
}

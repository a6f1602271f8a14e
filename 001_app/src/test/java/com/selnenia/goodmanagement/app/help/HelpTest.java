/*
 * Opens the help window as the dashboard does and waits for its article list. The tests check the
 * list order, the HTML the viewer renders for a chosen article, the page for an article without
 * content, and the server's message for an unknown article. Login happens once for the class, and
 * each test builds a new model, controller and view. The view's private list and web view are
 * reached by reflection through their field names, and the rendered page is read with JavaScript
 * in the web view.
 */
package com.selnenia.goodmanagement.app.help;

import com.selnenia.goodmanagement.app.StandIn;
import com.selnenia.goodmanagement.app.controllers.HelpController;
import com.selnenia.goodmanagement.app.models.HelpModel;
import com.selnenia.goodmanagement.app.views.HelpView;
import com.selnenia.goodmanagement.classes.models.help.HelpArticleViewModel;
import com.selnenia.goodmanagement.classes.tools.ApplicationProperties;
import com.selnenia.goodmanagement.controls.HelpViewer;
import io.github.palexdev.materialfx.controls.MFXListView;
import javafx.scene.web.WebView;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.lang.reflect.Field;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/** The help screen (HelpView, HelpController, HelpModel, HelpViewer) against the stand-in's seeded articles. */
class HelpTest {

    /**
     * Reassigned by each call of open, so every test works on its own window.
     */
    private HelpModel model;
    private HelpController controller;
    private HelpView view;

    @BeforeAll
    static void logIn() throws Exception {
        // All tests use the selected role of this one login.
        assertNull(StandIn.login(1, 1, "alpha-1").getExceptionMessage());
    }

    /** Opens the help window as DashboardController.openHelpSection does and waits for the list. */
    private void open() throws Exception {
        StandIn.fx(() -> {
            model = new HelpModel(ApplicationProperties.getApplicationUser().getSelectedRole());
            controller = new HelpController(model);
            view = new HelpView(controller, model);
            view.show();
            return null;
        });
        // Articles load asynchronously; both null and empty mean the list has not arrived yet.
        StandIn.await(() -> model.getArticles() != null && !model.getArticles().isEmpty());
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the runtime class itself, so a field declared in a
        // superclass is not found. The cast is unchecked: a wrong type fails only at the caller's
        // assignment.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(owner);
    }

    /** Picks the article in the list as a click does and waits for the page the viewer loads. */
    private String choose(String name) throws Exception {
        MFXListView<HelpArticleViewModel> list = field(view, "lstArticles");
        // Takes two steps: the viewer field of the view, then that viewer's wbvContent.
        WebView page = field(field(view, "viewer"), "wbvContent");
        StandIn.fx(() -> {
            // Selecting through the list's selection model runs what a click runs; a name not in
            // the list throws from orElseThrow.
            list.getSelectionModel().selectItem(model.getArticles().stream().filter(x -> name.equals(x.getName())).findFirst().orElseThrow());
            return null;
        });
        // The first wait covers the model getting the content. The second covers the web view
        // rendering it, since reading innerHTML earlier could see an empty page; the body check
        // avoids an error while no body exists yet.
        StandIn.await(() -> model.getSelectedArticle() != null && model.getSelectedArticle().getContent() != null);
        StandIn.await(() -> !String.valueOf(page.getEngine().executeScript("document.body ? document.body.innerText : ''")).isBlank());
        // innerHTML keeps the markup, so callers can check tags such as the heading.
        return StandIn.fx(() -> String.valueOf(page.getEngine().executeScript("document.body.innerHTML")));
    }

    @Test
    void theArticlesAreListedInOrderAndTheChosenOneIsShownThroughTheBasePage() throws Exception {
        open();
        // The expected list must match element for element and in order.
        assertEquals(List.of("Начало работы", "Персонал", "Статистика"),
                model.getArticles().stream().map(HelpArticleViewModel::getName).toList());

        String page = choose("Персонал");
        assertTrue(page.contains("<h1>Персонал</h1>"), page);
        assertTrue(page.contains("Создать сотрудника"), page);
    }

    @Test
    void anArticleWithoutContentShowsTheEmptyPage() throws Exception {
        open();
        // An article without content shows this fixed text instead of an empty page.
        assertTrue(choose("Статистика").contains("Статья пока не заполнена."));
    }

    @Test
    void anUnknownArticleShowsTheServersMessage() throws Exception {
        open();
        HelpArticleViewModel missing = new HelpArticleViewModel();
        missing.setId(99);
        // Id 99 belongs to no article the list holds, so the server answers with an error.
        controller.updateSelectedArticle(missing);
        StandIn.await(() -> model.getExceptionMessage() != null);
        assertEquals("Статья помощи не найдена", model.getExceptionMessage());
        // A failed lookup leaves the passed article's content unset.
        assertNull(missing.getContent());
    }
}

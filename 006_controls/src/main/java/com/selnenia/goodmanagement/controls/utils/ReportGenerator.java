/*
 * Builds an HTML report from a list of objectives. The page and item templates are loaded once, in
 * the constructor. generate renders each objective through the item template in list order and
 * places the joined result into the page's $body placeholder.
 */
package com.selnenia.goodmanagement.controls.utils;

import com.selnenia.goodmanagement.classes.helpers.DateTimeConverter;
import com.selnenia.goodmanagement.classes.models.planning.ObjectiveViewModel;
import com.selnenia.goodmanagement.controls.ResourceManager;

import java.util.List;

/**
 * Генерация отчета
 */
public class ReportGenerator {
    private final List<ObjectiveViewModel> objectives;
    private final String template;
    private final String itemTemplate;

    public ReportGenerator(List<ObjectiveViewModel> objectives) {
        this.objectives = objectives;

        template = ResourceManager.loadAsText("templates/ReportTemplate.html");
        itemTemplate = ResourceManager.loadAsText("templates/ReportItemTemplate.html");
    }

    /**
     * Генерация HTML отчета
     * @return Отформатированный html документ с создержанием
     */
    public String generate() {
        String content = "";

        // An empty list gives an empty body. A null list or a null element throws
        // NullPointerException.
        for (ObjectiveViewModel o : objectives) {
            content = content.concat(generateItem(o));
        }

        return template.replace("$body", content);
    }

    private String generateItem(ObjectiveViewModel item) {
        String html = itemTemplate.replace("$description", item.getGoal() != null ? item.getGoal() : "");

        // The deadline paragraph is appended after the filled item template, written as day, month
        // and two-digit year.
        if (item.getDeadline() != null)
            html = html.concat(String.format("<p class=\"deadline\">Сдать до:%s</p>",
                    DateTimeConverter.toString(item.getDeadline(), "dd.MM.yy")));

        return html;
    }

    /**
     * Uses a fixed label per level when the name is null. Levels without a case get empty text.
     */
    private String getTitle(ObjectiveViewModel item) {
        if (item.getName() != null)
            return item.getName();
        else
            return switch (item.getLevel()) {
                case PersonalTask -> "Личная задача";
                case Program -> "Программа";
                case ProgramTask -> "Задача программы";
                case RegularTask -> "Приказ";
                default -> "";
            };
    }
}

/*
 * Fills HTML templates by replacing literal placeholders, with one method for directives and one
 * for help articles. String.replace swaps every occurrence of a placeholder, and a placeholder the
 * template lacks is simply skipped.
 */
package com.selnenia.goodmanagement.controls.utils;

import com.selnenia.goodmanagement.classes.helpers.DateTimeConverter;
import com.selnenia.goodmanagement.classes.models.help.HelpArticleViewModel;
import com.selnenia.goodmanagement.classes.models.organizationalpolicy.DirectiveViewModel;

public class HTMLFormatter {
    /**
     * The header is the type word followed by "№" and the number when the number is positive; zero
     * or below gives the bare word. A null directive or a null type throws NullPointerException.
     */
    public static String formatDirective(String htmlTemplate, DirectiveViewModel directive) {
        switch (directive.getType()) {
            case Directive ->
                    htmlTemplate = directive.getNumber() > 0 ? htmlTemplate.replace("%HEADER%", String.format("Директива №%d", directive.getNumber()))
                            : htmlTemplate.replace("%HEADER%", "Директива");
            case Order ->
                    htmlTemplate = directive.getNumber() > 0 ? htmlTemplate.replace("%HEADER%", String.format("Распоряжение №%d", directive.getNumber()))
                            : htmlTemplate.replace("%HEADER%", "Распоряжение");
            case Instruction ->
                    htmlTemplate = directive.getNumber() > 0 ? htmlTemplate.replace("%HEADER%", String.format("Инструкция №%d", directive.getNumber()))
                            : htmlTemplate.replace("%HEADER%", "Инструкция");
        }
        // Null fields become empty text, except a null title, which gets a fixed fallback title.
        // The date is written as day.month.four-digit-year after a fixed prefix word.
        htmlTemplate = directive.getFrom() == null ? htmlTemplate.replace("%PUBLISHED%", "") : htmlTemplate.replace("%PUBLISHED%", String.format("От %s", DateTimeConverter.toString(directive.getFrom(), "dd.MM.yyyy")));
        htmlTemplate = directive.getTitle() == null ? htmlTemplate.replace("%TITLE%", "Без названия") : htmlTemplate.replace("%TITLE%", directive.getTitle());
        htmlTemplate = directive.getBody() == null ? htmlTemplate.replace("%CONTENT%", "") : htmlTemplate.replace("%CONTENT%", directive.getBody());
        htmlTemplate = directive.getSignature() == null ? htmlTemplate.replace("%SIGNATURE%", "") : htmlTemplate.replace("%SIGNATURE%", directive.getSignature());
        return htmlTemplate;
    }

    public static String formatHelpArticle(String htmlTemplate, HelpArticleViewModel article) {
        // A null article returns the template unchanged, placeholders included. A null name or
        // null content becomes empty text.
        if(article == null)
            return htmlTemplate;
        htmlTemplate = article.getName() == null ? htmlTemplate.replace("%HEADER%", "") : htmlTemplate.replace("%HEADER%", article.getName());
        htmlTemplate = article.getContent() == null ? htmlTemplate.replace("%CONTENT%", "") : htmlTemplate.replace("%CONTENT%", article.getContent());
        return htmlTemplate;
    }
}

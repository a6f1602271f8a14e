package com.selnenia.goodmanagement.server.state;

/**
 * Stand-in server (replaces the outside GoodManagement server for local runs and tests).
 * A help article (help, help/{id}): its name, topic (a HelpArticleType name), place in the list
 * and HTML content. Read from help-articles.json, the help part of the stand-in's seed data.
 */
public class HelpArticle extends Entity {
    public String name;
    public String type;
    public int order;
    public String content;
}

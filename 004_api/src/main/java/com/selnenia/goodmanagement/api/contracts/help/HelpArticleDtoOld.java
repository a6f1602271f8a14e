/*
 * Gson data carrier for a help article: its id, name, type, order and content. Keys are read
 * capitalized or lowercase and written capitalized.
 */
package com.selnenia.goodmanagement.api.contracts.help;

import com.google.gson.annotations.SerializedName;
import com.selnenia.goodmanagement.api.enums.HelpArticleType;

@Deprecated
public class HelpArticleDtoOld {
    /**
     * An Integer, so it can be null, while order is an int that falls back to 0.
     */
    @SerializedName(value = "Id", alternate = "id")
    private Integer id;

    @SerializedName(value = "Name", alternate = "name")
    private String name;

    /**
     * Gson matches the enum by constant name, and an unrecognized name reads as null.
     */
    @SerializedName(value = "Type", alternate = "type")
    private HelpArticleType type;

    @SerializedName(value = "Order", alternate = "order")
    private int order;

    @SerializedName(value = "Content", alternate = "content")
    private String content;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public HelpArticleType getType() {
        return type;
    }

    public void setType(HelpArticleType type) {
        this.type = type;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}

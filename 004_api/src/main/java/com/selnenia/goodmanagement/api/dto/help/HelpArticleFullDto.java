/*
 * Holds a help article's id, name, type, order value and content for Gson to bind, with no logic.
 */
package com.selnenia.goodmanagement.api.dto.help;

import com.google.gson.annotations.SerializedName;
import com.selnenia.goodmanagement.api.enums.HelpArticleType;

public class HelpArticleFullDto {
    /**
     * id is a boxed Integer and may be null, for example when the JSON leaves it out.
     */
    @SerializedName("id")
    private Integer id;

    @SerializedName("name")
    private String name;

    /**
     * type takes the HelpArticleType constant named in the JSON string, or null for an unknown
     * name.
     */
    @SerializedName("type")
    private HelpArticleType type;

    /**
     * order is a primitive, so a missing key reads as 0.
     */
    @SerializedName("order")
    private int order;

    @SerializedName("content")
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

/*
 * Holds one strategy block: id, title, description, BlockType and order, each mapped by
 * @SerializedName to a matching JSON key, with accessors only. IdeaDetailsDto, IdeaStrategyDto and
 * StrategyDetailsDto keep lists of it.
 */
package com.selnenia.goodmanagement.api.dto.planning;

import com.google.gson.annotations.SerializedName;
import com.selnenia.goodmanagement.api.enums.BlockType;

public class BlockStrategyDto {
    /**
     * Boxed Integer, so it is null when the JSON omits id.
     */
    @SerializedName("id")
    private Integer id;

    @SerializedName("title")
    private String title;

    @SerializedName("description")
    private String description;

    @SerializedName("type")
    private BlockType type;

    /**
     * Also boxed; nothing here makes order values unique or contiguous.
     */
    @SerializedName("order")
    private Integer order;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public BlockType getType() {
        return type;
    }

    public void setType(BlockType type) {
        this.type = type;
    }

    public Integer getOrder() {
        return order;
    }

    public void setOrder(Integer order) {
        this.order = order;
    }
}

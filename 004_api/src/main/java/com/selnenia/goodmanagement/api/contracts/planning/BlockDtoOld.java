/*
 * Gson data carrier for a block: its id, title, description, type and order. Keys are read
 * capitalized or lowercase and written capitalized.
 */
package com.selnenia.goodmanagement.api.contracts.planning;

import com.google.gson.annotations.SerializedName;
import com.selnenia.goodmanagement.api.enums.BlockType;

@Deprecated
public class BlockDtoOld {
    /**
     * An Integer, so it can be null, while order is an int that reads as 0 when its key is absent.
     */
    @SerializedName(value = "Id", alternate = "id")
    private Integer id;

    @SerializedName(value = "Title", alternate = "title")
    private String title;

    @SerializedName(value = "Description", alternate = "description")
    private String description;

    /**
     * An unrecognized enum name reads as null.
     */
    @SerializedName(value = "Type", alternate = "type")
    private BlockType type;

    @SerializedName(value = "Order", alternate = "order")
    private int order;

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

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }
}

/*
 * Gson-mapped terminal level with an id, order, name and three display flags, each bound to its
 * JSON key. TerminalLevelFullDto holds the same fields plus two permission maps. The accessors
 * only store and return fields.
 */
package com.selnenia.goodmanagement.api.dto.organizationschema;

import com.google.gson.annotations.SerializedName;

public class TerminalLevelDetailedDto {
    @SerializedName("id")
    private int id;

    /**
     * Order is stored as given, with no sorting or uniqueness check here. A missing key reads as
     * 0.
     */
    @SerializedName("order")
    private int order;

    @SerializedName("name")
    private String name;

    /**
     * The three flags are primitive booleans, so a key missing from the JSON reads as false.
     */
    @SerializedName("showPerfectPicture")
    private boolean showPerfectPicture;

    @SerializedName("showCKP")
    private boolean showCKP;

    @SerializedName("chartAlignTerminals")
    private boolean chartAlignTerminals;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isShowPerfectPicture() {
        return showPerfectPicture;
    }

    public void setShowPerfectPicture(boolean showPerfectPicture) {
        this.showPerfectPicture = showPerfectPicture;
    }

    public boolean isShowCKP() {
        return showCKP;
    }

    public void setShowCKP(boolean showCKP) {
        this.showCKP = showCKP;
    }

    public boolean isChartAlignTerminals() {
        return chartAlignTerminals;
    }

    public void setChartAlignTerminals(boolean chartAlignTerminals) {
        this.chartAlignTerminals = chartAlignTerminals;
    }
}

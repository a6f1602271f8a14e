/*
 * Groups a display order, a name, a color string, four boolean display flags and an organization
 * id into one Gson-mapped object. Gson writes each field under its PascalCase key and also accepts
 * the camelCase spelling on input. It reads and writes the fields directly, so the accessors play
 * no part in the shape of the JSON.
 */
package com.selnenia.goodmanagement.api.requests.terminal;

import com.google.gson.annotations.SerializedName;

public class AddTerminalLevelRequest {
    @SerializedName(value = "Order", alternate = "order")
    private int order;
    @SerializedName(value = "Name", alternate = "name")
    private String name;
    @SerializedName(value = "Color", alternate = "color")
    private String color;
    /**
     * The getter and setter drop the "is" prefix (isTransparentColor, setTransparentColor), so
     * bean-style tools see a property named transparentColor. The JSON key stays
     * IsTransparentColor.
     */
    @SerializedName(value = "IsTransparentColor", alternate = "isTransparentColor")
    private boolean isTransparentColor;
    @SerializedName(value = "ShowPerfectPicture", alternate = "showPerfectPicture")
    private boolean showPerfectPicture;
    @SerializedName(value = "ShowCKP", alternate = "showCKP")
    private boolean showCKP;
    @SerializedName(value = "ChartAlignTerminals", alternate = "chartAlignTerminals")
    private boolean chartAlignTerminals;
    /**
     * All fields except name and color are primitives, so absent numeric keys read as 0 and absent
     * flags read as false.
     */
    @SerializedName(value = "OrganizationId", alternate = "organizationId")
    private int organizationId;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public boolean isTransparentColor() {
        return isTransparentColor;
    }

    public void setTransparentColor(boolean transparentColor) {
        isTransparentColor = transparentColor;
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

    public int getOrganizationId() {
        return organizationId;
    }

    public void setOrganizationId(int organizationId) {
        this.organizationId = organizationId;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }
}

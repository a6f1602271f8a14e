/*
 * Holds release information read from JSON by Gson: the latest and minimal version strings, plus a
 * download URL and a CDN URL.
 */
package com.selnenia.goodmanagement.api.contracts.application;

import com.google.gson.annotations.SerializedName;

public class ReleasesDto {

    /**
     * Kept as a raw string; no version comparison happens here.
     */
    @SerializedName(value = "LatestVersion", alternate = "latestVersion")
    private String latestVersion;

    @SerializedName(value = "MinimalVersion", alternate = "minimalVersion")
    private String minimalVersion;

    /**
     * Only the exact key downloadUrl matches, unlike the version fields, which also take a
     * PascalCase spelling. cdnUrl below works the same way.
     */
    @SerializedName("downloadUrl")
    private String downloadUrl;

    @SerializedName("cdnUrl")
    private String cdnUrl;

    public String getLatestVersion() {
        return latestVersion;
    }

    public void setLatestVersion(String latestVersion) {
        this.latestVersion = latestVersion;
    }

    public String getMinimalVersion() {
        return minimalVersion;
    }

    public void setMinimalVersion(String minimalVersion) {
        this.minimalVersion = minimalVersion;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getCdnUrl() {
        return cdnUrl;
    }

    public void setCdnUrl(String cdnUrl) {
        this.cdnUrl = cdnUrl;
    }
}

/*
 * Holds one flat record of image, indicator, status, title and type with plain accessors and no
 * nested types. The @SerializedName keys let Gson map it to and from JSON, and no method checks or
 * converts any value.
 */
package com.taltarel.models;

import com.google.gson.annotations.SerializedName;

public final class SettingsModel {
    @SerializedName("image")
    private Integer image;
    @SerializedName("indicator")
    private Boolean indicator;
    @SerializedName("status")
    private String status;
    @SerializedName("title")
    private String title;
    @SerializedName("type")
    private String type;

    public final Integer getImage() {
        return image;
    }

    public final Boolean getIndicator() {
        return indicator;
    }

    public final String getStatus() {
        return status;
    }

    public final String getTitle() {
        return title;
    }

    public final String getType() {
        return type;
    }

    public final void setImage(Integer value) {
        image = value;
    }

    public final void setIndicator(Boolean value) {
        indicator = value;
    }

    public final void setStatus(String value) {
        status = value;
    }

    public final void setTitle(String value) {
        title = value;
    }

    public final void setType(String value) {
        type = value;
    }
}

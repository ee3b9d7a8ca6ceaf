/*
 * Holds one Gson-decoded reply in which each @SerializedName field takes the JSON value under that
 * key, and all three values stay plain text.
 */
package com.taltarel.models;

import com.google.gson.annotations.SerializedName;

public final class CMSModel {
    @SerializedName("message")
    private String message;
    /**
     * Here result is a single string, unlike the list or object results of the other reply models,
     * and it is null when the key is absent.
     */
    @SerializedName("result")
    private String result;
    @SerializedName("status")
    private String status;

    public final String getMessage() {
        return this.message;
    }

    public final String getResult() {
        return this.result;
    }

    public final String getStatus() {
        return this.status;
    }

    public final void setMessage(String message) {
        this.message = message;
    }

    public final void setResult(String result) {
        this.result = result;
    }

    public final void setStatus(String status) {
        this.status = status;
    }
}

/*
 * Decodes a reply in which "result" is one MingleModel.Result object rather than a list, alongside
 * the usual message and status strings.
 */
package com.taltarel.models;

import com.google.gson.annotations.SerializedName;

public final class MingleModelAdd {
    @SerializedName("message")
    private String message;
    @SerializedName("result")
    private MingleModel.Result result;
    @SerializedName("status")
    private String status;

    public final String getMessage() {
        return message;
    }

    public final MingleModel.Result getResult() {
        return result;
    }

    public final String getStatus() {
        return status;
    }

    public final void setMessage(String value) {
        message = value;
    }

    public final void setResult(MingleModel.Result value) {
        result = value;
    }

    public final void setStatus(String value) {
        status = value;
    }
}

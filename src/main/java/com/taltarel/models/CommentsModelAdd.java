/*
 * Decodes a reply whose result is one comment rather than a list, reusing CommentsModel.Result so
 * the single comment has the same fields and nested User as the list form.
 */
package com.taltarel.models;

import com.google.gson.annotations.SerializedName;

public final class CommentsModelAdd {
    @SerializedName("message")
    private String message;
    /**
     * Null when the key is absent; Gson fails on a JSON array here, since this type takes a single
     * object.
     */
    @SerializedName("result")
    private CommentsModel.Result result;
    @SerializedName("status")
    private String status;

    public final String getMessage() {
        return this.message;
    }

    public final CommentsModel.Result getResult() {
        return this.result;
    }

    public final String getStatus() {
        return this.status;
    }

    public final void setMessage(String message) {
        this.message = message;
    }

    public final void setResult(CommentsModel.Result result) {
        this.result = result;
    }

    public final void setStatus(String status) {
        this.status = status;
    }
}

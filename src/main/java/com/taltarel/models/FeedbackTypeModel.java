/*
 * Decodes a reply whose result is a list of entries, each with an id, a keyword and its own status
 * separate from the reply-level status. Gson fills fields by their @SerializedName keys and leaves
 * absent ones null.
 */
package com.taltarel.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public final class FeedbackTypeModel {
    @SerializedName("message")
    private String message;
    @SerializedName("result")
    private ArrayList<Result> result;
    @SerializedName("status")
    private String status;

    /**
     * Inner class, so a hand-built entry needs a FeedbackTypeModel instance, as in model.new
     * Result().
     */
    public final class Result {
        @SerializedName("id")
        private String id;
        @SerializedName("keyword")
        private String keyword;
        /**
         * Entry status, read from the same key name as the outer status but at the element level,
         * so the two never overwrite each other.
         */
        @SerializedName("status")
        private String status;

        public Result() {
        }

        public final String getId() {
            return this.id;
        }

        public final String getKeyword() {
            return this.keyword;
        }

        public final String getStatus() {
            return this.status;
        }

        public final void setId(String id) {
            this.id = id;
        }

        public final void setKeyword(String keyword) {
            this.keyword = keyword;
        }

        public final void setStatus(String status) {
            this.status = status;
        }
    }

    public final String getMessage() {
        return this.message;
    }

    /**
     * Returns the stored list itself; null if the reply had no result key.
     */
    public final ArrayList<Result> getResult() {
        return this.result;
    }

    public final String getStatus() {
        return this.status;
    }

    public final void setMessage(String message) {
        this.message = message;
    }

    public final void setResult(ArrayList<Result> result) {
        this.result = result;
    }

    public final void setStatus(String status) {
        this.status = status;
    }
}

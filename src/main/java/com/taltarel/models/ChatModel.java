/*
 * Decodes a chat reply with Gson: the outer object carries message and status text, and result is
 * a list of Result entries, each filled field by field from keys such as from_id, to_id, key and
 * timestamp. Every leaf value, including timestamp and is_read, is held as a String, so callers
 * that sort by time or test read state must parse or compare the text themselves.
 */
package com.taltarel.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public final class ChatModel {
    @SerializedName("message")
    private String message;
    /**
     * Null when the reply has no result key; an empty JSON array gives an empty list instead.
     */
    @SerializedName("result")
    private ArrayList<Result> result;
    @SerializedName("status")
    private String status;

    /**
     * Non-static inner class, so building one in code needs an enclosing ChatModel, as in
     * model.new Result().
     */
    public final class Result {
        @SerializedName("content")
        private String content;
        @SerializedName("from_id")
        private String from_id;
        @SerializedName("key")
        private String key;
        @SerializedName("is_read")
        private String is_read;
        @SerializedName("location")
        private String location;
        @SerializedName("timestamp")
        private String timestamp;
        @SerializedName("to_id")
        private String to_id;
        @SerializedName("type")
        private String type;

        public Result() {
        }

        public final String getContent() {
            return this.content;
        }

        public final String getFrom_id() {
            return this.from_id;
        }

        public final String getKey() {
            return this.key;
        }

        public final String getLocation() {
            return this.location;
        }

        public final String getTimestamp() {
            return this.timestamp;
        }

        public final String getTo_id() {
            return this.to_id;
        }

        public final String getType() {
            return this.type;
        }

        /**
         * Reads is_read; the accessor pair is is_read() and set_read(), not getIs_read or
         * setIs_read.
         */
        public final String is_read() {
            return this.is_read;
        }

        public final void setContent(String content) {
            this.content = content;
        }

        public final void setFrom_id(String from_id) {
            this.from_id = from_id;
        }

        public final void setKey(String key) {
            this.key = key;
        }

        public final void setLocation(String location) {
            this.location = location;
        }

        public final void setTimestamp(String timestamp) {
            this.timestamp = timestamp;
        }

        public final void setTo_id(String to_id) {
            this.to_id = to_id;
        }

        public final void setType(String type) {
            this.type = type;
        }

        public final void set_read(String is_read) {
            this.is_read = is_read;
        }
    }

    public final String getMessage() {
        return this.message;
    }

    /**
     * Returns the stored list itself, not a copy, so adding or removing entries through it changes
     * this model.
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

/*
 * Decodes a reply listing people, where each Result carries profile fields (names, email, address,
 * profession, picture, verified, online, mate_status, notificationToken) together with message
 * fields (content, from_id, to_id, key, timestamp, type, is_read) that match ChatModel.Result key
 * for key. Which fields a reply fills depends on the JSON, and the rest stay null. A total sits
 * beside the list as text. FilterMingleModel reuses Result as its mates.items element, so adding
 * or renaming a key here changes that reply too.
 */
package com.taltarel.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public final class MatesModel {
    @SerializedName("message")
    private String message;
    @SerializedName("result")
    private ArrayList<Result> result;
    @SerializedName("status")
    private String status;
    /**
     * total is independent of result.size(): Gson copies it from the JSON and nothing here keeps
     * the two in step, so a total of "40" can arrive with a list of 20.
     */
    @SerializedName("total")
    private String total;

    /**
     * Inner class holding 18 fields, all Strings; a hand-built entry needs a MatesModel, as in
     * mates.new Result().
     */
    public final class Result {
        @SerializedName("address")
        private String address;
        @SerializedName("content")
        private String content;
        @SerializedName("email")
        private String email;
        @SerializedName("first_name")
        private String first_name;
        @SerializedName("from_id")
        private String from_id;
        /**
         * id is the entry's own id; from_id and to_id are separate keys and are null when the
         * reply carries no message data.
         */
        @SerializedName("id")
        private String id;
        @SerializedName("key")
        private String key;
        @SerializedName("last_name")
        private String last_name;
        @SerializedName("mate_status")
        private String mate_status;
        /**
         * notificationToken uses a camel-case key while the rest use underscores, so the JSON key
         * must match this spelling exactly.
         */
        @SerializedName("notificationToken")
        private String notificationToken;
        /**
         * online, mate_status and verified are text values, so checks on them compare strings.
         */
        @SerializedName("online")
        private String online;
        @SerializedName("profession")
        private String profession;
        @SerializedName("profile_picture")
        private String profile_picture;
        /**
         * is_read uses the accessor pair is_read() and set_read(), as in ChatModel.Result.
         */
        @SerializedName("is_read")
        private String is_read;
        @SerializedName("timestamp")
        private String timestamp;
        @SerializedName("to_id")
        private String to_id;
        @SerializedName("type")
        private String type;
        @SerializedName("verified")
        private String verified;

        public Result() {
        }

        public final String getAddress() {
            return this.address;
        }

        public final String getContent() {
            return this.content;
        }

        public final String getEmail() {
            return this.email;
        }

        public final String getFirst_name() {
            return this.first_name;
        }

        public final String getFrom_id() {
            return this.from_id;
        }

        public final String getId() {
            return this.id;
        }

        public final String getKey() {
            return this.key;
        }

        public final String getLast_name() {
            return this.last_name;
        }

        public final String getMate_status() {
            return this.mate_status;
        }

        public final String getNotificationToken() {
            return this.notificationToken;
        }

        public final String getOnline() {
            return this.online;
        }

        public final String getProfession() {
            return this.profession;
        }

        public final String getProfile_picture() {
            return this.profile_picture;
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

        public final String getVerified() {
            return this.verified;
        }

        public final String is_read() {
            return this.is_read;
        }

        public final void setAddress(String address) {
            this.address = address;
        }

        public final void setContent(String content) {
            this.content = content;
        }

        public final void setEmail(String email) {
            this.email = email;
        }

        public final void setFirst_name(String first_name) {
            this.first_name = first_name;
        }

        public final void setFrom_id(String from_id) {
            this.from_id = from_id;
        }

        public final void setId(String id) {
            this.id = id;
        }

        public final void setKey(String key) {
            this.key = key;
        }

        public final void setLast_name(String last_name) {
            this.last_name = last_name;
        }

        public final void setMate_status(String mate_status) {
            this.mate_status = mate_status;
        }

        public final void setNotificationToken(String notificationToken) {
            this.notificationToken = notificationToken;
        }

        public final void setOnline(String online) {
            this.online = online;
        }

        public final void setProfession(String profession) {
            this.profession = profession;
        }

        public final void setProfile_picture(String profile_picture) {
            this.profile_picture = profile_picture;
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

        public final void setVerified(String verified) {
            this.verified = verified;
        }

        public final void set_read(String is_read) {
            this.is_read = is_read;
        }
    }

    public final String getMessage() {
        return this.message;
    }

    /**
     * Returns the stored list itself, so edits through it change this model and anything sharing
     * it.
     */
    public final ArrayList<Result> getResult() {
        return this.result;
    }

    public final String getStatus() {
        return this.status;
    }

    /**
     * Raw total text; parse it before arithmetic, since Integer.parseInt throws
     * NumberFormatException on non-numeric or null input.
     */
    public final String getTotal() {
        return this.total;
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

    public final void setTotal(String total) {
        this.total = total;
    }
}

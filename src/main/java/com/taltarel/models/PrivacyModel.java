/*
 * Decodes a reply whose "result" is one object of string settings under keys such as chat,
 * comment, email and mingle, next to the message and status strings. No value is checked or
 * converted; each field stays exactly as the JSON gave it, or null when its key is absent. The
 * getters and setters only read and write those fields.
 */
package com.taltarel.models;

import com.google.gson.annotations.SerializedName;

public final class PrivacyModel {
    @SerializedName("message")
    private String message;
    @SerializedName("result")
    private Result result;
    @SerializedName("status")
    private String status;

    public final String getMessage() {
        return message;
    }

    public final Result getResult() {
        return result;
    }

    public final String getStatus() {
        return status;
    }

    public final void setMessage(String value) {
        message = value;
    }

    public final void setResult(Result value) {
        result = value;
    }

    public final void setStatus(String value) {
        status = value;
    }

    /**
     * Non-static inner class, so building one directly needs a PrivacyModel instance, as in
     * model.new Result(). Every field is a free-form String; no allowed set of values is enforced,
     * so callers compare the exact text.
     */
    public final class Result {
        @SerializedName("announcement")
        private String announcement;
        @SerializedName("chat")
        private String chat;
        @SerializedName("circle")
        private String circle;
        @SerializedName("comment")
        private String comment;
        @SerializedName("email")
        private String email;
        @SerializedName("interest")
        private String interest;
        @SerializedName("mingle")
        private String mingle;
        @SerializedName("profession")
        private String profession;

        public final String getAnnouncement() {
            return announcement;
        }

        public final String getChat() {
            return chat;
        }

        public final String getCircle() {
            return circle;
        }

        public final String getComment() {
            return comment;
        }

        public final String getEmail() {
            return email;
        }

        public final String getInterest() {
            return interest;
        }

        public final String getMingle() {
            return mingle;
        }

        public final String getProfession() {
            return profession;
        }

        /**
         * Setters only change the local object; nothing here sends the new value anywhere or
         * checks it.
         */
        public final void setAnnouncement(String value) {
            announcement = value;
        }

        public final void setChat(String value) {
            chat = value;
        }

        public final void setCircle(String value) {
            circle = value;
        }

        public final void setComment(String value) {
            comment = value;
        }

        public final void setEmail(String value) {
            email = value;
        }

        public final void setInterest(String value) {
            interest = value;
        }

        public final void setMingle(String value) {
            mingle = value;
        }

        public final void setProfession(String value) {
            profession = value;
        }
    }
}

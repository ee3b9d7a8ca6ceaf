/*
 * Decodes a reply holding a list of comments through Gson: each Result carries text, created_at
 * and id, plus user details held twice, once flat (first_name, last_name, profile_picture,
 * verified) and once inside a nested User object. Which copy is filled depends on the JSON; the
 * two are separate fields, so setting one leaves the other unchanged. CommentsModelAdd reuses
 * Result for a single comment, so changing Result's fields changes both replies' shape.
 */
package com.taltarel.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public final class CommentsModel {
    @SerializedName("message")
    private String message;
    /**
     * List of comments; null when the key is absent, empty for an empty JSON array.
     */
    @SerializedName("result")
    private ArrayList<Result> result;
    @SerializedName("status")
    private String status;

    /**
     * Inner class, so a hand-built instance needs a CommentsModel, as in comments.new Result().
     */
    public final class Result {
        /**
         * created_at is kept as the raw string with no date parsing, so ordering by it is text
         * ordering unless callers parse it.
         */
        @SerializedName("created_at")
        private String created_at;
        @SerializedName("first_name")
        private String first_name;
        @SerializedName("id")
        private String id;
        @SerializedName("last_name")
        private String last_name;
        @SerializedName("profile_picture")
        private String profile_picture;
        @SerializedName("text")
        private String text;
        /**
         * Separate nested object that is null when the JSON has no user key, even if the flat name
         * fields are set.
         */
        @SerializedName("user")
        private User user;
        @SerializedName("verified")
        private String verified;

        /**
         * Nested user record with the same five keys as Result's flat user fields, including its
         * own id, separate from the comment's id.
         */
        public final class User {
            @SerializedName("first_name")
            private String first_name;
            @SerializedName("id")
            private String id;
            @SerializedName("last_name")
            private String last_name;
            @SerializedName("profile_picture")
            private String profile_picture;
            @SerializedName("verified")
            private String verified;

            /**
             * A hand-built User needs a Result as its enclosing instance, as in result.new User().
             */
            public User() {
            }

            public final String getFirst_name() {
                return this.first_name;
            }

            public final String getId() {
                return this.id;
            }

            public final String getLast_name() {
                return this.last_name;
            }

            public final String getProfile_picture() {
                return this.profile_picture;
            }

            public final String getVerified() {
                return this.verified;
            }

            public final void setFirst_name(String first_name) {
                this.first_name = first_name;
            }

            public final void setId(String id) {
                this.id = id;
            }

            public final void setLast_name(String last_name) {
                this.last_name = last_name;
            }

            public final void setProfile_picture(String profile_picture) {
                this.profile_picture = profile_picture;
            }

            public final void setVerified(String verified) {
                this.verified = verified;
            }
        }

        public Result() {
        }

        public final String getCreated_at() {
            return this.created_at;
        }

        public final String getFirst_name() {
            return this.first_name;
        }

        public final String getId() {
            return this.id;
        }

        public final String getLast_name() {
            return this.last_name;
        }

        public final String getProfile_picture() {
            return this.profile_picture;
        }

        public final String getText() {
            return this.text;
        }

        public final User getUser() {
            return this.user;
        }

        public final String getVerified() {
            return this.verified;
        }

        public final void setCreated_at(String created_at) {
            this.created_at = created_at;
        }

        public final void setFirst_name(String first_name) {
            this.first_name = first_name;
        }

        public final void setId(String id) {
            this.id = id;
        }

        public final void setLast_name(String last_name) {
            this.last_name = last_name;
        }

        public final void setProfile_picture(String profile_picture) {
            this.profile_picture = profile_picture;
        }

        public final void setText(String text) {
            this.text = text;
        }

        public final void setUser(User user) {
            this.user = user;
        }

        public final void setVerified(String verified) {
            this.verified = verified;
        }
    }

    public final String getMessage() {
        return this.message;
    }

    /**
     * Returns the stored list itself, so changes made through it are seen by every holder of this
     * model.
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

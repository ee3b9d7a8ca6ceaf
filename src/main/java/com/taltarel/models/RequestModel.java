/*
 * Decodes a reply with message, status and a list of Result records. Each record has first_name,
 * last_name, id and profile_picture at its own level and also a nested User object with the same
 * four keys. Gson fills each copy only from where it appears in the JSON, so one set can be null
 * while the other is filled. Nothing in these classes merges or checks the two.
 */
package com.taltarel.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public final class RequestModel {
    @SerializedName("message")
    private String message;
    @SerializedName("result")
    private ArrayList<Result> result;
    @SerializedName("status")
    private String status;

    public final String getMessage() {
        return message;
    }

    public final ArrayList<Result> getResult() {
        return result;
    }

    public final String getStatus() {
        return status;
    }

    public final void setMessage(String value) {
        message = value;
    }

    public final void setResult(ArrayList<Result> value) {
        result = value;
    }

    public final void setStatus(String value) {
        status = value;
    }

    /**
     * Non-static inner class, so direct construction needs an enclosing RequestModel, as in
     * model.new Result().
     */
    public final class Result {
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
        @SerializedName("user")
        private User user;

        public final String getCreated_at() {
            return created_at;
        }

        public final String getFirst_name() {
            return first_name;
        }

        public final String getId() {
            return id;
        }

        public final String getLast_name() {
            return last_name;
        }

        public final String getProfile_picture() {
            return profile_picture;
        }

        public final String getText() {
            return text;
        }

        public final User getUser() {
            return user;
        }

        public final void setCreated_at(String value) {
            created_at = value;
        }

        public final void setFirst_name(String value) {
            first_name = value;
        }

        public final void setId(String value) {
            id = value;
        }

        public final void setLast_name(String value) {
            last_name = value;
        }

        public final void setProfile_picture(String value) {
            profile_picture = value;
        }

        public final void setText(String value) {
            text = value;
        }

        public final void setUser(User value) {
            user = value;
        }

        /**
         * Non-static inner class of Result, so manual construction needs a Result instance. Its
         * four keys repeat those on Result but are filled only from the nested "user" object.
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

            public final String getFirst_name() {
                return first_name;
            }

            public final String getId() {
                return id;
            }

            public final String getLast_name() {
                return last_name;
            }

            public final String getProfile_picture() {
                return profile_picture;
            }

            public final void setFirst_name(String value) {
                first_name = value;
            }

            public final void setId(String value) {
                id = value;
            }

            public final void setLast_name(String value) {
                last_name = value;
            }

            public final void setProfile_picture(String value) {
                profile_picture = value;
            }
        }
    }
}

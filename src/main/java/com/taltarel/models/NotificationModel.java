/*
 * Decodes a reply whose "result" is a single object wrapping a list of Notification entries,
 * unlike the flat lists in the other models. Each Notification can carry a MingleModel.Result
 * under "mingle" and a Sender object. Reaching an entry takes two steps, getResult() then
 * getNotification(), and either step may return null when the key is absent. Gson reads and writes
 * the fields directly through their @SerializedName keys.
 */
package com.taltarel.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public final class NotificationModel {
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
     * Non-static inner class, so manual construction needs an enclosing NotificationModel, as in
     * model.new Result().
     */
    public final class Result {
        @SerializedName("notification")
        private ArrayList<Notification> notification;

        public final ArrayList<Notification> getNotification() {
            return notification;
        }

        public final void setNotification(ArrayList<Notification> value) {
            notification = value;
        }

        /**
         * Non-static inner class of Result. Its fields mix plain strings with the nested mingle
         * and sender objects, and any of them may be absent.
         */
        public final class Notification {
            @SerializedName("action_id")
            private String action_id;
            @SerializedName("comment")
            private String comment;
            @SerializedName("created_at")
            private String created_at;
            @SerializedName("id")
            private String id;
            @SerializedName("is_request")
            private String is_request;
            @SerializedName("message")
            private String message;
            @SerializedName("mingle")
            private MingleModel.Result mingle;
            @SerializedName("sender")
            private Sender sender;
            @SerializedName("sender_id")
            private String sender_id;
            @SerializedName("time_ago")
            private String time_ago;
            @SerializedName("type")
            private String type;

            public final String getAction_id() {
                return action_id;
            }

            public final String getComment() {
                return comment;
            }

            public final String getCreated_at() {
                return created_at;
            }

            public final String getId() {
                return id;
            }

            public final String getMessage() {
                return message;
            }

            public final MingleModel.Result getMingle() {
                return mingle;
            }

            public final Sender getSender() {
                return sender;
            }

            public final String getSender_id() {
                return sender_id;
            }

            public final String getTime_ago() {
                return time_ago;
            }

            public final String getType() {
                return type;
            }

            public final String is_request() {
                return is_request;
            }

            public final void setAction_id(String value) {
                action_id = value;
            }

            public final void setComment(String value) {
                comment = value;
            }

            public final void setCreated_at(String value) {
                created_at = value;
            }

            public final void setId(String value) {
                id = value;
            }

            public final void setMessage(String value) {
                message = value;
            }

            /**
             * The parameter is named result but is simply stored as mingle by reference.
             */
            public final void setMingle(MingleModel.Result result) {
                mingle = result;
            }

            public final void setSender(Sender value) {
                sender = value;
            }

            public final void setSender_id(String value) {
                sender_id = value;
            }

            public final void setTime_ago(String value) {
                time_ago = value;
            }

            public final void setType(String value) {
                type = value;
            }

            public final void set_request(String value) {
                is_request = value;
            }

            /**
             * Non-static inner class of Notification. It holds the embedded sender's email, names,
             * id and picture, each a plain string.
             */
            public final class Sender {
                @SerializedName("email")
                private String email;
                @SerializedName("first_name")
                private String first_name;
                @SerializedName("id")
                private String id;
                @SerializedName("last_name")
                private String last_name;
                @SerializedName("profile_picture")
                private String profile_picture;

                public final String getEmail() {
                    return email;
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

                public final void setEmail(String value) {
                    email = value;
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
}

/*
 * Holds a decoded reply made of message, status and a list of Result records. Each record has a
 * name, an image, a description and a mate count, plus its own list of InnerCircle entries, giving
 * two levels of nesting. Gson fills the fields by their @SerializedName keys. Absent keys leave
 * fields null, including either list.
 */
package com.taltarel.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public final class MyCircleModel {
    @SerializedName("message")
    private String message;
    /**
     * Returned and stored by reference with no copying, so edits through getResult change this
     * model.
     */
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
     * Non-static inner class, so code that builds one by hand needs an enclosing MyCircleModel, as
     * in model.new Result().
     */
    public final class Result {
        @SerializedName("description")
        private String description;
        @SerializedName("id")
        private String id;
        @SerializedName("image")
        private String image;
        @SerializedName("inner_circle")
        private ArrayList<InnerCircle> inner_circle;
        @SerializedName("name")
        private String name;
        /**
         * Kept as the string sent, so Integer.parseInt is needed for arithmetic and throws on null
         * or non-digit text.
         */
        @SerializedName("total_mates")
        private String total_mates;

        public final String getDescription() {
            return description;
        }

        public final String getId() {
            return id;
        }

        public final String getImage() {
            return image;
        }

        /**
         * Hands back the live nested list, not a copy.
         */
        public final ArrayList<InnerCircle> getInner_circle() {
            return inner_circle;
        }

        public final String getName() {
            return name;
        }

        public final String getTotal_mates() {
            return total_mates;
        }

        public final void setDescription(String value) {
            description = value;
        }

        public final void setId(String value) {
            id = value;
        }

        public final void setImage(String value) {
            image = value;
        }

        public final void setInner_circle(ArrayList<InnerCircle> value) {
            inner_circle = value;
        }

        public final void setName(String value) {
            name = value;
        }

        public final void setTotal_mates(String value) {
            total_mates = value;
        }

        /**
         * Non-static inner class of Result. Each entry carries its own circle_id, separate from
         * the enclosing Result's id, and nothing here checks that the two match.
         */
        public final class InnerCircle {
            @SerializedName("circle_id")
            private String circle_id;
            @SerializedName("id")
            private String id;
            @SerializedName("name")
            private String name;
            @SerializedName("total_mates")
            private String total_mates;

            public final String getCircle_id() {
                return circle_id;
            }

            public final String getId() {
                return id;
            }

            public final String getName() {
                return name;
            }

            public final String getTotal_mates() {
                return total_mates;
            }

            public final void setCircle_id(String value) {
                circle_id = value;
            }

            public final void setId(String value) {
                id = value;
            }

            public final void setName(String value) {
                name = value;
            }

            public final void setTotal_mates(String value) {
                total_mates = value;
            }
        }
    }
}

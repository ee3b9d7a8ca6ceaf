/*
 * Decodes a reply with message, status and a list of Result records. Each record has an id, a
 * name, an image, a description, a status and two string flags, is_mate and is_selected. Gson maps
 * the fields by their @SerializedName keys and leaves absent ones null. The flags can be changed
 * locally through set_mate and set_selected.
 */
package com.taltarel.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public final class SelectCircleModel {
    @SerializedName("message")
    private String message;
    /**
     * The list is handed out and taken in by reference, so changes through getResult or
     * set_selected alter this model.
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
     * Non-static inner class, so code that builds one needs an enclosing SelectCircleModel, as in
     * model.new Result().
     */
    public final class Result {
        @SerializedName("description")
        private String description;
        @SerializedName("id")
        private String id;
        @SerializedName("image")
        private String image;
        @SerializedName("is_mate")
        private String is_mate;
        @SerializedName("is_selected")
        private String is_selected;
        @SerializedName("name")
        private String name;
        @SerializedName("status")
        private String status;

        public final String getDescription() {
            return description;
        }

        public final String getId() {
            return id;
        }

        public final String getImage() {
            return image;
        }

        public final String getName() {
            return name;
        }

        public final String getStatus() {
            return status;
        }

        /**
         * Despite the is_ prefix this returns the raw String, not a boolean.
         */
        public final String is_mate() {
            return is_mate;
        }

        public final String is_selected() {
            return is_selected;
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

        public final void setName(String value) {
            name = value;
        }

        public final void setStatus(String value) {
            status = value;
        }

        public final void set_mate(String value) {
            is_mate = value;
        }

        /**
         * Only changes the local field; nothing here sends it back or keeps other entries
         * consistent.
         */
        public final void set_selected(String value) {
            is_selected = value;
        }
    }
}

/*
 * Decodes a reply listing entries with id, name, description, image and status as text. Two flags
 * sit side by side: is_selected is read from the JSON as a String, while is_checked is a Boolean
 * that starts FALSE through its initializer and can be flipped in memory with set_checked. They
 * are separate fields, so changing one does not update the other.
 */
package com.taltarel.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public final class InterestModel {
    @SerializedName("message")
    private String message;
    @SerializedName("result")
    private ArrayList<Result> result;
    @SerializedName("status")
    private String status;

    public final class Result {
        @SerializedName("description")
        private String description;
        @SerializedName("id")
        private String id;
        @SerializedName("image")
        private String image;
        /**
         * Also mapped to the is_checked key, so a value there in the JSON replaces the FALSE
         * default.
         */
        @SerializedName("is_checked")
        private Boolean is_checked = Boolean.FALSE;
        /**
         * is_selected stays text, so a selection test compares strings rather than reading a
         * boolean.
         */
        @SerializedName("is_selected")
        private String is_selected;
        @SerializedName("name")
        private String name;
        @SerializedName("status")
        private String status;

        public Result() {
        }

        public final String getDescription() {
            return this.description;
        }

        public final String getId() {
            return this.id;
        }

        public final String getImage() {
            return this.image;
        }

        public final String getName() {
            return this.name;
        }

        public final String getStatus() {
            return this.status;
        }

        /**
         * Returns the Boolean wrapper, not a primitive, so a null passed to set_checked comes back
         * as null.
         */
        public final Boolean is_checked() {
            return this.is_checked;
        }

        public final String is_selected() {
            return this.is_selected;
        }

        public final void setDescription(String description) {
            this.description = description;
        }

        public final void setId(String id) {
            this.id = id;
        }

        public final void setImage(String image) {
            this.image = image;
        }

        public final void setName(String name) {
            this.name = name;
        }

        public final void setStatus(String status) {
            this.status = status;
        }

        public final void set_checked(Boolean is_checked) {
            this.is_checked = is_checked;
        }

        public final void set_selected(String is_selected) {
            this.is_selected = is_selected;
        }
    }

    public final String getMessage() {
        return this.message;
    }

    /**
     * Stored list itself, so toggling is_checked on its entries changes this model's data in
     * place.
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

/*
 * Decodes a reply whose result is one object holding two lists, mates.items and mingles.items,
 * each wrapped in its own small object. The element types are taken from MatesModel.Result and
 * MingleModel.Result, so each list's entries share those classes' fields. Reaching an entry takes
 * result, then mates or mingles, then items, and any step is null when its key is missing.
 */
package com.taltarel.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public final class FilterMingleModel {
    @SerializedName("message")
    private String message;
    @SerializedName("result")
    private Result result;
    @SerializedName("status")
    private String status;

    /**
     * An object here, unlike the list result of MatesModel, so a JSON array under result makes
     * Gson fail.
     */
    public final class Result {
        @SerializedName("mates")
        private Mates mates;
        @SerializedName("mingles")
        private Mingles mingles;

        /**
         * Wrapper that exists to match the items key nested under mates.
         */
        public final class Mates {
            @SerializedName("items")
            private ArrayList<MatesModel.Result> items;

            public Mates() {
            }

            /**
             * Returns the stored list itself, so edits through it change this model.
             */
            public final ArrayList<MatesModel.Result> getItems() {
                return this.items;
            }

            public final void setItems(ArrayList<MatesModel.Result> items) {
                this.items = items;
            }
        }

        public final class Mingles {
            @SerializedName("items")
            private ArrayList<MingleModel.Result> items;

            public Mingles() {
            }

            public final ArrayList<MingleModel.Result> getItems() {
                return this.items;
            }

            public final void setItems(ArrayList<MingleModel.Result> items) {
                this.items = items;
            }
        }

        public Result() {
        }

        public final Mates getMates() {
            return this.mates;
        }

        public final Mingles getMingles() {
            return this.mingles;
        }

        public final void setMates(Mates mates) {
            this.mates = mates;
        }

        public final void setMingles(Mingles mingles) {
            this.mingles = mingles;
        }
    }

    public final String getMessage() {
        return this.message;
    }

    public final Result getResult() {
        return this.result;
    }

    public final String getStatus() {
        return this.status;
    }

    public final void setMessage(String message) {
        this.message = message;
    }

    public final void setResult(Result result) {
        this.result = result;
    }

    public final void setStatus(String status) {
        this.status = status;
    }
}

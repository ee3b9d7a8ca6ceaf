/*
 * Decodes a reply whose result is one object carrying several badge values, an is_access flag and
 * a nested IsForceUpdate block with update details. Every leaf value is a String, so callers parse
 * or compare text: a badge of "3" needs Integer.parseInt before arithmetic, and a non-numeric
 * value would then throw NumberFormatException. Missing keys leave fields null, and the nested
 * block is null when isForceUpdate is absent.
 */
package com.taltarel.models;

import com.google.gson.annotations.SerializedName;

public final class LoadAppModel {
    @SerializedName("message")
    private String message;
    /**
     * Single object, not a list; Gson fails if the JSON puts an array under this key.
     */
    @SerializedName("result")
    private Result result;
    @SerializedName("status")
    private String status;

    public final class Result {
        /**
         * Nested object under the camel-case isForceUpdate key while the other keys here use
         * underscores; the key text must match exactly.
         */
        @SerializedName("isForceUpdate")
        private IsForceUpdate isForceUpdate;
        /**
         * Each _badge field holds its value as text, so "12" stays the string "12" until a caller
         * parses it.
         */
        @SerializedName("circleImIn_badge")
        private String circleImIn_badge;
        @SerializedName("circleRequest_badge")
        private String circleRequest_badge;
        @SerializedName("circle_badge")
        private String circle_badge;
        @SerializedName("is_access")
        private String is_access;
        @SerializedName("mates_badge")
        private String mates_badge;
        @SerializedName("notification_badge")
        private String notification_badge;

        /**
         * Update details, with forceupdate, updateavailable and newversion kept as text; nothing
         * here compares or parses them.
         */
        public final class IsForceUpdate {
            @SerializedName("forceupdate")
            private String forceupdate;
            @SerializedName("msg")
            private String msg;
            @SerializedName("newversion")
            private String newversion;
            @SerializedName("updateavailable")
            private String updateavailable;

            /**
             * Being an inner class of Result, a hand-built IsForceUpdate needs a Result instance,
             * as in result.new IsForceUpdate().
             */
            public IsForceUpdate() {
            }

            public final String getForceupdate() {
                return this.forceupdate;
            }

            public final String getMsg() {
                return this.msg;
            }

            public final String getNewversion() {
                return this.newversion;
            }

            public final String getUpdateavailable() {
                return this.updateavailable;
            }

            public final void setForceupdate(String forceupdate) {
                this.forceupdate = forceupdate;
            }

            public final void setMsg(String msg) {
                this.msg = msg;
            }

            public final void setNewversion(String newversion) {
                this.newversion = newversion;
            }

            public final void setUpdateavailable(String updateavailable) {
                this.updateavailable = updateavailable;
            }
        }

        public Result() {
        }

        public final String getCircleImIn_badge() {
            return this.circleImIn_badge;
        }

        public final String getCircleRequest_badge() {
            return this.circleRequest_badge;
        }

        public final String getCircle_badge() {
            return this.circle_badge;
        }

        public final String getMates_badge() {
            return this.mates_badge;
        }

        public final String getNotification_badge() {
            return this.notification_badge;
        }

        /**
         * Getter named isForceUpdate() with setter setForceUpdate(), so the pair does not follow
         * the get and set pattern of the other fields.
         */
        public final IsForceUpdate isForceUpdate() {
            return this.isForceUpdate;
        }

        /**
         * Accessor pair is is_access() and set_access().
         */
        public final String is_access() {
            return this.is_access;
        }

        public final void setCircleImIn_badge(String circleImIn_badge) {
            this.circleImIn_badge = circleImIn_badge;
        }

        public final void setCircleRequest_badge(String circleRequest_badge) {
            this.circleRequest_badge = circleRequest_badge;
        }

        public final void setCircle_badge(String circle_badge) {
            this.circle_badge = circle_badge;
        }

        public final void setForceUpdate(IsForceUpdate isForceUpdate) {
            this.isForceUpdate = isForceUpdate;
        }

        public final void setMates_badge(String mates_badge) {
            this.mates_badge = mates_badge;
        }

        public final void setNotification_badge(String notification_badge) {
            this.notification_badge = notification_badge;
        }

        public final void set_access(String is_access) {
            this.is_access = is_access;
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

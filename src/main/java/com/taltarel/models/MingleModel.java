/*
 * Holds one decoded JSON reply whose top level carries message, status, a numeric total and a list
 * of Result records. Each Result in turn embeds a Circle object and a User object. Gson reads and
 * writes the annotated fields directly, so the @SerializedName strings fix the JSON keys while the
 * accessors are only for app code. Any key absent from the JSON leaves its field null. No method
 * here validates, converts or links values, so every field comes back exactly as parsed.
 */
package com.taltarel.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public final class MingleModel {
    @SerializedName("message")
    private String message;
    @SerializedName("result")
    private ArrayList<Result> result;
    @SerializedName("status")
    private String status;
    @SerializedName("total")
    private Integer total;

    public final String getMessage() {
        return message;
    }

    /**
     * Returns the stored list itself, not a copy, so adding or removing items through it changes
     * this model.
     */
    public final ArrayList<Result> getResult() {
        return result;
    }

    public final String getStatus() {
        return status;
    }

    public final Integer getTotal() {
        return total;
    }

    public final void setMessage(String value) {
        message = value;
    }

    /**
     * Keeps the caller's list by reference; later changes to that list show through getResult.
     */
    public final void setResult(ArrayList<Result> value) {
        result = value;
    }

    public final void setStatus(String value) {
        status = value;
    }

    public final void setTotal(Integer value) {
        total = value;
    }

    /**
     * Non-static inner class, so code that builds one directly needs an enclosing instance, as in
     * model.new Result(). MingleModelAdd and NotificationModel reuse this same type, so a field
     * change here changes what all three parse.
     */
    public final class Result {
        @SerializedName("address")
        private String address;
        @SerializedName("banner")
        private String banner;
        @SerializedName("banner_type")
        private String banner_type;
        @SerializedName("circle")
        private Circle circle;
        @SerializedName("circle_id")
        private String circle_id;
        @SerializedName("created_at")
        private String created_at;
        @SerializedName("deleted_at")
        private String deleted_at;
        @SerializedName("description")
        private String description;
        @SerializedName("end_date")
        private String end_date;
        @SerializedName("id")
        private String id;
        @SerializedName("inner_circle_id")
        private String inner_circle_id;
        @SerializedName("is_participate")
        private String is_participate;
        @SerializedName("latitude")
        private String latitude;
        @SerializedName("longitude")
        private String longitude;
        @SerializedName("privacy_status")
        private String privacy_status;
        @SerializedName("start_date")
        private String start_date;
        @SerializedName("status")
        private String status;
        @SerializedName("title")
        private String title;
        @SerializedName("total_announcements")
        private String total_announcements;
        @SerializedName("total_comment")
        private String total_comment;
        @SerializedName("total_participations")
        private String total_participations;
        @SerializedName("user")
        private User user;
        @SerializedName("user_id")
        private String user_id;

        public final String getAddress() {
            return address;
        }

        public final String getBanner() {
            return banner;
        }

        public final String getBanner_type() {
            return banner_type;
        }

        public final Circle getCircle() {
            return circle;
        }

        public final String getCircle_id() {
            return circle_id;
        }

        public final String getCreated_at() {
            return created_at;
        }

        public final String getDeleted_at() {
            return deleted_at;
        }

        public final String getDescription() {
            return description;
        }

        public final String getEnd_date() {
            return end_date;
        }

        public final String getId() {
            return id;
        }

        public final String getInner_circle_id() {
            return inner_circle_id;
        }

        public final String getLatitude() {
            return latitude;
        }

        public final String getLongitude() {
            return longitude;
        }

        public final String getPrivacy_status() {
            return privacy_status;
        }

        public final String getStart_date() {
            return start_date;
        }

        public final String getStatus() {
            return status;
        }

        public final String getTitle() {
            return title;
        }

        public final String getTotal_announcements() {
            return total_announcements;
        }

        public final String getTotal_comment() {
            return total_comment;
        }

        public final String getTotal_participations() {
            return total_participations;
        }

        public final User getUser() {
            return user;
        }

        public final String getUser_id() {
            return user_id;
        }

        /**
         * is_participate() reads and set_participate() writes this flag. The pair does not follow
         * the getX/setX pattern, so bean-based tools will not see it as one property. Gson does
         * not call accessors at all.
         */
        public final String is_participate() {
            return is_participate;
        }

        public final void setAddress(String value) {
            address = value;
        }

        public final void setBanner(String value) {
            banner = value;
        }

        public final void setBanner_type(String value) {
            banner_type = value;
        }

        public final void setCircle(Circle value) {
            circle = value;
        }

        public final void setCircle_id(String value) {
            circle_id = value;
        }

        public final void setCreated_at(String value) {
            created_at = value;
        }

        public final void setDeleted_at(String value) {
            deleted_at = value;
        }

        public final void setDescription(String value) {
            description = value;
        }

        public final void setEnd_date(String value) {
            end_date = value;
        }

        public final void setId(String value) {
            id = value;
        }

        public final void setInner_circle_id(String value) {
            inner_circle_id = value;
        }

        public final void setLatitude(String value) {
            latitude = value;
        }

        public final void setLongitude(String value) {
            longitude = value;
        }

        public final void setPrivacy_status(String value) {
            privacy_status = value;
        }

        public final void setStart_date(String value) {
            start_date = value;
        }

        public final void setStatus(String value) {
            status = value;
        }

        public final void setTitle(String value) {
            title = value;
        }

        public final void setTotal_announcements(String value) {
            total_announcements = value;
        }

        public final void setTotal_comment(String value) {
            total_comment = value;
        }

        public final void setTotal_participations(String value) {
            total_participations = value;
        }

        public final void setUser(User value) {
            user = value;
        }

        public final void setUser_id(String value) {
            user_id = value;
        }

        public final void set_participate(String value) {
            is_participate = value;
        }

        /**
         * Non-static inner class of Result, so direct construction needs a Result instance, as in
         * result.new Circle(). Its id comes from the nested object's own "id" key.
         */
        public final class Circle {
            @SerializedName("description")
            private String description;
            @SerializedName("id")
            private String id;
            @SerializedName("image")
            private String image;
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
        }

        /**
         * Non-static inner class of Result holding the embedded author object. Its "verified"
         * value is kept as a String rather than parsed into a boolean.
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

            public final String getVerified() {
                return verified;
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

            public final void setVerified(String value) {
                verified = value;
            }
        }
    }
}

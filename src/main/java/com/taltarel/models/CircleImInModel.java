/*
 * Decodes a reply whose result is a list nested three levels deep: each Result is a person with
 * id, names, picture and verified text, holding a circle_mates list, and each CircleMates entry
 * holds its own inner_circle list of InnerCircle records. Gson fills every level from the keys
 * named in @SerializedName, so the JSON nesting must match this shape of Result, then CircleMates,
 * then InnerCircle. Every leaf value is a String, ids included, so matching ids across levels is a
 * text comparison. Each nested class is a non-static inner class, so creating one by hand needs an
 * instance of its enclosing class.
 */
package com.taltarel.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public final class CircleImInModel {
    @SerializedName("message")
    private String message;
    /**
     * Null if the key is missing; each element is one person-level Result.
     */
    @SerializedName("result")
    private ArrayList<Result> result;
    @SerializedName("status")
    private String status;

    /**
     * Person entry whose circle_mates list may be null when its key is absent, and the lists
     * inside its entries may be null the same way.
     */
    public final class Result {
        @SerializedName("circle_mates")
        private ArrayList<CircleMates> circle_mates;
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
         * One circle record with circle_id, id, name, image and user_id; its inner_circle list
         * repeats the same id and name keys one level down, without image.
         */
        public final class CircleMates {
            @SerializedName("circle_id")
            private String circle_id;
            @SerializedName("id")
            private String id;
            @SerializedName("image")
            private String image;
            /**
             * Null when the entry has no inner_circle key, so code walking all three levels needs
             * a null check at each list.
             */
            @SerializedName("inner_circle")
            private ArrayList<InnerCircle> inner_circle;
            @SerializedName("name")
            private String name;
            @SerializedName("user_id")
            private String user_id;

            /**
             * Deepest level: it carries circle_id, id, name and user_id but no nested list, so the
             * tree stops here.
             */
            public final class InnerCircle {
                @SerializedName("circle_id")
                private String circle_id;
                @SerializedName("id")
                private String id;
                @SerializedName("name")
                private String name;
                @SerializedName("user_id")
                private String user_id;

                /**
                 * Being an inner class of CircleMates, a hand-built instance needs a CircleMates
                 * object, as in mate.new InnerCircle().
                 */
                public InnerCircle() {
                }

                public final String getCircle_id() {
                    return this.circle_id;
                }

                public final String getId() {
                    return this.id;
                }

                public final String getName() {
                    return this.name;
                }

                public final String getUser_id() {
                    return this.user_id;
                }

                public final void setCircle_id(String circle_id) {
                    this.circle_id = circle_id;
                }

                public final void setId(String id) {
                    this.id = id;
                }

                public final void setName(String name) {
                    this.name = name;
                }

                public final void setUser_id(String user_id) {
                    this.user_id = user_id;
                }
            }

            public CircleMates() {
            }

            public final String getCircle_id() {
                return this.circle_id;
            }

            public final String getId() {
                return this.id;
            }

            public final String getImage() {
                return this.image;
            }

            /**
             * Returns the stored list itself, so edits through it change this entry.
             */
            public final ArrayList<InnerCircle> getInner_circle() {
                return this.inner_circle;
            }

            public final String getName() {
                return this.name;
            }

            public final String getUser_id() {
                return this.user_id;
            }

            public final void setCircle_id(String circle_id) {
                this.circle_id = circle_id;
            }

            public final void setId(String id) {
                this.id = id;
            }

            public final void setImage(String image) {
                this.image = image;
            }

            public final void setInner_circle(ArrayList<InnerCircle> inner_circle) {
                this.inner_circle = inner_circle;
            }

            public final void setName(String name) {
                this.name = name;
            }

            public final void setUser_id(String user_id) {
                this.user_id = user_id;
            }
        }

        public Result() {
        }

        /**
         * Same live list as the field; iterate it, then each entry's getInner_circle(), to reach
         * the bottom level.
         */
        public final ArrayList<CircleMates> getCircle_mates() {
            return this.circle_mates;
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

        /**
         * verified is text, not a boolean, so flag checks compare strings.
         */
        public final String getVerified() {
            return this.verified;
        }

        public final void setCircle_mates(ArrayList<CircleMates> circle_mates) {
            this.circle_mates = circle_mates;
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

    public final String getMessage() {
        return this.message;
    }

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

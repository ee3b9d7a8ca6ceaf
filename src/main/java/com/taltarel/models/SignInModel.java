/*
 * Holds the parsed reply of the sign-in and profile calls. Gson fills the outer object from the
 * top level of the JSON, the Result object from its "result" key, and the Notification and Privacy
 * objects from keys nested under that. ApiInterface declares this as the reply type of login,
 * socialLogin, userProfile, checkAccountVerificationStep and editProfile, so all of those replies
 * are read through the same shape. Nothing here validates or converts a value. Each field holds
 * the raw JSON value, or null when its key is missing, and callers read it through the getters and
 * may replace it through the setters.
 */
package com.taltarel.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Maps the four top-level keys of the reply. The token sits here, beside result rather than inside
 * it, so code that needs the token must read it from this object and not from Result.
 */
public final class SignInModel {
    @SerializedName("message")
    private String message;
    /**
     * Null when the reply has no "result" key, so callers must check it before reading any user
     * field through it.
     */
    @SerializedName("result")
    private Result result;
    /**
     * Declared as a String, so Gson stores the text form even when the server sends a JSON number
     * or boolean. For example, 1 is stored as "1" and true as "true", and callers compare text
     * rather than numbers.
     */
    @SerializedName("status")
    private String status;
    /**
     * Set only from the top-level "token" key, so a token inside "result" would not be read.
     */
    @SerializedName("token")
    private String token;

    /**
     * Like the other getters here, it returns the field as parsed, with no default, so it yields
     * null when the key was absent.
     */
    public final String getMessage() {
        return this.message;
    }

    public final Result getResult() {
        return this.result;
    }

    public final String getStatus() {
        return this.status;
    }

    public final String getToken() {
        return this.token;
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

    public final void setToken(String token) {
        this.token = token;
    }

    /**
     * Holds the user record under the "result" key. The same type comes back from the login,
     * profile fetch and profile edit replies, so a field added here is read from all of them.
     */
    public final class Result {
        @SerializedName("address")
        private String address;
        @SerializedName("bio")
        private String bio;
        @SerializedName("city")
        private String city;
        @SerializedName("country")
        private String country;
        @SerializedName("email")
        private String email;
        /**
         * Kept as raw text. No date parsing happens here, so a caller that needs a time value must
         * parse it itself.
         */
        @SerializedName("email_verified_at")
        private String email_verified_at;
        @SerializedName("first_name")
        private String first_name;
        @SerializedName("gender")
        private String gender;
        @SerializedName("id")
        private String id;
        /**
         * Each element uses InterestModel.Result, the item type of the interest list reply, so a
         * change to that class also changes how this list is parsed. A JSON [] gives an empty
         * list, and a missing key gives null.
         */
        @SerializedName("interest")
        private ArrayList<InterestModel.Result> interest;
        /**
         * The four is_ flags are Strings. Their getters are named is_circle(), is_interest(),
         * is_password_set() and is_profile(), while their setters drop the "is" (set_circle and so
         * on), so search for both forms when renaming one.
         */
        @SerializedName("is_circle")
        private String is_circle;
        @SerializedName("is_interest")
        private String is_interest;
        @SerializedName("is_password_set")
        private String is_password_set;
        @SerializedName("is_profile")
        private String is_profile;
        @SerializedName("last_name")
        private String last_name;
        /**
         * Latitude and longitude are held as text. A caller that needs numbers must parse them.
         * For example, Double.parseDouble("12.5") gives 12.5, and a null value makes that call
         * throw, not this class.
         */
        @SerializedName("latitude")
        private String latitude;
        @SerializedName("longitude")
        private String longitude;
        @SerializedName("mobile_number")
        private String mobile_number;
        /**
         * Read from a nested JSON object. It stays null if the reply omits "notification", so
         * check it before calling its getters.
         */
        @SerializedName("notification")
        private Notification notification;
        @SerializedName("photo_front_view")
        private String photo_front_view;
        @SerializedName("photo_with_unique_code")
        private String photo_with_unique_code;
        /**
         * Its bio, email, interest and profession keys share names with fields of Result, but they
         * are separate values read from the nested object. Privacy.getInterest returns a String,
         * while Result.getInterest returns a list.
         */
        @SerializedName("privacy")
        private Privacy privacy;
        @SerializedName("profession")
        private String profession;
        @SerializedName("profile_picture")
        private String profile_picture;
        @SerializedName("register_type")
        private String register_type;
        @SerializedName("state")
        private String state;
        /**
         * Read from the "status" key inside "result". It is a separate value from
         * SignInModel.status at the top level, and the two are never synchronized here.
         */
        @SerializedName("status")
        private String status;
        /**
         * The three total_ fields are text. Arithmetic on them needs parsing first: for example,
         * Integer.parseInt("3") gives 3, while a null value makes parseInt throw
         * NumberFormatException.
         */
        @SerializedName("total_circle")
        private String total_circle;
        @SerializedName("total_mates")
        private String total_mates;
        @SerializedName("total_mingle")
        private String total_mingle;
        @SerializedName("verification_code")
        private String verification_code;
        @SerializedName("verified")
        private String verified;
        /**
         * checkAccountVerificationStep also returns this model, so its reply is read through these
         * same step fields and through verified.
         */
        @SerializedName("verified_step_one")
        private String verified_step_one;
        @SerializedName("verified_step_two")
        private String verified_step_two;
        @SerializedName("zipcode")
        private String zipcode;

        /**
         * Holds the six String settings from the nested "notification" object. None has a default,
         * so any key the server omits reads back as null.
         */
        public final class Notification {
            @SerializedName("announcement")
            private String announcement;
            @SerializedName("chat")
            private String chat;
            @SerializedName("circle")
            private String circle;
            @SerializedName("comment")
            private String comment;
            @SerializedName("innercircle")
            private String innercircle;
            @SerializedName("participaction")
            private String participaction;

            public final String getAnnouncement() {
                return this.announcement;
            }

            public final String getChat() {
                return this.chat;
            }

            public final String getCircle() {
                return this.circle;
            }

            public final String getComment() {
                return this.comment;
            }

            public final String getInnercircle() {
                return this.innercircle;
            }

            public final String getParticipaction() {
                return this.participaction;
            }

            public final void setAnnouncement(String announcement) {
                this.announcement = announcement;
            }

            public final void setChat(String chat) {
                this.chat = chat;
            }

            public final void setCircle(String circle) {
                this.circle = circle;
            }

            public final void setComment(String comment) {
                this.comment = comment;
            }

            public final void setInnercircle(String innercircle) {
                this.innercircle = innercircle;
            }

            public final void setParticipaction(String participaction) {
                this.participaction = participaction;
            }
        }

        /**
         * Holds the seven String settings from the nested "privacy" object. As with Notification,
         * a missing key leaves its field null.
         */
        public final class Privacy {
            @SerializedName("bio")
            private String bio;
            @SerializedName("contact")
            private String contact;
            @SerializedName("email")
            private String email;
            @SerializedName("interest")
            private String interest;
            @SerializedName("location")
            private String location;
            @SerializedName("mingle")
            private String mingle;
            @SerializedName("profession")
            private String profession;

            public final String getBio() {
                return this.bio;
            }

            public final String getContact() {
                return this.contact;
            }

            public final String getEmail() {
                return this.email;
            }

            public final String getInterest() {
                return this.interest;
            }

            public final String getLocation() {
                return this.location;
            }

            public final String getMingle() {
                return this.mingle;
            }

            public final String getProfession() {
                return this.profession;
            }

            public final void setBio(String bio) {
                this.bio = bio;
            }

            public final void setContact(String contact) {
                this.contact = contact;
            }

            public final void setEmail(String email) {
                this.email = email;
            }

            public final void setInterest(String interest) {
                this.interest = interest;
            }

            public final void setLocation(String location) {
                this.location = location;
            }

            public final void setMingle(String mingle) {
                this.mingle = mingle;
            }

            public final void setProfession(String profession) {
                this.profession = profession;
            }
        }

        public final String getAddress() {
            return this.address;
        }

        public final String getBio() {
            return this.bio;
        }

        public final String getCity() {
            return this.city;
        }

        public final String getCountry() {
            return this.country;
        }

        public final String getEmail() {
            return this.email;
        }

        public final String getEmail_verified_at() {
            return this.email_verified_at;
        }

        public final String getFirst_name() {
            return this.first_name;
        }

        public final String getGender() {
            return this.gender;
        }

        public final String getId() {
            return this.id;
        }

        /**
         * Returns the stored list itself, so adding to or removing from the returned list changes
         * this record.
         */
        public final ArrayList<InterestModel.Result> getInterest() {
            return this.interest;
        }

        public final String getLast_name() {
            return this.last_name;
        }

        public final String getLatitude() {
            return this.latitude;
        }

        public final String getLongitude() {
            return this.longitude;
        }

        public final String getMobile_number() {
            return this.mobile_number;
        }

        public final Notification getNotification() {
            return this.notification;
        }

        public final String getPhoto_front_view() {
            return this.photo_front_view;
        }

        public final String getPhoto_with_unique_code() {
            return this.photo_with_unique_code;
        }

        public final Privacy getPrivacy() {
            return this.privacy;
        }

        public final String getProfession() {
            return this.profession;
        }

        public final String getProfile_picture() {
            return this.profile_picture;
        }

        public final String getRegister_type() {
            return this.register_type;
        }

        public final String getState() {
            return this.state;
        }

        public final String getStatus() {
            return this.status;
        }

        public final String getTotal_circle() {
            return this.total_circle;
        }

        public final String getTotal_mates() {
            return this.total_mates;
        }

        public final String getTotal_mingle() {
            return this.total_mingle;
        }

        public final String getVerification_code() {
            return this.verification_code;
        }

        public final String getVerified() {
            return this.verified;
        }

        public final String getVerified_step_one() {
            return this.verified_step_one;
        }

        public final String getVerified_step_two() {
            return this.verified_step_two;
        }

        public final String getZipcode() {
            return this.zipcode;
        }

        /**
         * Despite the is_ name, this returns the raw String rather than a boolean, and null when
         * the key was absent.
         */
        public final String is_circle() {
            return this.is_circle;
        }

        public final String is_interest() {
            return this.is_interest;
        }

        public final String is_password_set() {
            return this.is_password_set;
        }

        public final String is_profile() {
            return this.is_profile;
        }

        public final void setAddress(String address) {
            this.address = address;
        }

        public final void setBio(String bio) {
            this.bio = bio;
        }

        public final void setCity(String city) {
            this.city = city;
        }

        public final void setCountry(String country) {
            this.country = country;
        }

        public final void setEmail(String email) {
            this.email = email;
        }

        public final void setEmail_verified_at(String email_verified_at) {
            this.email_verified_at = email_verified_at;
        }

        public final void setFirst_name(String first_name) {
            this.first_name = first_name;
        }

        public final void setGender(String gender) {
            this.gender = gender;
        }

        public final void setId(String id) {
            this.id = id;
        }

        /**
         * Stores the given list reference as it is, so later changes the caller makes to that list
         * show up through getInterest.
         */
        public final void setInterest(ArrayList<InterestModel.Result> interest) {
            this.interest = interest;
        }

        public final void setLast_name(String last_name) {
            this.last_name = last_name;
        }

        public final void setLatitude(String latitude) {
            this.latitude = latitude;
        }

        public final void setLongitude(String longitude) {
            this.longitude = longitude;
        }

        public final void setMobile_number(String mobile_number) {
            this.mobile_number = mobile_number;
        }

        public final void setNotification(Notification notification) {
            this.notification = notification;
        }

        public final void setPhoto_front_view(String photo_front_view) {
            this.photo_front_view = photo_front_view;
        }

        public final void setPhoto_with_unique_code(String photo_with_unique_code) {
            this.photo_with_unique_code = photo_with_unique_code;
        }

        public final void setPrivacy(Privacy privacy) {
            this.privacy = privacy;
        }

        public final void setProfession(String profession) {
            this.profession = profession;
        }

        public final void setProfile_picture(String profile_picture) {
            this.profile_picture = profile_picture;
        }

        public final void setRegister_type(String register_type) {
            this.register_type = register_type;
        }

        public final void setState(String state) {
            this.state = state;
        }

        public final void setStatus(String status) {
            this.status = status;
        }

        public final void setTotal_circle(String total_circle) {
            this.total_circle = total_circle;
        }

        public final void setTotal_mates(String total_mates) {
            this.total_mates = total_mates;
        }

        public final void setTotal_mingle(String total_mingle) {
            this.total_mingle = total_mingle;
        }

        public final void setVerification_code(String verification_code) {
            this.verification_code = verification_code;
        }

        public final void setVerified(String verified) {
            this.verified = verified;
        }

        public final void setVerified_step_one(String verified_step_one) {
            this.verified_step_one = verified_step_one;
        }

        public final void setVerified_step_two(String verified_step_two) {
            this.verified_step_two = verified_step_two;
        }

        public final void setZipcode(String zipcode) {
            this.zipcode = zipcode;
        }

        /**
         * Writes the field that is_circle() reads. The setter name lacks the "is" prefix that the
         * getter and the JSON key carry.
         */
        public final void set_circle(String is_circle) {
            this.is_circle = is_circle;
        }

        public final void set_interest(String is_interest) {
            this.is_interest = is_interest;
        }

        /**
         * Pairs with is_password_set(), under the same naming split as set_circle.
         */
        public final void set_password_set(String is_password_set) {
            this.is_password_set = is_password_set;
        }

        public final void set_profile(String is_profile) {
            this.is_profile = is_profile;
        }
    }
}

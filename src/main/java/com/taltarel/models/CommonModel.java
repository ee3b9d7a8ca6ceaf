/*
 * Decodes a general reply with message and status plus two optional keys, is_accepted and otp, all
 * kept as text and left null when their keys are absent.
 */
package com.taltarel.models;

import com.google.gson.annotations.SerializedName;

public final class CommonModel {
    @SerializedName("is_accepted")
    private String is_accepted;
    @SerializedName("message")
    private String message;
    @SerializedName("otp")
    private String otp;
    @SerializedName("status")
    private String status;

    public final String getMessage() {
        return this.message;
    }

    public final String getOtp() {
        return this.otp;
    }

    public final String getStatus() {
        return this.status;
    }

    /**
     * The accessor pair for is_accepted is is_accepted() and set_accepted(), with no get prefix on
     * the getter.
     */
    public final String is_accepted() {
        return this.is_accepted;
    }

    public final void setMessage(String message) {
        this.message = message;
    }

    public final void setOtp(String otp) {
        this.otp = otp;
    }

    public final void setStatus(String status) {
        this.status = status;
    }

    public final void set_accepted(String is_accepted) {
        this.is_accepted = is_accepted;
    }
}

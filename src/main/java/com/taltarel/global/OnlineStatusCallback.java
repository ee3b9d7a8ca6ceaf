/*
 * Handles the server reply to an online-status update. A body with status "401" logs the user out
 * and redirects with the server's message, while "200", any other status and transport errors are
 * ignored.
 */
package com.taltarel.global;

import android.app.Activity;

import com.taltarel.models.CommonModel;

import retrofit2.Response;

import app.util.AppUtilsKt;
import app.network.NetworkCallHandler;

public final class OnlineStatusCallback implements NetworkCallHandler.Listener {
    public final Activity activity;

    public OnlineStatusCallback(Activity activity){
        this.activity = activity;
    }

    @Override
    public <T> void onSuccess(Response<T> jsonResponse) {
        try {
            // The cast assumes the call returned a CommonModel. A failed cast or any other
            // exception is caught and only printed.
            CommonModel response = (CommonModel) jsonResponse.body();
            if (response != null) {
                final String status = AppUtilsKt.valueOrEmpty(response.getStatus());
                final String message = AppUtilsKt.valueOrEmpty(response.getMessage());
                switch (status) {
                    case "200":
                        break;
                    case "401":
                        AppUtilsKt.logoutAndRedirect(activity, message);
                        break;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onError(int statusCode, String message) {
    }
}

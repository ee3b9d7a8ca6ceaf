// Stand-in for FacebookCallback of the Facebook SDK (a sign-in service).
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}

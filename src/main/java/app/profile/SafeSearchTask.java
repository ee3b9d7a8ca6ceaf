/*
 * Screens a chosen profile bitmap with Cloud Vision safe-search detection before the profile is
 * saved. onPreExecute shows a non-cancelable loading dialog with a transparent background.
 * doInBackground builds a Vision client whose requests pass through CloudVisionInitializer, sends
 * one image with one feature and returns the first response's annotation. onPostExecute dismisses
 * the dialog and decides what happens next: a VERY_LIKELY adult rating, then a VERY_LIKELY
 * violence rating, each show a warning dialog, any other rating calls updateProfile, and a missing
 * annotation shows a response-error snackbar.
 */
package app.profile;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.view.Window;

import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.vision.v1.Vision;
import com.google.api.services.vision.v1.model.AnnotateImageRequest;
import com.google.api.services.vision.v1.model.AnnotateImageResponse;
import com.google.api.services.vision.v1.model.BatchAnnotateImagesRequest;
import com.google.api.services.vision.v1.model.BatchAnnotateImagesResponse;
import com.google.api.services.vision.v1.model.Feature;
import com.google.api.services.vision.v1.model.Image;
import com.google.api.services.vision.v1.model.SafeSearchAnnotation;
import com.taltarel.R;
import com.taltarel.profile.EditProfileActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import app.network.LoadingDialog;
import app.util.AndroidExtensionsKt;
import app.util.AppUtilsKt;
import unnamed.NoOpDialogClickListener;

public final class SafeSearchTask extends AsyncTask<Object, Void, SafeSearchAnnotation> {

    public final EditProfileActivity activity;

    public final Bitmap bitmap;
    public final EditProfileActivity hostActivity;
    public final LoadingDialog loadingDialog;

    /**
     * activity supplies the API key, the image conversion and the package info for the headers;
     * hostActivity shows the dialogs and receives the result.
     */
    public SafeSearchTask(EditProfileActivity activity, Bitmap bitmap, EditProfileActivity hostActivity) {
        this.activity = activity;
        this.bitmap = bitmap;
        this.hostActivity = hostActivity;
        this.loadingDialog = new LoadingDialog(hostActivity);
    }

    @Override
    public SafeSearchAnnotation doInBackground(Object[] params) {
        // Stays null on an IOException or a missing response, and onPostExecute then tells the user
        // that the check failed and does not update the profile.
        SafeSearchAnnotation safeSearchAnnotation = null;
        try {
            // The key string goes to the parent VisionRequestInitializer, which attaches it to
            // each request; the subclass then adds the package and certificate headers.
            CloudVisionInitializer requestInitializer = new CloudVisionInitializer(this,
                    activity.getString(R.string.google_key));
            HttpTransport httpTransport = AndroidHttp.newCompatibleTransport();
            GsonFactory jsonFactory = GsonFactory.getDefaultInstance();
            // The null third argument means no HttpRequestInitializer, so requests get their extra
            // setup only from the Vision initializer set below.
            Vision.Builder builder = new Vision.Builder(httpTransport, jsonFactory, null);
            builder.setVisionRequestInitializer(requestInitializer);
            // The root URL comes from apiBaseUrl instead of the library default, so requests go
            // wherever that helper points.
            builder.setRootUrl(AndroidExtensionsKt.apiBaseUrl());
            Vision vision = builder.build();
            List<Feature> featureList = new ArrayList<>();
            Feature safeSearchDetection = new Feature();
            safeSearchDetection.setType("SAFE_SEARCH_DETECTION");
            safeSearchDetection.setMaxResults(10);
            featureList.add(safeSearchDetection);
            List<AnnotateImageRequest> imageList = new ArrayList<>();
            AnnotateImageRequest annotateImageRequest = new AnnotateImageRequest();
            Image imageInput = activity.toVisionImage(bitmap);
            annotateImageRequest.setImage(imageInput);
            annotateImageRequest.setFeatures(featureList);
            imageList.add(annotateImageRequest);
            BatchAnnotateImagesRequest batchAnnotateImagesReq =
                    new BatchAnnotateImagesRequest();
            batchAnnotateImagesReq.setRequests(imageList);
            Vision.Images.Annotate annotateRequest = vision.images().annotate(batchAnnotateImagesReq);
            annotateRequest.setDisableGZipContent(true);
            BatchAnnotateImagesResponse response = annotateRequest.execute();
            // Only the first response is read, matching the single image in the batch; a null list
            // or null entry leaves the annotation null.
            if (response != null && response.getResponses() != null) {
                if (response.getResponses().get(0) != null) {
                    AnnotateImageResponse result =
                            response.getResponses().get(0);
                    safeSearchAnnotation = result.getSafeSearchAnnotation();
                }
            }
        } catch (IOException ignored) {

        }
        return safeSearchAnnotation;
    }

    @Override
    public void onPostExecute(SafeSearchAnnotation safeSearchAnnotation) {
        // Every UI step here checks isFinishing, so a host that closes while the request runs gets
        // no dismissal, dialog, profile update or snackbar.
        if (loadingDialog.isShowing() && !hostActivity.isFinishing())
            loadingDialog.dismiss();
        // An empty annotation object is treated like a missing one and ends in the response-error
        // snackbar.
        if (safeSearchAnnotation != null && !safeSearchAnnotation.isEmpty() && !hostActivity.isFinishing()) {
            String adult = AppUtilsKt.valueOrEmpty(safeSearchAnnotation.getAdult());
            String violence = AppUtilsKt.valueOrEmpty(safeSearchAnnotation.getViolence());
            // Adult is checked before violence, so an image rated VERY_LIKELY for both shows only
            // the adult warning. Lower ratings do not block: adult LIKELY with violence POSSIBLE
            // goes straight to updateProfile.
            if ("VERY_LIKELY".equals(adult)) {
                String title = hostActivity.getString(R.string.adult_content);
                String message = hostActivity.getString(R.string.adult_content_message);
                AppUtilsKt.showAlertDialog(hostActivity, title, message, NoOpDialogClickListener.firstInstance);
            } else if ("VERY_LIKELY".equals(violence)) {
                String title = hostActivity.getString(R.string.violent_content);
                String message = hostActivity.getString(R.string.violent_content_message);
                AppUtilsKt.showAlertDialog(hostActivity, title, message, NoOpDialogClickListener.secondInstance);
            } else hostActivity.updateProfile();
        } else if (!hostActivity.isFinishing())
            AppUtilsKt.showSnackbar(hostActivity.coordinatorLayout, hostActivity.getString(R.string.response_error));
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        Window window = loadingDialog.getWindow();
        // The dialog must already have a window before its background can be cleared; without one
        // this throws a NullPointerException.
        Objects.requireNonNull(window);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Not cancelable, so the user cannot close it while the request runs; onPostExecute is the
        // only place that dismisses it.
        loadingDialog.setCancelable(false);
        loadingDialog.show();
    }
}

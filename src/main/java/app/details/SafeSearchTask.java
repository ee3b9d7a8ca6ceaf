/*
 * Checks a picked image with Google Cloud Vision safe-search detection before a mingle is added.
 * onPreExecute shows a non-cancelable loading dialog. doInBackground then encodes the bitmap,
 * sends a single annotate request whose headers come from CertHeaderInitializer, and returns the
 * first response's SafeSearchAnnotation or null. onPostExecute dismisses the dialog and then warns
 * about very likely adult or violent content, confirms adding the mingle, or shows a response
 * error. Encoding and the API key use activity, while dialogs and the outcome go to hostActivity.
 */
package app.details;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.view.Window;

import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.vision.v1.Vision;
import com.google.api.services.vision.v1.VisionRequestInitializer;
import com.google.api.services.vision.v1.model.AnnotateImageRequest;
import com.google.api.services.vision.v1.model.AnnotateImageResponse;
import com.google.api.services.vision.v1.model.BatchAnnotateImagesRequest;
import com.google.api.services.vision.v1.model.BatchAnnotateImagesResponse;
import com.google.api.services.vision.v1.model.Feature;
import com.google.api.services.vision.v1.model.Image;
import com.google.api.services.vision.v1.model.SafeSearchAnnotation;
import com.taltarel.R;
import com.taltarel.mingle.CreateMingleActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Objects;

import app.network.LoadingDialog;
import app.util.AndroidExtensionsKt;
import app.util.AppUtilsKt;
import unnamed.NoOpDialogClickListener;

/**
 * This is a raw AsyncTask: the params are only null-checked and never read.
 */
public final class SafeSearchTask extends AsyncTask {
    public final CreateMingleActivity activity;
    public final Bitmap bitmap;
    public final LoadingDialog progressDialog;
    /**
     * hostActivity receives the dialogs and the outcome. activity supplies the image encoding, the
     * key, and the package lookups made by CertHeaderInitializer.
     */
    public final CreateMingleActivity hostActivity;


    @Override
    public Object doInBackground(Object[] params) {
        Objects.requireNonNull(params);
        SafeSearchAnnotation annotation = null;

        try {
            // CertHeaderInitializer reads this.activity back through the task, so activity must be
            // non-null here.
            VisionRequestInitializer requestInitializer = new CertHeaderInitializer(this, this.activity.getString(R.string.google_key));
            // The third argument is null, so no HTTP request initializer is set beyond the Vision
            // one added next.
            Vision.Builder builder = new Vision.Builder(AndroidHttp.newCompatibleTransport(), GsonFactory.getDefaultInstance(), null);
            builder.setVisionRequestInitializer(requestInitializer);
            // The root URL from apiBaseUrl replaces the Vision client's default root.
            builder.setRootUrl(AndroidExtensionsKt.apiBaseUrl());
            Vision vision = builder.build();
            ArrayList featureList = new ArrayList();
            Feature labelDetection = new Feature();
            labelDetection.setType("SAFE_SEARCH_DETECTION");
            labelDetection.setMaxResults(10);
            featureList.add(labelDetection);
            ArrayList imageList = new ArrayList();
            AnnotateImageRequest annotateImageRequest = new AnnotateImageRequest();
            // The bitmap is encoded here on the background thread, not the UI thread.
            Image base64EncodedImage = this.activity.encodeBitmapImage(this.bitmap);
            annotateImageRequest.setImage(base64EncodedImage);
            annotateImageRequest.setFeatures(featureList);
            imageList.add(annotateImageRequest);
            BatchAnnotateImagesRequest batchAnnotateImagesRequest = new BatchAnnotateImagesRequest();
            batchAnnotateImagesRequest.setRequests(imageList);
            // The batch holds exactly one request, so index 0 of the responses is this image's
            // result.
            Vision.Images.Annotate annotateRequest = vision.images().annotate(batchAnnotateImagesRequest);
            annotateRequest.setDisableGZipContent(true);
            BatchAnnotateImagesResponse response = annotateRequest.execute();
            // Each null check that fails falls through to the final return.
            if (response != null &&
                    response.getResponses() != null &&
                    response.getResponses().get(0) != null) {
                AnnotateImageResponse firstResponse = response.getResponses().get(0);
                if (firstResponse.getSafeSearchAnnotation() != null) {
                    SafeSearchAnnotation annotationObj = firstResponse.getSafeSearchAnnotation();
                    return annotationObj;
                }
            }
        } catch (IOException e) {
            // a failed request leaves the annotation null
        }
        // annotation is never reassigned, so this always returns null. It is reached after an
        // IOException or when any part of the response is missing.
        return annotation;
    }

    @Override
    public void onPostExecute(Object result) {
        // result is either null or the annotation returned above. A null result casts to null.
        SafeSearchAnnotation annotationObj = (SafeSearchAnnotation) result;

        String adult;
        // The dismiss is skipped while the host is finishing.
        if (this.progressDialog.isShowing()) {
            if (!this.hostActivity.isFinishing()) {
                this.progressDialog.dismiss();
            }
        }
        // A null or empty annotation, as after a failed request, says so and does not add the
        // mingle.
        if (annotationObj != null && !annotationObj.isEmpty()) {
            // Nothing is shown at all if the host is already finishing.
            if (!this.hostActivity.isFinishing()) {
                adult = AppUtilsKt.valueOrEmpty(annotationObj.getAdult());
                String violent = AppUtilsKt.valueOrEmpty(annotationObj.getViolence());
                // Adult content is checked first, so an image that is very likely both adult and
                // violent gets only the adult warning. Only the exact value "VERY_LIKELY" blocks;
                // "LIKELY" and lower levels pass.
                if ("VERY_LIKELY".equals(adult)) {
                    Activity dialogActivity = this.hostActivity;
                    String adultContent = this.hostActivity.getString(R.string.adult_content);
                    String adultMessage = this.hostActivity.getString(R.string.adult_content_message);
                    AppUtilsKt.showAlertDialog(dialogActivity, adultContent, adultMessage, NoOpDialogClickListener.firstInstance);
                } else if ("VERY_LIKELY".equals(violent)) {
                    Activity dialogActivity = this.hostActivity;
                    String violentContent = this.hostActivity.getString(R.string.violent_content);
                    String violentMessage = this.hostActivity.getString(R.string.violent_content_message);
                    AppUtilsKt.showAlertDialog(dialogActivity, violentContent, violentMessage, NoOpDialogClickListener.secondInstance);
                } else {
                    // Reached only when neither level is "VERY_LIKELY", for example adult "LIKELY"
                    // with violence "UNLIKELY".
                    this.hostActivity.confirmAddMingle();
                }
            }
        } else if (!this.hostActivity.isFinishing()) {
            AppUtilsKt.showSnackbar(this.hostActivity.coordinatorLayout, this.hostActivity.getString(R.string.response_error));
        }
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        Window window = this.progressDialog.getWindow();
        // A fully transparent background, so only the dialog's content shows.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The dialog is non-cancelable, so the user cannot dismiss it while the request runs. Only
        // onPostExecute closes it.
        this.progressDialog.setCancelable(false);
        this.progressDialog.show();
    }

    /**
     * activity and hostActivity may be the same instance. The loading dialog is created here on
     * hostActivity.
     */
    public SafeSearchTask(CreateMingleActivity activity, Bitmap bitmap, CreateMingleActivity hostActivity) {
        super();
        this.activity = activity;
        this.bitmap = bitmap;
        this.hostActivity = hostActivity;
        this.progressDialog = new LoadingDialog(hostActivity);
    }
}

/*
 * Adds identifying headers to each Cloud Vision request that SafeSearchTask builds. After the
 * parent initializer applies the API key, it sets the app's package name and the lowercase hex
 * SHA-1 digest of its first signing certificate. Both come from the PackageManager of the task's
 * activity.
 */
package app.profile;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.google.api.services.vision.v1.VisionRequest;
import com.google.api.services.vision.v1.VisionRequestInitializer;
import com.google.common.io.BaseEncoding;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Objects;

public final class CloudVisionInitializer extends VisionRequestInitializer {

    public final SafeSearchTask task;

    public CloudVisionInitializer(SafeSearchTask task, String apiKey) {
        super(apiKey);
        this.task = task;
    }

    @Override
    public void initializeVisionRequest(VisionRequest<?> visionRequest) throws IOException {
        super.initializeVisionRequest(visionRequest);
        String packageName = task.activity.getPackageName();
        Objects.requireNonNull(visionRequest);
        visionRequest.getRequestHeaders().set("X-Android-Package", packageName);
        PackageManager packageManager = task.activity.getPackageManager();
        // Stays null when the package is not found, when it has no signatures, when the first
        // signature is null, or when SHA1 is unavailable; the certificate header is then set with
        // that null value.
        String sig = null;
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            if (packageInfo != null && packageInfo.signatures != null) {
                Signature[] signatures = packageInfo.signatures;
                if (!(signatures.length == 0) && packageInfo.signatures[0] != null) {
                    Signature signature = packageInfo.signatures[0];
                    byte[] signatureBytes = signature.toByteArray();
                    try {
                        MessageDigest msgDigest = MessageDigest.getInstance("SHA1");
                        byte[] digestBytes = msgDigest.digest(signatureBytes);
                        // A SHA-1 digest is 20 bytes, so this gives 40 lowercase hex characters,
                        // two per byte.
                        sig = BaseEncoding.base16().lowerCase().encode(digestBytes);
                    } catch (NoSuchAlgorithmException ignored) {

                    }
                }
            }
        } catch (PackageManager.NameNotFoundException ignored) {

        }
        visionRequest.getRequestHeaders().set("X-Android-Cert", sig);
    }
}

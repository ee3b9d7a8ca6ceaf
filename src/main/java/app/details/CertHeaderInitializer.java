/*
 * Adds two identifying headers to each Vision API request that SafeSearchTask builds: the app's
 * package name, and a lowercase hex SHA-1 fingerprint of the app's first signing certificate. The
 * key given to the constructor goes to the base VisionRequestInitializer. The package name and
 * package manager are read through the task's activity, so that activity must be set before any
 * request runs. If any lookup step fails, the certificate header is still set, with no
 * fingerprint.
 */
package app.details;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.google.api.services.vision.v1.VisionRequest;
import com.google.api.services.vision.v1.VisionRequestInitializer;
import com.google.common.io.BaseEncoding;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class CertHeaderInitializer extends VisionRequestInitializer {
    public final SafeSearchTask annotateTask;

    @Override
    public void initializeVisionRequest(VisionRequest<?> request) throws IOException {
        // The base initializer applies the key first, and the package headers are added after it.
        super.initializeVisionRequest(request);
        String packageName = this.annotateTask.activity.getPackageName();
        request.getRequestHeaders().set("X-Android-Package", packageName);
        PackageManager packageManager = this.annotateTask.activity.getPackageManager();
        String sig = null;

        try {
            // GET_SIGNATURES is needed for packageInfo.signatures to be filled.
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            if (packageInfo != null) {
                Signature[] signatures = packageInfo.signatures;
                if (signatures != null) {
                    // Only the first signature is hashed. An empty array or a null first entry
                    // leaves sig null and drops through to the fallback below.
                    if (signatures.length != 0 && packageInfo.signatures[0] != null) {
                        Signature signature = packageInfo.signatures[0];
                        byte[] sigBytes = signature.toByteArray();

                        try {
                            MessageDigest messageDigest = MessageDigest.getInstance("SHA1");
                            byte[] digest = messageDigest.digest(sigBytes);
                            // A 20-byte SHA-1 digest encodes to 40 lowercase hex characters.
                            sig = BaseEncoding.base16().lowerCase().encode(digest);
                            request.getRequestHeaders().set("X-Android-Cert", sig);
                            // Returning here means the fallback set below only runs when no
                            // fingerprint was computed.
                            return;
                        } catch (NoSuchAlgorithmException e) {
                            // the certificate header is sent without a fingerprint
                        }
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // the certificate header is sent without a fingerprint
        }

        // Reached when the package lookup, the signature checks or the digest failed, so sig is
        // still null at this point.
        request.getRequestHeaders().set("X-Android-Cert", sig);
    }

    /**
     * The key goes to the base initializer. annotateTask supplies the activity used for the
     * package lookups.
     */
    public CertHeaderInitializer(SafeSearchTask annotateTask, String key) {
        super(key);
        this.annotateTask = annotateTask;
    }
}

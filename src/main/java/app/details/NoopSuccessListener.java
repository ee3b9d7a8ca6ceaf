/*
 * Shared success listener that discards the result; the cast throws ClassCastException for any
 * non-null result that is not Void.
 */
package app.details;

import com.google.android.gms.tasks.OnSuccessListener;

public final class NoopSuccessListener<TResult> implements OnSuccessListener {
    public static final NoopSuccessListener instance = new NoopSuccessListener<>();

    @Override
    public void onSuccess(Object result) {
        Void unused = (Void) result;
    }
}

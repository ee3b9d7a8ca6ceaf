// Stand-in for FusedLocationProviderClient of play-services-location: delivers the fix a run or test puts in `location`.
package com.google.android.gms.location;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;

public class FusedLocationProviderClient {
    /** The device's fix; null = no fix yet, so no update is delivered. */
    public static Location location;

    FusedLocationProviderClient() {
    }

    public Task<Void> requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
        // One update at most, from the fix at call time; the real client repeats updates.
        Location fix = location;
        if (fix != null) {
            new Handler(looper).post(() -> callback.onLocationResult(LocationResult.create(Collections.singletonList(fix))));
        }
        return Tasks.forResult(null);
    }
}

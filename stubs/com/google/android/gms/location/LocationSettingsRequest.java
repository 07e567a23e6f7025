/*
 * Stand-in for Google Play services' LocationSettingsRequest (not served): the location requests
 * whose settings are to be checked. Builder.a() builds.
 */
package com.google.android.gms.location;

import java.util.ArrayList;
import java.util.List;

public class LocationSettingsRequest {
    final List<LocationRequest> requests;

    private LocationSettingsRequest(List<LocationRequest> requests) {
        this.requests = requests;
    }

    public static final class Builder {
        private final List<LocationRequest> requests = new ArrayList<LocationRequest>();

        public Builder addLocationRequest(LocationRequest request) {
            requests.add(request);
            return this;
        }

        /** build */
        public LocationSettingsRequest a() {
            return new LocationSettingsRequest(new ArrayList<LocationRequest>(requests));
        }
    }
}

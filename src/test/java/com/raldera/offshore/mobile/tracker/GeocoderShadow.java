package com.raldera.offshore.mobile.tracker;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Test helper: the host's geocoder, which answers one place. (Robolectric's own waits 15 s and
 * throws for the synchronous getFromLocationName.)
 */
@Implements(Geocoder.class)
public class GeocoderShadow {

    static volatile boolean asked;

    @Implementation
    protected List<Address> getFromLocationName(String locationName, int maxResults) {
        List<Address> found = new ArrayList<>();
        if (locationName.equals("Delhi")) {
            Address delhi = new Address(Locale.ENGLISH);
            delhi.setLatitude(28.61);
            delhi.setLongitude(77.21);
            found.add(delhi);
        }
        asked = true;
        return found;
    }
}

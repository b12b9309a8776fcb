/*
 * Looks up the coordinates of a free-text address on a background thread and posts the outcome to
 * the caller's Handler as a Message. On success, the message data holds the latitude and longitude
 * under lat_geo and long_geo. On failure, it holds a readable text under address instead. Both
 * outcomes carry what = 1, so the receiver tells them apart by which keys the bundle holds.
 */
package com.raldera.offshore.mobile.tracker.utility;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class GeocodingLocation {

    private static final String  TAG = "GeocodingLocation";

    public static void getAddressFromLocation(final String locationAddress,final Context context, final Handler handler) {

        // Geocoder lookups can block on network I/O, so the work runs off the calling thread, and
        // the result reaches the Handler's thread through its message queue.
        Thread thread = new Thread() {
            @Override public void run() {
                Geocoder geocoder = new Geocoder(context, Locale.getDefault());
                String result = null;
                // Each lookup holds its own result, so two at the same time don't mix.
                double Latitude_geo = 0, Longitude_geo = 0;
                try {
                    // Asks for at most one match. A null or empty list leaves result null, which
                    // the finally block reports as a failure.
                    List<Address> addressList = geocoder.getFromLocationName(locationAddress, 1);
                    if (addressList != null && addressList.size() > 0) {
                        Address address = addressList.get(0);
                        StringBuilder sb = new StringBuilder();
                        sb.append(address.getLatitude()).append(",").append(address.getLongitude()).append("\n");

                        Latitude_geo = address.getLatitude();
                        Longitude_geo = address.getLongitude();

                        Log.d("lat_geo", "" + Latitude_geo);
                        Log.d("long_geo", "" + Longitude_geo);
                        result = sb.toString();
                    }
                } catch (IOException e) {
                    Log.e(TAG, "Unable to connect to Geocoder", e);
                } finally {
                    // Because this sits in finally, the handler gets one message whether the
                    // lookup matched, found nothing or threw an IOException.
                    Message message = Message.obtain();
                    message.setTarget(handler);
                    if (result != null) {
                        message.what = 1;
                        Bundle bundle = new Bundle();

                        bundle.putDouble("lat_geo", Latitude_geo);
                        bundle.putDouble("long_geo", Longitude_geo);
                        message.setData(bundle);
                    } else {
                        message.what = 1;
                        Bundle bundle = new Bundle();
                        result = "Address: " + locationAddress +
                                "\n Unable to get Latitude and Longitude for this address location.";
                        bundle.putString("address", result);
                        message.setData(bundle);
                    }
                    message.sendToTarget();
                }
            }
        };

        thread.start();
    }

}

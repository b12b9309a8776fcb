/*
 * Shows one location on a Google map with a marker. onCreate reads "lat", "long", "name" and
 * "number" from the launching intent and builds the marker title. The map arrives through
 * onMapReady, which places the marker at that point and zooms to level 6. The action-bar up arrow
 * finishes the activity.
 */
package com.raldera.offshore.mobile.tracker.general;

import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.raldera.offshore.mobile.tracker.R;

public class MapsActivity extends AppCompatActivity implements OnMapReadyCallback {

    private GoogleMap mMap;
    Bundle extras;

    double lat, longt;

    String name = "", number = "", Title = "";

    LatLng location;

    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getApplicationContext());
        Bundle bundle = new Bundle();
        bundle.putString("name", "MapsActivity");
        bundle.putString("text", "MapsActivity");
        mFirebaseAnalytics.logEvent("MapsActivity_logevent", bundle);

        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colorPrimary)));

        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // setStatusBarColor exists from API 21, hence the SDK_INT > 20 guard.
        if (Build.VERSION.SDK_INT > 20) {
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimary));
        }
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // getMapAsync returns at once and delivers the map to onMapReady, which uses location and
        // Title as filled in below.
        mapFragment.getMapAsync(this);


        extras = getIntent().getExtras();
        lat = extras.getDouble("lat");
        longt = extras.getDouble("long");
        name = extras.getString("name");
        number = extras.getString("number");

        location = new LatLng(lat, longt);

        // With a name the title is "name,number", e.g. "Home,123". With an empty name, the inner
        // name check cannot pass, so Title becomes just the number, or stays "" if that is empty
        // too.
        if (!name.equals("")) {
            Title = name + "," + number;
        } else {
            if (!name.equals("")) {

                Title = name;

            }
            if (!number.equals("")) {
                Title = Title + number;
            }
        }

        System.out.println("titl-->" + Title + "\n location-->" + location);
    }


    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;


        // The title appears in the marker's info window when the marker is tapped.
        mMap.addMarker(new MarkerOptions().position(location).title(Title));
        mMap.moveCamera(CameraUpdateFactory.newLatLng(location));
        // moveCamera centres the point first, then the zoom to level 6 is animated around it,
        // keeping the point centred.
        mMap.animateCamera(CameraUpdateFactory.zoomTo(6));

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case android.R.id.home:
                // Finishing returns to whichever screen launched this one.
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }


}

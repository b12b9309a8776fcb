/*
 * Gates entry to MainActivity behind two runtime permissions, reading contacts and reading the
 * call log, which are asked for one after the other. onCreate logs an analytics event and starts
 * MainActivity straight away when both are already granted. Otherwise the allow button drives the
 * flow: it asks for contacts first and for the call log only once contacts is held.
 * onRequestPermissionsResult tells the answers apart by request code (123 for contacts, 112 for
 * the call log), switches the tick or warning icons and chains the next request. The window is
 * flagged secure, so screenshots and the recent-apps preview do not show its contents.
 */
package com.raldera.offshore.mobile.tracker.general;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.raldera.offshore.mobile.tracker.R;

public class Get_Permissions extends AppCompatActivity {


    ImageView iv_readcontacts_permission, iv_read_calllog_permission;
    TextView tv_allow_permission;
    String lock_status;
    private FirebaseAnalytics mFirebaseAnalytics;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.permissions);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);

        iv_readcontacts_permission = findViewById(R.id.iv_readcontacts_permission);
        iv_read_calllog_permission = findViewById(R.id.iv_read_calllog_permission);
        tv_allow_permission = findViewById(R.id.tv_allow_permission);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getApplicationContext());
        Bundle params = new Bundle();
        params.putString("name", "Get_Permissions");
        params.putString("text", "Get_Permissions");
        mFirebaseAnalytics.logEvent("Get_Permissions_logevent", params);

        //Check all permission on start
        if (weHavePermissionToReadContacts()) {

            // Both checks must pass before MainActivity starts. No finish() is called, so this
            // screen stays beneath it in the task.
            if (weHavePermissionToReadCallLog()) {

                Intent intent = new Intent(Get_Permissions.this, MainActivity.class);
                startActivity(intent);
            }

        }

        tv_allow_permission.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Each tap re-reads the live grant state instead of caching it, so a permission
                // granted from system settings is picked up on the next tap.
                if (weHavePermissionToReadContacts()) {

                    if (weHavePermissionToReadCallLog()) {
                        tv_allow_permission.setText(getString(R.string.Continue));
                        Intent intent = new Intent(Get_Permissions.this, MainActivity.class);

                        startActivity(intent);
                    } else {

                        // Reaching this branch means contacts is granted, so that icon becomes a
                        // tick. The call-log icon shows a warning until the answer to request 112
                        // comes back.
                        iv_readcontacts_permission.setImageResource(R.drawable.right_tick);
                        requestReadCallLogPermissionFirst();
                        iv_read_calllog_permission.setImageResource(R.drawable.warning);
                    }

                } else {

                    requestReadContactsPermissionFirst();
                }
            }
        });

    }


    //Contact
    private boolean weHavePermissionToReadContacts() {

        return ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED;


    }

    private void requestReadContactsPermissionFirst() {

        // Whichever way the rationale check goes, the same request with code 123 is sent.
        boolean shouldProvideRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_CONTACTS);

        if (shouldProvideRationale) {

            requestForResultContactPermission();

        } else {

            requestForResultContactPermission();
        }
    }

    private void requestForResultContactPermission() {

        // Request code 123 is what onRequestPermissionsResult matches to recognise the contacts
        // answer.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS}, 123);

    }


    private boolean weHavePermissionToReadCallLog() {

        return ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CALL_LOG) == PackageManager.PERMISSION_GRANTED;
    }

    private void requestReadCallLogPermissionFirst() {

        boolean shouldProvideRationale =
                ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.READ_CALL_LOG);


        if (shouldProvideRationale) {

            requestForResultCallLogPermission();

        } else {

            requestForResultCallLogPermission();

        }
    }

    private void requestForResultCallLogPermission() {

        // Request code 112 is what onRequestPermissionsResult matches to recognise the call-log
        // answer.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CALL_LOG}, 112);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the first entry of grantResults is read, which covers the answer because each
        // request asks for a single permission. An empty array falls through to the final else.
        if (requestCode == 123 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

            iv_readcontacts_permission.setImageResource(R.drawable.right_tick);

            if (weHavePermissionToReadCallLog()) {
                iv_read_calllog_permission.setImageResource(R.drawable.right_tick);

            } else {
                iv_read_calllog_permission.setImageResource(R.drawable.warning);
                // Contacts was just granted, so the flow moves straight on to the call-log request
                // without another tap.
                requestReadCallLogPermissionFirst();

            }

        } else if (requestCode == 112 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

            iv_read_calllog_permission.setImageResource(R.drawable.right_tick);



            // After the call log is granted the button text becomes Continue, and the next tap on
            // it starts MainActivity through the click handler.
            if (weHavePermissionToReadCallLog()) {

                tv_allow_permission.setText(getString(R.string.Continue));
            } else {

                requestReadCallLogPermissionFirst();
            }

        } else if (requestCode == 123) {
            // A denied or empty contacts answer asks for contacts again, but only while the system
            // still shows its dialog; after a permanent denial the button asks again.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_CONTACTS)) {
                requestReadContactsPermissionFirst();
            }
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_CALL_LOG)) {
            // Likewise for a denied or empty call-log answer.
            requestReadCallLogPermissionFirst();

        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // finishAffinity closes this activity and those below it in the same task, so back leaves
        // the app instead of returning to an earlier screen.
        finishAffinity();
    }
}

/*
 * Shows the lookup result for one phone number: contact name, number, operator, billing type,
 * location and country, all read from the launching intent's extras. The location text is geocoded
 * in the background, and GeocoderHandler stores the coordinates in lat and longti. The map button
 * later passes those coordinates to MapsActivity, either directly or after an interstitial ad
 * closes. Ads load only when the in-app purchase flag is not "yes", and then interstitial stays
 * null. Call and message buttons act on the shown number, and the call path may go through a
 * runtime permission request whose answer re-enters callPhoneNumber.
 */
package com.raldera.offshore.mobile.tracker.fragments;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.raldera.offshore.mobile.tracker.R;
import com.raldera.offshore.mobile.tracker.general.MapsActivity;
import com.raldera.offshore.mobile.tracker.utility.ConnectionDetector;
import com.raldera.offshore.mobile.tracker.utility.GeocodingLocation;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class result_popup extends Activity {

	ImageView iv_country, iv_appicon, bnt_map, btn_call, btn_message;
	Button btn_close;
	Bundle extras;
	TextView tv_name1, tv_ph_no1, tv_operator1, tv_billable1, tv_location1, tv_country1;
	AdView mNativeExpressAdView;
	String result_operator_name, result_country_name, phonenum, name, location, billableas, alpha2, android_id, deviceId;
	Typeface tf;
	private InterstitialAd interstitial;
	AdRequest adRequest;
	TableRow name_linear;
	View view1;
	ConnectionDetector cd;
	SharedPreferences sp_inapp;
	private FirebaseAnalytics mFirebaseAnalytics;
	/**
	 * Stay at 0.0 until GeocoderHandler receives a reply, so opening the map before that sends
	 * zero coordinates.
	 */
	double lat, longti;
	/**
	 * Field rather than local, so retrieveContactRecord can set it from inside its try and catch
	 * blocks and return it afterwards.
	 */
	String contactName = "";

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.popup);
		cd = new ConnectionDetector(result_popup.this);
		tf = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.fontpath));

		mFirebaseAnalytics = FirebaseAnalytics.getInstance(getApplicationContext());

		Bundle params = new Bundle();
		params.putString("name", "result");
		params.putString("text", "result");
		// One analytics event is logged per creation of this screen, whether or not ads are shown.
		mFirebaseAnalytics.logEvent("result_logevent", params);

		extras = getIntent().getExtras();
		btn_close = (Button) findViewById(R.id.btn_close);
		btn_close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		tv_name1 = (TextView) findViewById(R.id.tv_name1);
		tv_ph_no1 = (TextView) findViewById(R.id.tv_ph_no1);
		tv_operator1 = (TextView) findViewById(R.id.tv_operator1);
		tv_billable1 = (TextView) findViewById(R.id.tv_billable1);
		tv_location1 = (TextView) findViewById(R.id.tv_location1);
		tv_country1 = (TextView) findViewById(R.id.tv_country1);

		iv_country = (ImageView) findViewById(R.id.iv_country);
		iv_appicon = (ImageView) findViewById(R.id.iv_appicon);
		bnt_map = (ImageView) findViewById(R.id.bnt_map);
		btn_call = (ImageView) findViewById(R.id.btn_call);
		btn_message = (ImageView) findViewById(R.id.btn_message);

		name_linear = (TableRow) findViewById(R.id.name_linear);

		tv_name1.setTypeface(tf);
		tv_ph_no1.setTypeface(tf);
		tv_operator1.setTypeface(tf);
		tv_billable1.setTypeface(tf);
		tv_location1.setTypeface(tf);
		tv_country1.setTypeface(tf);

		mNativeExpressAdView = (AdView) findViewById(R.id.adView);
		view1 = findViewById(R.id.view1);

		android_id = Settings.Secure.getString(result_popup.this.getContentResolver(), Settings.Secure.ANDROID_ID);
		// Stored as the 32-character upper-case hex MD5 of ANDROID_ID.
		deviceId = md5(android_id).toUpperCase();

		sp_inapp = getSharedPreferences("Inapp_Purchase", 0);
		// A stored "yes" means ads were bought: the banner is removed from its parent and hidden,
		// and no interstitial is created.
		if (sp_inapp.getString("removead_purchased", "no").equals("yes")) {

			removeAdView(mNativeExpressAdView.getId());
			mNativeExpressAdView.setVisibility(View.GONE);

		} else {

			mNativeExpressAdView.setVisibility(View.VISIBLE);
			adRequest = new AdRequest.Builder().build();
			// Load ads into Banner Ads

			mNativeExpressAdView.loadAd(adRequest);

			interstitial = new InterstitialAd(result_popup.this);
			interstitial.setAdUnitId(getResources().getString(R.string.interstitial));
			load_ad();

			// Closing the interstitial opens the map with the coordinates current at that moment,
			// then starts loading the next ad for the following tap.
			interstitial.setAdListener(new AdListener() {
				public void onAdClosed() {
					super.onAdClosed();
					Intent intent = new Intent(result_popup.this, MapsActivity.class);
					try {
						intent.putExtra("lat", lat);
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						intent.putExtra("long", longti);
					} catch (Exception e) {
						e.printStackTrace();
					}
					intent.putExtra("name", name);
					intent.putExtra("number", phonenum);
					startActivity(intent);

					load_ad();
				}
			});

		}

		// Assumes extras is non-null and holds these keys; a missing key yields null text.
		phonenum = extras.getString("phone number");
		result_operator_name = extras.getString("operator");
		result_country_name = extras.getString("country");
		billableas = extras.getString("billableas");
		location = extras.getString("location");
		alpha2 = extras.getString("alpha2");

		// Must come after name_linear and view1 are found, because retrieveContactRecord hides
		// them when no contact matches.
		name = retrieveContactRecord(phonenum);

		Log.d("name ", name + "");
		tv_name1.setText(name);

		tv_ph_no1.setText(phonenum);
		tv_operator1.setText(result_operator_name);
		tv_billable1.setText(billableas);
		tv_location1.setText(location);
		tv_country1.setText(result_country_name);

		// Result arrives later on GeocoderHandler, not before the listeners below are set.
		GeocodingLocation.getAddressFromLocation(tv_location1.getText().toString(), getApplicationContext(), new GeocoderHandler());

		bnt_map.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Without a connection only a toast is shown. With one, a loaded interstitial goes
				// first and its close listener opens the map; otherwise the map opens straight
				// away with the same extras.
				if (cd.isConnectingToInternet()) {
					if (interstitial != null && interstitial.isLoaded()) {
						interstitial.show();

					} else {
						Intent intent = new Intent(result_popup.this, MapsActivity.class);
						try {
							intent.putExtra("lat", lat);
						} catch (Exception e) {
							e.printStackTrace();
						}
						try {
							intent.putExtra("long", longti);
						} catch (Exception e) {
							e.printStackTrace();
						}
						intent.putExtra("name", name);
						intent.putExtra("number", phonenum);
						startActivity(intent);

					}
				} else {
					Toast.makeText(getApplicationContext(), getString(R.string.Internet_connection_not_available), Toast.LENGTH_SHORT).show();
				}
			}
		});

		btn_call.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				callPhoneNumber();

			}
		});
		btn_message.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// An "sms" URI with ACTION_VIEW opens a messaging app addressed to the number.
				Intent sendIntent = new Intent(Intent.ACTION_VIEW, Uri.fromParts("sms", phonenum, null));
				startActivity(sendIntent);

			}
		});

	}

	/**
	 * Hashes the bytes of s in the default charset and writes each digest byte as two lower-case
	 * hex digits. For example, byte 0x0A gives "a", padded to "0a". Returns "" if MD5 is
	 * unavailable.
	 */
	public static final String md5(final String s) {
		final String MD5 = "MD5";
		try {
			// Create MD5 Hash
			MessageDigest digest = java.security.MessageDigest.getInstance(MD5);
			digest.update(s.getBytes());
			byte messageDigest[] = digest.digest();

			// Create Hex String
			StringBuffer hexString = new StringBuffer();
			for (int i = 0; i < messageDigest.length; i++) {
				String h = Integer.toHexString(0xFF & messageDigest[i]);
				while (h.length() < 2)
					h = "0" + h;
				hexString.append(h);
			}
			return hexString.toString();

		} catch (NoSuchAlgorithmException e) {
		}
		return "";
	}

	/**
	 * Only the first row of the name-sorted lookup is used; its _id is read but not returned. A
	 * failed query or a missing cursor leaves the name as "", and the empty name also hides the
	 * name row and its divider.
	 */
	public String retrieveContactRecord(String phoneNumber) {
		try {

			Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
			String name1 = "";
			String id = "";
			String[] projection = new String[]{
					ContactsContract.Data._ID,
					ContactsContract.PhoneLookup.DISPLAY_NAME};
			ContentResolver resolver = getContentResolver();
			if (resolver != null) {
				Cursor cursor = resolver.query(uri, projection, null, null,
						ContactsContract.PhoneLookup.DISPLAY_NAME + " COLLATE LOCALIZED ASC");

				if (cursor != null) {
					if (cursor.moveToNext()) {
						id = cursor.getString(cursor.getColumnIndex("_id"));
						name1 = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME));
						contactName = name1;

					}
					cursor.close();

				} else {
					contactName = "";
				}
			}
		} catch (Exception e) {
			contactName = "";
		}
		if (contactName.equals("")) {
			name_linear.setVisibility(View.GONE);
			view1.setVisibility(View.GONE);
		}
		return contactName;

	}

	/**
	 * Looks the view up in the window by id and detaches it from its parent; nothing happens if it
	 * is not found.
	 */
	protected void removeAdView(int adViewRessource) {
		View adView = getWindow().getDecorView().findViewById(adViewRessource);
		if (adView != null) {
			ViewGroup root = (ViewGroup) adView.getParent();
			root.removeView(adView);
			root.invalidate();
		}
	}

	/**
	 * what == 1 carries lat_geo and long_geo; any other code resets both coordinates to 0.
	 */
	private class GeocoderHandler extends Handler {
		@Override
		public void handleMessage(Message message) {
			switch (message.what) {
				case 1:
					Bundle bundle = message.getData();
					lat = bundle.getDouble("lat_geo");
					longti = bundle.getDouble("long_geo");
					break;
				default:
					lat = 0;
					longti = 0;
			}

		}
	}

	/**
	 * Skips the request while one is in flight or an ad is already waiting, so repeated calls from
	 * onCreate and onAdClosed never stack requests.
	 */
	public void load_ad() {
		if (!interstitial.isLoading() && !interstitial.isLoaded()) {
			AdRequest adRequest = new AdRequest.Builder().build();
			interstitial.loadAd(adRequest);
		}
	}

	/**
	 * On API 23 and above, a missing CALL_PHONE grant triggers a request with code 101 and
	 * returns; the call is then placed by onRequestPermissionsResult. The number dialled is the
	 * text shown in tv_ph_no1, not the extra.
	 */
	public void callPhoneNumber() {
		try {
			if (Build.VERSION.SDK_INT > 22) {
				if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
					ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.CALL_PHONE}, 101);
					return;
				}
				Intent callIntent = new Intent(Intent.ACTION_CALL);
				callIntent.setData(Uri.parse("tel:" + tv_ph_no1.getText().toString()));
				startActivity(callIntent);
			} else {
				Intent callIntent = new Intent(Intent.ACTION_CALL);
				callIntent.setData(Uri.parse("tel:" + tv_ph_no1.getText().toString()));
				startActivity(callIntent);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// 101 must match the request code used in callPhoneNumber. A denial, or any other code,
		// shows the denied toast.
		if (requestCode == 101) {
			// An empty grantResults, as when the request is interrupted, counts as a denial.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				callPhoneNumber();

			} else {
				Log.e(Fragment_Calllogs.TAG, "Permission not Granted");
				Toast.makeText(this, R.string.Permission_Denied, Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(this, R.string.Permission_Denied, Toast.LENGTH_SHORT).show();
		}
	}
}

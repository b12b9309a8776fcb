/*
 * Shows call-log rows in a list, with contact photos looked up from the contacts provider. arr
 * only sets the row count, while each row's text, colours and call-type icon come from parallel
 * static lists in Fragment_Calllogs read at the same position. After filling a row, getView trims
 * the row's number, resolves it to a contact id through a phone lookup, and shows that contact's
 * photo thumbnail. getPhoto and getPhotoUri are two more ways to reach a contact photo, one by
 * reading the photo blob and one by building a photo URI.
 */
package com.raldera.offshore.mobile.tracker.fragments.adapters;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldera.offshore.mobile.tracker.R;
import com.raldera.offshore.mobile.tracker.fragments.Fragment_Calllogs;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class CallAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    Activity activity;
    /**
     * Read only by getCount and getItem, so every Fragment_Calllogs list used in getView must hold
     * at least arr.size() entries, or the lookup for a row throws and is caught.
     */
    ArrayList<String> arr;
    Typeface tf;
    /**
     * Shared field that each getView call overwrites with the row being built, so it only refers
     * to the most recent row.
     */
    View vi;

    Long coid;
    /**
     * The inflater of this adapter's own activity.
     */
    private LayoutInflater inflater = null;

    public CallAdapter(Activity a, ArrayList<String> arr) {

        this.activity = a;
        this.arr = arr;

        mInflater = LayoutInflater.from(activity);
        inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        Log.d("above", "msg" + arr);

        // Loaded once per adapter and applied to every text view of every row.
        tf = Typeface.createFromAsset(activity.getAssets(), "SystemSanFranciscoDisplayRegular.ttf");
    }

    @Override
    public int getCount() {
        return arr.size();
    }

    @Override
    public Object getItem(int position) {
        return arr.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is simply its position, so ids change whenever the lists are reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as is; only when there is none is the layout inflated, with no
        // parent.
        vi = convertView;
        if (vi == null)
            vi = inflater.inflate(R.layout.custom_call_details, null);
        TextView name, callno, callooperator, callstate, calldate, calltime;


        final ImageView call_type, operator_icon;

        name = (TextView) vi.findViewById(R.id.name);
        callno = (TextView) vi.findViewById(R.id.no);
        calldate = (TextView) vi.findViewById(R.id.tv_date);
        calltime = (TextView) vi.findViewById(R.id.date1);
        callstate = (TextView) vi.findViewById(R.id.duration);
        callooperator = (TextView) vi.findViewById(R.id.operat);
        operator_icon = (ImageView) vi.findViewById(R.id.operator);
        call_type = (ImageView) vi.findViewById(R.id.calltype);

        name.setTypeface(tf);
        callno.setTypeface(tf);
        calldate.setTypeface(tf);
        calltime.setTypeface(tf);
        callstate.setTypeface(tf);
        callooperator.setTypeface(tf);

        // Any exception in filling the row is caught, so a bad index or a failed lookup still
        // returns the row with whatever was set before the failure.
        try {
            // Only name, number, date and time turn red for a missed call. The else branch resets
            // them to black, which matters because a recycled row may still be red from a missed
            // call.
            if (Fragment_Calllogs.ctype1.get(position).equals("MISSED")) {
                name.setTextColor(Color.RED);
                callno.setTextColor(Color.RED);
                calltime.setTextColor(Color.RED);
                calldate.setTextColor(Color.RED);
            } else {
                name.setTextColor(Color.BLACK);
                callno.setTextColor(Color.BLACK);
                calldate.setTextColor(Color.BLACK);
                calltime.setTextColor(Color.BLACK);

            }

            // Rows whose stored name equals the localized unknown-number string hide the name,
            // leaving the number as the main text.
            if (Fragment_Calllogs.cname.get(position).equals(activity.getString(R.string.Unknown_Number))) {
                name.setVisibility(View.GONE);
            } else {
                name.setVisibility(View.VISIBLE);
            }

            // Concatenating with "" turns a null list entry into the text "null" instead of
            // throwing.
            name.setText("" + Fragment_Calllogs.cname.get(position));
            callno.setText("" + Fragment_Calllogs.cno.get(position));
            calldate.setText("" + Fragment_Calllogs.cdate.get(position));
            calltime.setText("" + Fragment_Calllogs.ctime.get(position));
            callstate.setText("" + Fragment_Calllogs.cstate.get(position));
            callooperator.setText("" + Fragment_Calllogs.cope.get(position));

            call_type.setImageDrawable(Fragment_Calllogs.ctype.get(position));

            // When the number matches no contact, coid1 is "". parseLong then throws, the catch
            // logs it, and operator_icon stays empty, not showing a recycled row's photo. All
            // fields above are already filled before this point.
            operator_icon.setImageBitmap(null);
            String coid1 = fetchContactIdFromPhoneNumber(Fragment_Calllogs.cno.get(position).trim());

            Bitmap orgImage = loadContactPhoto(activity.getContentResolver(), Long.parseLong(coid1));
            operator_icon.setImageBitmap(orgImage);

        } catch (Exception e) {
            e.printStackTrace();
        }


        return vi;
    }

    /**
     * Opens the contact's photo stream for the contact URI built from id. It returns null when the
     * contact has no photo, otherwise decodes the stream and closes it. The close is skipped if
     * decoding throws.
     */
    public static Bitmap loadContactPhoto(ContentResolver cr, long id) throws IOException {
        InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(cr, ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id));
        if (input == null) {
            return null;
        }
        Bitmap photo = BitmapFactory.decodeStream(input);
        input.close();
        return photo;
    }

    /**
     * Takes a photo in two queries: photo_id from the given contact URI, then the data15 blob of
     * the Data row with that _id, decoded into a bitmap. The result is null if the contact row is
     * missing, photo_id is null or no Data row matches.
     */
    public Bitmap getPhoto(Uri contactUri) {
        Bitmap photo = null;
        ContentResolver contentResolver = activity.getContentResolver();
        String[] projection = new String[]{("photo_id")};
        String[] projectionPhoto = new String[]{("data15")};
        Cursor cursor = contentResolver.query(contactUri, projection, null, null, null);
        if (cursor.moveToFirst()) {
            int photoIdIdx = cursor.getColumnIndex("photo_id");
            String photoId = cursor.getString(photoIdIdx);
            if (photoId != null) {
                // A plain query, not a managed one, since it is closed here right after use.
                Cursor cursorPhoto = contentResolver.query(
                        ContactsContract.Data.CONTENT_URI, projectionPhoto,
                        "_id=?", new String[]{photoId}, null);
                try {
                    if (cursorPhoto.moveToFirst()) {
                        byte[] data = cursorPhoto.getBlob(0);

                        photo = BitmapFactory.decodeByteArray(data, 0, data.length);
                    }
                } finally {
                    cursorPhoto.close();
                }
            }
        }
        cursor.close();
        return photo;
    }

    /**
     * Returns the last matching contact _id, because the loop overwrites co_id on every row. For
     * example, if two contacts share one number, the id of the second row wins. With no match it
     * returns "", which makes Long.parseLong in getView throw.
     */
    public String fetchContactIdFromPhoneNumber(String phoneNumber) {
        String co_id = "";
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
        ContentResolver contentResolver = activity.getContentResolver();
        Cursor cursor = contentResolver.query(uri, new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup._ID}, null, null, null);
        if (cursor.moveToFirst()) {
            do {
                co_id = cursor.getString(cursor
                        .getColumnIndex(ContactsContract.PhoneLookup._ID));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return co_id;
    }


    /**
     * Returns the contact's photo directory URI only when a Data row of the photo MIME type exists
     * for contactID. It returns null when no such row exists, when the cursor is null, or when the
     * query throws. For contactID 42 it builds Contacts.CONTENT_URI/42 with
     * Photo.CONTENT_DIRECTORY appended.
     */
    public Uri getPhotoUri(long contactID) {

        ContentResolver contentResolver = activity.getContentResolver();

        try {
            // The selection matches rows belonging to this contact whose MIME type is the photo
            // item type; only whether a first row exists is used.
            Cursor cursor = contentResolver
                    .query(ContactsContract.Data.CONTENT_URI,
                            null,
                            ContactsContract.Data.CONTACT_ID
                                    + "="
                                    + contactID
                                    + " AND "

                                    + ContactsContract.Data.MIMETYPE
                                    + "='"
                                    + ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE
                                    + "'", null, null);

            if (cursor != null) {
                if (!cursor.moveToFirst()) {
                    cursor.close();
                    return null; // no photo
                }
                cursor.close();
            } else {
                return null; // error in cursor process
            }

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        Uri person = ContentUris.withAppendedId(
                ContactsContract.Contacts.CONTENT_URI, contactID);
        return Uri.withAppendedPath(person,
                ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
    }
}

/*
 * install registers one provider class under both the contacts and the call log authorities, so
 * queries to either land in query, which picks a branch by URI and reads the two static lists.
 * Selections and sort orders are ignored, rows come back in list order, and contact ids are list
 * positions plus one. Inserts, updates and deletes change nothing.
 */
package com.raldera.offshore.mobile.tracker;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/**
 * Test helper: the device's phone book and call log, which are the host's. Serves the phone rows,
 * PhoneLookup by number, a contact's photo, and the calls.
 */
public class DeviceProvider extends ContentProvider {

    /** {name, number} or {name, number, photo bytes as text}, in display-name order. */
    public static final List<String[]> contacts = new ArrayList<>();
    /** {number, type, date in ms, duration, cached name or null}, newest first. */
    public static final List<String[]> calls = new ArrayList<>();

    public static void install() {
        // The lists are static, so clearing them keeps rows from carrying over between tests; rows
        // must be added after install, not before.
        contacts.clear();
        calls.clear();
        Robolectric.setupContentProvider(DeviceProvider.class, ContactsContract.AUTHORITY);
        Robolectric.setupContentProvider(DeviceProvider.class, CallLog.AUTHORITY);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Any call log URI gets every call row, with no filter applied.
        if (CallLog.AUTHORITY.equals(uri.getAuthority())) {
            MatrixCursor cursor = new MatrixCursor(new String[]{CallLog.Calls.NUMBER, CallLog.Calls.TYPE, CallLog.Calls.DATE, CallLog.Calls.DURATION, CallLog.Calls.CACHED_NAME});
            for (String[] call : calls) {
                cursor.addRow(call);
            }
            return cursor;
        }
        if (uri.toString().startsWith(ContactsContract.PhoneLookup.CONTENT_FILTER_URI.toString())) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "display_name"});
            // Both sides are cut to digits only, so "+91 98-76" matches a stored "919876"; more
            // than one contact can match.
            String digits = uri.getLastPathSegment().replaceAll("[^0-9]", "");
            for (int i = 0; i < contacts.size(); i++) {
                if (contacts.get(i)[1].replaceAll("[^0-9]", "").equals(digits)) {
                    // The _id is the list index plus one, the same id the Phone rows and the photo
                    // branch use.
                    cursor.addRow(new Object[]{i + 1, contacts.get(i)[0]});
                }
            }
            return cursor;
        }
        // photo_uri is null in every row; photo bytes are served only by the photo directory
        // branch below.
        if (uri.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI)) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "display_name", "data1", "photo_uri"});
            for (int i = 0; i < contacts.size(); i++) {
                cursor.addRow(new Object[]{i + 1, contacts.get(i)[0], contacts.get(i)[1], null});
            }
            return cursor;
        }
        if (uri.getLastPathSegment().equals(ContactsContract.Contacts.Photo.CONTENT_DIRECTORY)) {
            MatrixCursor cursor = new MatrixCursor(new String[]{ContactsContract.Contacts.Photo.PHOTO});
            // Path segment 1 is the contact id, so contacts/3/photo reads contacts.get(2); a
            // contact with no third field gives an empty cursor.
            String[] contact = contacts.get(Integer.parseInt(uri.getPathSegments().get(1)) - 1);
            if (contact.length > 2) {
                cursor.addRow(new Object[]{contact[2].getBytes()});
            }
            return cursor;
        }
        // Other URIs get an empty cursor with the asked columns, or just _id when none were asked.
        return new MatrixCursor(projection == null ? new String[]{"_id"} : projection);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}

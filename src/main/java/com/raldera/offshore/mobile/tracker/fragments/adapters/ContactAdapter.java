/*
 * Binds a list of Contact_All entries to rows that show name, number and photo, and filters them
 * by name prefix. The constructor keeps the caller's list as contact_all_backup and shows it
 * through arr. The filter builds a new list off the main thread, then publishResults swaps arr to
 * that list, or back to the backup, and refreshes the view. After filtering, getView reads text
 * from arr, which is then the same list as FilteredList. retrieveContactRecord and
 * retrieveContactPhoto query the device contacts and leave their answers in shared fields.
 */
package com.raldera.offshore.mobile.tracker.fragments.adapters;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldera.offshore.mobile.tracker.R;
import com.raldera.offshore.mobile.tracker.fragments.models.Contact_All;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Random;

public class ContactAdapter extends BaseAdapter implements Filterable {
    Activity activity;
    Contact_All contact;
    private LayoutInflater inflater;
    private LayoutInflater mInflater;
    /**
     * Same reference as the constructor's list, and every filter pass scans it, so changes the
     * caller makes to that list show up in later searches.
     */
    public ArrayList<Contact_All> contact_all_backup;
    ArrayList<Contact_All> arr;
    /**
     * Last id found by retrieveContactRecord, kept between calls; starts empty.
     */
    String contactId = "";
    String contactName = "";
    /**
     * Last bitmap from retrieveContactPhoto; when a later lookup fails it keeps its old value.
     */
    Bitmap photo = null;
    Typeface tf;
    ArrayList<Contact_All> FilteredList = new ArrayList<>();
    /**
     * Set only by publishResults; true when the shown list is a filter result and not the backup.
     */
    boolean isFilter = false;

    public ContactAdapter(Activity activity, ArrayList<Contact_All> arr) {

        this.activity = activity;
        this.arr = arr;
        mInflater = LayoutInflater.from(activity);
        contact_all_backup = arr;
        inflater = (LayoutInflater) this.activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Indices must be built before letters, because getSectionLetters sizes its array from
        // mSectionIndices. Both need a non-empty list in which every name has at least one
        // character, or arr.get(0) and charAt(0) throw.
        mSectionIndices = getSectionIndices();
        mSectionLetters = getSectionLetters();
        // The font is read from the app assets once and reused for the three text views of every
        // row.
        tf = Typeface.createFromAsset(this.activity.getAssets(), "SystemSanFranciscoDisplayRegular.ttf");

        Log.d("above", "msg" + this.arr);
    }

    public int getCount() {
        return arr.size();
    }

    public Object getItem(int position) {
        // Returns the contact's number string, not the Contact_All, so getItem callers get cno.
        return arr.get(position).cno;
    }

    public long getItemId(int position) {
        return position;
    }
    private static final Random rand = new Random();
    int index;
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi;
        vi = convertView;
        if (convertView == null) {

            vi = inflater.inflate(R.layout.custom_contact_details, null);
            try {
                contact = getContact(position);

            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }

        }
        Contact_All product = null;

        if (isFilter) {
            product = FilteredList.get(position);

        } else

            product = arr.get(position);

        if (product != null) {

            TextView op = (TextView) vi.findViewById(R.id.cname);
            TextView sname = (TextView) vi.findViewById(R.id.cno);
            TextView mail = (TextView) vi.findViewById(R.id.cemail);
            op.setTypeface(tf);
            sname.setTypeface(tf);
            mail.setTypeface(tf);


            ImageView img = (CircleImageView) vi.findViewById(R.id.cimg);

            try {

                // Any '#' characters are stripped from the shown name, so "#Anna" shows as "Anna".
                // If this throws, it is caught and the row keeps its previous text.
                op.setText("" + arr.get(position).cname.replace("#", ""));
                sname.setText("" + arr.get(position).cno);
                img.setImageBitmap(arr.get(position).image);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return vi;
    }

    Contact_All getContact(int position) {
        Contact_All contact_Objects;
        contact_Objects = arr.get(position);
        return contact_Objects;
    }

    /**
     * Looks the number up through PhoneLookup, stores the first row's id and display name in the
     * shared fields, and returns the id. With no matching row or on an error, the id from an
     * earlier call (or the initial empty string) is returned. A null cursor sets contactName to
     * "Unknown" but leaves the id unchanged.
     */
    public String retrieveContactRecord(String num) {

        try {
            Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(num));
            String projection[] = new String[]{ContactsContract.PhoneLookup._ID, ContactsContract.PhoneLookup.DISPLAY_NAME};

            ContentResolver cr = activity.getContentResolver();

            if (cr != null) {

                Cursor cursor = cr.query(uri, projection, null, null, ContactsContract.PhoneLookup.DISPLAY_NAME + " COLLATE LOCALIZED ASC");


                if (cursor != null) {
                    if (cursor.moveToNext()) {
                        contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup._ID));
                        contactName = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.PhoneLookup.DISPLAY_NAME));

                        Log.e("Info", "Contact Id : " + contactId);
                        Log.e("Info", "Contact Display Name : " + contactName);

                    }

                    cursor.close();
                } else {
                    contactName = "Unknown";
                }
            }
        } catch (Exception e) {
            Log.e("Error", "Error in loadContactRecord : " + e.toString());
        }
        return contactId;
    }

    /**
     * Parses contactId as a long and decodes that contact's photo, using the logo drawable when
     * the contact has none. The bitmap is also stored in photo, and that field is returned as it
     * stands if parsing or opening fails.
     */
    private Bitmap retrieveContactPhoto(String contactId, String contactName) {

        try {
            InputStream inputStream = ContactsContract.Contacts.openContactPhotoInputStream(activity.getContentResolver(),
                    ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(contactId)));
            if (inputStream != null) {
                photo = BitmapFactory.decodeStream(inputStream);
            } else {
                photo = BitmapFactory.decodeResource(activity.getResources(), R.drawable.logo);
            }
            inputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return photo;
    }


    @Override
    public Filter getFilter() {
        Filter filter = new Filter() {

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // results.values is either a new filtered list or contact_all_backup. It is shown,
                // and isFilter set, here on the main thread, so getView never mixes the two.
                arr = (ArrayList<Contact_All>) results.values;
                FilteredList = arr;
                // Reference comparison: an empty query returns contact_all_backup itself, so
                // isFilter goes false. A non-empty query always yields a new list, even one
                // holding every contact, so isFilter goes true.
                isFilter = arr != contact_all_backup;
                notifyDataSetChanged();
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {

                FilterResults results = new FilterResults();

                // Names starting with the typed text, case-insensitive
                if (constraint != null && constraint.length() != 0) {
                    // A new list on every pass, so the list shown is not changed off the main
                    // thread.
                    ArrayList<Contact_All> FilteredList = new ArrayList<>();
                    // Scans the full backup and not the current list, so deleting typed characters
                    // widens the results again.
                    for (int i = 0; i < contact_all_backup.size(); i++) {
                        Contact_All rest = contact_all_backup.get(i);
                        // Case-insensitive prefix test: "al" keeps "Alice" and "ALAN" but not
                        // "Sally".
                        if (rest.cname.toLowerCase().startsWith(constraint.toString().toLowerCase())) {
                            FilteredList.add(rest);

                        }
                    }

                    results.values = FilteredList;
                    results.count = FilteredList.size();
                } else {
                    results.values = contact_all_backup;
                    results.count = contact_all_backup.size();
                }
                return results;
            }
        };

        return filter;

    }

    /**
     * Built once in the constructor from the list at that time; filtering does not rebuild them.
     */
    private int[] mSectionIndices;
    private Character[] mSectionLetters;

    private Character[] getSectionLetters() {
        Character[] letters = new Character[mSectionIndices.length];
        for (int i = 0; i < mSectionIndices.length; i++) {

            letters[i] = arr.get(mSectionIndices[i]).cname.charAt(0);

        }
        return letters;
    }

    // Positions where the first letter of the contact name changes
    private int[] getSectionIndices() {
        ArrayList<Integer> sectionIndices = new ArrayList<Integer>();
        // Only neighbouring names are compared, and as raw chars, so case matters and a letter
        // that comes back later opens a new section: Amy, Ann, bob, Al gives indices 0, 2, 3 and
        // letters A, b, A.
        char lastFirstChar = arr.get(0).cname.charAt(0);

        sectionIndices.add(0);
        for (int i = 1; i < arr.size(); i++) {
            if (arr.get(i).cname.charAt(0) != lastFirstChar) {
                lastFirstChar = arr.get(i).cname.charAt(0);

                try {
                    lastFirstChar = arr.get(i).cname.charAt(0);

                    sectionIndices.add(i);
                } catch (Exception w) {
                    w.printStackTrace();
                }
            }
        }
        int[] sections = new int[sectionIndices.size()];
        for (int i = 0; i < sectionIndices.size(); i++) {
            sections[i] = sectionIndices.get(i);
        }
        return sections;
    }

}

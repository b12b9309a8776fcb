/*
 * Opens a prebuilt SQLite file shipped in the app's assets and answers lookups of country dial
 * codes, city codes and phone number details from it. onCreate and onUpgrade build no tables, so
 * the copied file has to be in place before the queries can find any. The Cursor-returning methods
 * get a handle through SQLiteOpenHelper and bind any argument as a ? parameter. They hand back a
 * live Cursor that the caller must close. getContactVal instead reads its rows into Contact
 * objects and closes its cursor itself.
 */
package com.raldera.offshore.mobile.tracker.utility;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.raldera.offshore.mobile.tracker.fragments.models.Contact;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class SqlLiteDbHelper extends SQLiteOpenHelper {
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "mobileNumberfinder.db";
    /**
     * The context's databases directory, the folder SQLiteOpenHelper opens DATABASE_NAME from.
     */
    private final String DATABASE_PATH;
    /**
     * Kept so CopyDataBaseFromAsset can reach the assets.
     */
    Context ctx;
    /**
     * Set only by openDataBase; the query methods ignore it and each takes its own handle from
     * getReadableDatabase or getWritableDatabase.
     */
    private SQLiteDatabase db;
    public SqlLiteDbHelper(Context context){
        super(context,DATABASE_NAME, null, DATABASE_VERSION);
        this.ctx = context;
        // The trailing slash lets later code append DATABASE_NAME, or another file name, straight
        // onto this folder path.
        DATABASE_PATH = context.getDatabasePath(DATABASE_NAME).getParent() + "/";
    }

    /**
     * Writes the asset of the same name over DATABASE_PATH + DATABASE_NAME byte for byte.
     * FileOutputStream truncates the target first, so any data the old file held is replaced.
     */
    public void CopyDataBaseFromAsset() throws IOException {
        InputStream myInput = null;
        OutputStream myOutput = null;
        try {
            myInput = ctx.getAssets().open(DATABASE_NAME);
            String outFileName = DATABASE_PATH+ DATABASE_NAME;
            Log.e("sample","Starting copying");
            File f2 = new File(DATABASE_PATH);
            if(f2.exists()){
                ctx.deleteDatabase(DATABASE_PATH+"mobileNumberfinderdatabase");
            }
            // mkdir creates only the last folder, so the folder above it must already exist.
            if(!f2.exists()){
                f2.mkdir();
            }
            myOutput = new FileOutputStream(outFileName);
            // Copies in 1024-byte chunks; a 2500-byte asset goes out as 1024, 1024 and 452 bytes,
            // and read then returns -1, which ends the loop.
            byte[] buffer = new byte[1024];
            int length;
            while ((length = myInput.read(buffer))>0){
                myOutput.write(buffer, 0, length);
            }
            Log.e("sample","Completed");
            myOutput.flush();

        } catch (Exception e) {
            // A failed copy is reported to the caller, not taken for a finished one.
            throw new IOException(e);
        } finally {
            // Both streams are closed here, on success and after a failure has been wrapped and
            // rethrown.
            if (myInput != null) {
                myInput.close();
            }
            if (myOutput != null) {
                myOutput.close();
            }
        }
    }
    public void openDataBase() throws SQLException {

        //Open the database
        File database = new File(DATABASE_PATH+ DATABASE_NAME);
        if (database.exists() && !database.isDirectory()) {
            // The two flags are separate bits, so adding them equals OR-ing them. When the file is
            // missing or is a directory, nothing is opened and db keeps its earlier value.
            db = SQLiteDatabase.openDatabase(DATABASE_PATH+ DATABASE_NAME, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS + SQLiteDatabase.CREATE_IF_NECESSARY);
        }
    }

    /**
     * Left empty because the tables come from the copied asset file.
     */
    public void onCreate(SQLiteDatabase db) {

    }
    @Override
    public void onUpgrade(SQLiteDatabase db, int newVersion, int oldVersion) {

    }

    /**
     * Finds countries by their alpha2 code; Get_count_val runs the same query.
     */
    public Cursor Get_country_bygetsimcountry(String a){
        SQLiteDatabase db=this.getReadableDatabase();
        String query = "select *  from isdcodes where alpha2 = ?";
        String msg = "msg"+query;
        Log.d("query", msg);
        // String.valueOf turns a null argument into the text "null", which is bound as a string,
        // not as SQL NULL.
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(a)});


        return cursor;
    }
    public Cursor Get_ContactDetails(String phoneNo) {
        SQLiteDatabase db=this.getReadableDatabase();
        String query = "select * from mobileNumberfinder where mobilenumber=?";
        String msg = "msg"+query;
        Log.d("query", msg);
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(phoneNo)});

        return cursor;
    }
    public Cursor Get_Isd() {
        SQLiteDatabase db=this.getReadableDatabase();
        String query = "select * from isdcodes";
        String msg = "msg"+query;
        Log.d("query", msg);
        Cursor cursor = db.rawQuery(query, null);

        return cursor;
    }
    /**
     * Returns only the country column, with one cursor row for each isdcodes entry that has this
     * dial code.
     */
    public Cursor Get_Co(String code) {
        SQLiteDatabase db=this.getReadableDatabase();
        String query = "select country from isdcodes where isdcode = ?";
        String msg = "msg"+query;
        Log.d("query", msg);

        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(code)});
        return cursor;
    }
    /**
     * Runs the same full-table query as Get_Isd and Get_ISD().
     */
    public Cursor Get_Country() {
        SQLiteDatabase db=this.getReadableDatabase();
        String msg = "msg";
        Log.d("query", msg);
        Cursor cursor = db.rawQuery("select * from isdcodes", null);
        return  cursor;
    }
    /**
     * Returns every row of stdcodes, the table that Get_STD filters by city and Get_City_std
     * filters by code.
     */
    public Cursor Get_City() {
        SQLiteDatabase db=this.getReadableDatabase();
        String msg = "msg";
        Log.d("query", msg);

        Cursor cursor = db.rawQuery("select * from stdcodes", null);
        return  cursor;
    }

    public Cursor Get_ISD(String name) {
        SQLiteDatabase db=this.getReadableDatabase();
        String query = "select isdcode,alpha2,alpha3 from isdcodes where country = ?";
        String msg = "msg";
        Log.d("query", msg);

        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(name)});
        return  cursor;


    }

    /**
     * Selects the same columns with the same filter as Get_Isd_byname.
     */
    public Cursor Get_Country_ISD(String isd) {
        SQLiteDatabase db=this.getReadableDatabase();
        String query = "select country,alpha2,alpha3 from isdcodes where isdcode = ?";
        String msg = "msg"+query;
        Log.d("query", msg);

        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(isd)});
        return  cursor;
    }
    public Cursor Get_ISD() {
        SQLiteDatabase db=this.getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from isdcodes", null);
        return  cursor;
    }


    public Cursor Get_STD(String str) {
        SQLiteDatabase db=this.getReadableDatabase();
        String query = "select stdcode from stdcodes where city = ?";
        String msg = "msg";
        Log.d("query", msg);

        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(str)});
        return  cursor;


    }
    public Cursor Get_City_std(String std) {
        SQLiteDatabase db=this.getReadableDatabase();
        String query = "select city from stdcodes where stdcode = ?";
        String msg = "msg";
        Log.d("query", msg);

        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(std)});
        return  cursor;


    }

    public Cursor Get_alpha3(String isdcode) {
        SQLiteDatabase db=this.getReadableDatabase();
        String query = "select alpha3 from isdcodes where isdcode = ?";
        String msg = "msg"+query;
        Log.d("query", msg);

        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(isdcode)});
        return  cursor;
    }

    public Cursor Get_Isd_byname(String isdCode) {
        SQLiteDatabase db=this.getReadableDatabase();
        String query = "select country , alpha2 ,alpha3 from isdcodes where isdcode = ?";
        String msg = "msg"+query;
        Log.d("query", msg);

        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(isdCode)});
        return  cursor;
    }
    public Cursor Get_val_bycountry(String a){
        SQLiteDatabase db=this.getReadableDatabase();
        String query = "select *  from isdcodes where country = ?";
        String msg = "msg"+query;
        Log.d("query", msg);
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(a)});


        return cursor;
    }
    public Cursor Get_count_val(String a){
        SQLiteDatabase db=this.getReadableDatabase();
        String query = "select *  from isdcodes where alpha2 = ?";
        String msg = "msg"+query;
        Log.d("query", msg);
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(a)});


        return cursor;
    }

    /**
     * Reads each matching row into a Contact and closes the cursor in finally, so the caller gets
     * a plain list, which is empty when the number has no row.
     */
    public List<Contact> getContactVal(String a) {
        List<Contact> contactList = new ArrayList<Contact>();
        String selectQuery = "SELECT operatorname, statename,iconval,lat,lang FROM mobileNumberfinder WHERE mobilenumber = ?";
        SQLiteDatabase db = this.getWritableDatabase();

        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(a)});

        try {
            if (cursor.moveToFirst()) {
                do {
                    Contact contact = new Contact();
                    contact.setOperatorname(cursor.getString(0));
                    contact.setStatename(cursor.getString(1));
                    // iconval is parsed as an int, so a null or non-numeric value throws
                    // NumberFormatException, which escapes only after the cursor is closed.
                    contact.setIconVal(Integer.parseInt(cursor.getString(2)));
                    contact.setLat(cursor.getString(3));
                    contact.setLang(cursor.getString(4));

                    contactList.add(contact);

                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
        }
        return contactList;}
}

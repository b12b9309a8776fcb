/*
 * Holds one device contact's number, name and photo bitmap as public fields that ContactAdapter
 * reads directly to fill a row.
 */
package com.raldera.offshore.mobile.tracker.fragments.models;

import android.graphics.Bitmap;

public class Contact_All {

    public String cno;

    public String cname;
    public Bitmap image;


    public Contact_All(String cno,
                       String cname,
                       Bitmap image
    ) {
        this.cno = cno;
        this.cname = cname;
        this.image = image;
    }

}

/*
 * Holds one record of mobile number, operator name, state name, an icon value and _lat and _lang
 * strings, with a getter and setter for each field.
 */
package com.raldera.offshore.mobile.tracker.fragments.models;

public class Contact {
    /**
     * Stored as an int, so a leading zero is lost and numbers above 2147483647 cannot be held.
     */
    public int _mobilenumber;
    public String _operatorname;

    public String _statename;

    public int _iconval;
    public String _lat;
    public String _lang;
    // Empty constructor
    public Contact(){

    }

    // constructor
    public Contact(int mobilenumber, String operatorname , String statename, int iconval,String _lat, String _lang){
        this._mobilenumber = mobilenumber;
        this._operatorname = operatorname;
        this._statename = statename;

        this._iconval = iconval;
        // The parameters share the field names _lat and _lang, so this. is needed to store them in
        // the fields and not assign the parameters to themselves.
        this._lat = _lat;
        this._lang = _lang;

    }

    // constructor
    public Contact(String statename, int iconval){
        // Leaves _mobilenumber at 0 and the operator name, _lat and _lang null.
        this._statename = statename;

        this._iconval = iconval;
    }


    // getting mobile number
    public int getMobilenumber(){
        return this._mobilenumber;
    }

    // setting mobile number
    public void setMobilenumber(int mobilenumber){
        this._mobilenumber = mobilenumber;
    }

    // getting operator name
    public String getOperatorname(){
        return this._operatorname;
    }

    // setting operator name
    public void setOperatorname(String operatorname){
        this._operatorname = operatorname;
    }

    // getting STATENAME
    public String getStatename(){
        return this._statename;
    }

    // setting STATENAME
    public void setStatename(String statename){
        this._statename = statename;
    }
    // getting ICON_VAL
    public int getIconVal(){
        return this._iconval;
    }

    // setting ICON_VAL
    public void setIconVal(int iconval){
        this._iconval = iconval;
    }

    // getting latitude
    public String getLat(){
        return this._lat;
    }

    // setting latitude
    public void setLat(String lat){
        this._lat = lat;
    }
    // getting longitude
    public String getLang(){
        return this._lang;
    }

    // setting longitude
    public void setLang(String lang){
        this._lang = lang;
    }
}

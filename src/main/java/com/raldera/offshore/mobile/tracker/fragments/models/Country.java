/*
 * Pairs an ISD code string with a country name for CountryAdapter to show and filter.
 */
package com.raldera.offshore.mobile.tracker.fragments.models;

  public class Country {
    public String isd;

    public String country;

    public Country(
            String isd,
                     String country
    ) {
        this.isd = isd;
        this.country = country;
    }

}

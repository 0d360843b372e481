/*
 * Holds one country entry with its name, number, sort key and photo, all set from the constructor
 * except the photo.
 */
package com.alvotro.util.countryUtil;

import android.graphics.drawable.Drawable;

public class CountryModel {
        public String countryName;
        public String countryNumber;
        public String simpleCountryNumber;
        public String countrySortKey;
        public Drawable contactPhoto;

        public CountryModel(String name,String number,String sortKey){
        	this.countryName = name;
        	this.countryNumber = number;
        	this.countrySortKey = sortKey;

            if(countryNumber != null){
                // Strips every hyphen and whitespace character, so "+1 234-5678" becomes
                // "+12345678"; the simple number stays null when the number is null.
                this.simpleCountryNumber = countryNumber.replaceAll("\\-|\\s","");
            }
        }
    }

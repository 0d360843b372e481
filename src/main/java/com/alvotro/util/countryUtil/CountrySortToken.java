/*
 * Holds three strings used for sorting a name, each starting as an empty string rather than null.
 */
package com.alvotro.util.countryUtil;

public class CountrySortToken {
        public String simpleSpell = "";
        public String wholeSpell = "";
        public String chName = "";
}

/*
 * Immutable pair of a number's description text and its country string, both set once in the
 * constructor and read back through getters.
 */
package com.jalnotia.visi.numberhistory;

public class History {

    private final String numberDescription;
    private final String numberCountry;
     public String getNumberDescription(){
        return numberDescription;
    }
    public String getNumberCountry(){
        return numberCountry;
    }

    public History(String numberDescription, String numberCountry){

        this.numberDescription = numberDescription;
        this.numberCountry = numberCountry;
    }
}

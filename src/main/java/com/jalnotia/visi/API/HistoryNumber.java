/*
 * Immutable record of one order as the history keeps it: phone number, status, SMS code and order
 * id, each set once in the constructor.
 */
package com.jalnotia.visi.API;

/**
 * An order as the user's history stores it.
 */
public class HistoryNumber {

    private final String number;
    private final String status;
    private final String code;
    /**
     * Kept as text; HistoryManager turns it back into an int with Integer.parseInt.
     */
    private final String orderID;

    public HistoryNumber(String number, String status, String code, String orderID) {
        this.number = number;
        this.status = status;
        this.code = code;
        this.orderID = orderID;
    }

    public String getNumber() {
        return number;
    }

    public String getStatus() {
        return status;
    }

    public String getCode() {
        return code;
    }

    public String getOrderID() {
        return orderID;
    }
}

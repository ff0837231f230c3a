/*
 * Order as Gson reads it from the number API answer: id, phone, status and the SMS codes received.
 */
package com.jalnotia.visi.API;

import java.util.ArrayList;
import java.util.List;

/**
 * An order as the number API answers it.
 */
public class Number {

    private int id;
    private String phone;
    private String status;
    /**
     * Starts empty, so getSms is not null when the answer leaves out sms.
     */
    private List<Sms> sms = new ArrayList<>();

    public int getId() {
        return id;
    }

    public String getPhone() {
        return phone;
    }

    public String getStatus() {
        return status;
    }

    public List<Sms> getSms() {
        return sms;
    }

    public static class Sms {
        private String code;

        public String getCode() {
            return code;
        }
    }
}

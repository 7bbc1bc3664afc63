/*
 * Holds the fields OtpSender.loadUser reads from the saved login and profile, with small helpers
 * for display.
 */
package com.welmenex.account;

import java.util.Locale;

/**
 * The signed-in account as the account service describes it; empty fields for a guest.
 */
public class UserInfo {
    public String id = "";
    public String name = "";
    public String email = "";
    public String mobile = "";
    public String gender = "";
    public int level;
    public int credit;
    public int birthYear;
    public String user = "";
    public String token = "";

    public boolean isRegistered() {
        // Null, empty and "0" ids all count as unregistered, which covers both defaults used by
        // OtpSender.
        return id != null && !id.isEmpty() && !id.equals("0");
    }

    public int getCredit() {
        return credit;
    }

    public String formatCredit() {
        // Locale.US keeps the grouping comma and ASCII digits, e.g. 1234567 becomes "1,234,567".
        return String.format(Locale.US, "%,d", credit);
    }

    public boolean isMale() {
        // Gender is compared as text: "1" is male, "2" female, and anything else is neither.
        return "1".equals(gender);
    }

    public boolean isFemale() {
        return "2".equals(gender);
    }
}

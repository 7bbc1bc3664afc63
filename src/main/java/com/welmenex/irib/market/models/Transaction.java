/*
 * Holds one transaction's amount, date, type and payload as text.
 */
package com.welmenex.irib.market.models;

/**
 * One row of the user's transactions; TransactionsFragment fills it from a "transactions" item.
 */
public class Transaction {
    public String amount;
    public String date;
    public String type;
    public String payload;

    /**
     * The empty constructor lets the fields be filled one by one; the other sets all four at once.
     */
    public Transaction() {
    }

    public Transaction(String amount, String date, String type, String payload) {
        this.amount = amount;
        this.date = date;
        this.type = type;
        this.payload = payload;
    }
}

// Stand-in for the mediation SDK's bid price: the price in cents as text, and its currency.
package com.renberix.sdk.models;

public class BidPrice {
    private final String price;
    private final String currency;

    public BidPrice(String price) {
        this(price, "CNY");
    }

    public BidPrice(String price, String currency) {
        this.price = price;
        this.currency = currency;
    }

    public String getPrice() { return price; }

    public String getCurrency() { return currency; }

    @Override
    public String toString() { return price + " " + currency; }
}

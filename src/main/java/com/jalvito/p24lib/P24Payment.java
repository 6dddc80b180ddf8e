/*
 * Serializable set of payment details: a session id, an amount, a currency, client contact data, a
 * description and a language. P24.getPaymentIntent passes it as an Intent extra. It does no
 * validation, so any string may be null and the amount may be zero or negative. Each setter stores
 * its value unchanged, and each getter returns it.
 */
package com.jalvito.p24lib;

import java.io.Serializable;

public class P24Payment implements Serializable {

    /**
     * A fixed serialVersionUID lets instances written by one build be read by another, as long as
     * the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    private String sessionId;
    /**
     * The amount is stored exactly as given, with no unit or range check.
     */
    private int amount;
    private String currency;
    private String clientName;
    private String address;
    private String zipCode;
    private String city;
    private String country;
    private String email;
    private String desc;
    /**
     * The language defaults to "pl". Passing null to setLanguage stores null, because unlike
     * P24Config.getP24Url there is no fallback.
     */
    private String language = "pl";

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setClientName(String clientName) {
        this.clientName = clientName;
    }

    /**
     * The client setters write into shorter field names (address, zipCode, city, country, email),
     * and those field names are what the serialized form uses.
     */
    public void setClientAddress(String clientAddress) {
        this.address = clientAddress;
    }

    public void setClientZipCode(String clientZipCode) {
        this.zipCode = clientZipCode;
    }

    public void setClientCity(String clientCity) {
        this.city = clientCity;
    }

    public void setClientCountry(String clientCountry) {
        this.country = clientCountry;
    }

    public void setClientEmail(String clientEmail) {
        this.email = clientEmail;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public int getAmount() {
        return amount;
    }

    public String getCurrency() {
        return currency;
    }

    public String getClientName() {
        return clientName;
    }

    public String getClientAddress() {
        return address;
    }

    public String getClientZipCode() {
        return zipCode;
    }

    public String getClientCity() {
        return city;
    }

    public String getClientCountry() {
        return country;
    }

    public String getClientEmail() {
        return email;
    }

    public String getDesc() {
        return desc;
    }

    public String getLanguage() {
        return language;
    }

    public String getSessionId() {
        return sessionId;
    }

}

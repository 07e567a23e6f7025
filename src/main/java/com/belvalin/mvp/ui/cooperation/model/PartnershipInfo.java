/*
 * Mutable holder for the four form values, made through create and filled field by field.
 */
package com.belvalin.mvp.ui.cooperation.model;

public class PartnershipInfo {
    public String website;
    public String email;
    public String phone;
    public String whatsapp;

    private PartnershipInfo() {
    }

    public static PartnershipInfo create() {
        return new PartnershipInfo();
    }
}

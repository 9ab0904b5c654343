// Part of the plain Account Kit stand-in (Facebook shut the Account Kit service down; see
// ui/AccountKitActivity): the signed-in phone number.
package com.facebook.accountkit;

public class PhoneNumber {

    private final String number;

    public PhoneNumber(String number) {
        this.number = number;
    }

    @Override
    public String toString() {
        return number;
    }
}

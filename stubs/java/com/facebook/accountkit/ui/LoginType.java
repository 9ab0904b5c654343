// Part of the plain Account Kit stand-in (see AccountKitActivity): this stand-in signs in by phone only.
package com.facebook.accountkit.ui;

public enum LoginType {
    PHONE
}

// Part of the plain Facebook login stand-in (see login/FacebookLoginActivity): the signed-in user's
// name.
package com.facebook;

public class Profile {

    private final String firstName;
    private final String lastName;

    public Profile(String firstName, String lastName) {
        this.firstName = firstName;
        this.lastName = lastName;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }
}

// Part of the plain Facebook login stand-in (see login/FacebookLoginActivity): the signed-in user's
// name; the current one is kept for the process.
package com.facebook;

public class Profile {

    private static Profile current;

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

    static void setCurrentProfile(Profile profile) {
        Profile old;
        synchronized (Profile.class) {
            old = current;
            current = profile;
        }
        ProfileTracker.notifyChange(old, profile);
    }
}

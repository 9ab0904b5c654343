// Stand-in for the contact-picker library's ContactPictureType (library not served by any registry):
// the badge shape the caller asks for; this picker shows no badges.
package com.onegravity.contactpicker.picture;

public enum ContactPictureType {
    ROUND
}

// Stand-in for the contact-picker library's ContactSortOrder (library not served by any registry):
// AUTOMATIC sorts by the name as the device displays it (the only order this picker offers).
package com.onegravity.contactpicker.contact;

public enum ContactSortOrder {
    AUTOMATIC
}

// Stand-in for the contact-picker library's ContactDescription (library not served by any registry):
// ADDRESS shows each contact's postal address under its name; otherwise its first phone number shows.
package com.onegravity.contactpicker.contact;

public enum ContactDescription {
    ADDRESS
}

// Stand-in for the contact-picker library's Group (library not served by any registry): a set
// of contacts (this picker returns single contacts only).
package com.onegravity.contactpicker.group;

import com.onegravity.contactpicker.contact.Contact;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Group implements Serializable {

    private final List<Contact> contacts = new ArrayList<>();

    public List<Contact> getContacts() {
        return contacts;
    }
}

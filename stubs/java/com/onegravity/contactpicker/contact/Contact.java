// Stand-in for the contact-picker library's Contact (library not served by any registry): one device
// contact as ContactPickerActivity returns it.
package com.onegravity.contactpicker.contact;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Contact implements Serializable {

    private final String displayName;
    private final List<String> phones = new ArrayList<>();
    private String address;

    public Contact(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }

    /** The contact's phone number at that place in its list (0 = the first), or null. */
    public String getPhone(int index) {
        return index >= 0 && index < phones.size() ? phones.get(index) : null;
    }

    public void addPhone(String phone) {
        phones.add(phone);
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}

// Stand-in for the contact-picker library's ContactPickerActivity (library not served by any
// registry): lists the device's contacts (ContactsContract) with check boxes and returns the checked
// ones as a Serializable ArrayList<Contact> under "RESULT_CONTACT_DATA". Reads the extras
// EXTRA_CONTACT_DESCRIPTION and EXTRA_SHOW_CHECK_ALL (the app asks for no limit and for contacts with
// or without a phone number, which is what this picker always does). The screen is built in code.
package com.onegravity.contactpicker.core;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.Data;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.onegravity.contactpicker.CursorUtils;
import com.onegravity.contactpicker.contact.Contact;
import com.onegravity.contactpicker.contact.ContactDescription;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class ContactPickerActivity extends AppCompatActivity {

    private final ArrayList<Contact> contacts = new ArrayList<>();
    private ListView list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent in = getIntent();
        boolean showAddress = ContactDescription.ADDRESS.name().equals(in.getStringExtra("EXTRA_CONTACT_DESCRIPTION"));
        loadContacts();

        ArrayList<String> rows = new ArrayList<>();
        for (Contact c : contacts) {
            String detail = showAddress ? c.getAddress() : c.getPhone(0);
            rows.add(detail == null ? c.getDisplayName() : c.getDisplayName() + "\n" + detail);
        }
        list = new ListView(this);
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        // Rows are plain text, without the contact picture or badge that the library's picker
        // draws for each contact.
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, rows));

        LinearLayout buttons = new LinearLayout(this);
        if (in.getBooleanExtra("EXTRA_SHOW_CHECK_ALL", false)) {
            Button all = new Button(this);
            all.setText("Check all");
            all.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean check = list.getCheckedItemCount() < contacts.size();
                    for (int i = 0; i < contacts.size(); i++) {
                        list.setItemChecked(i, check);
                    }
                }
            });
            buttons.addView(all, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        }
        Button done = new Button(this);
        done.setText("Done");
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<Contact> picked = new ArrayList<>();
                SparseBooleanArray checked = list.getCheckedItemPositions();
                for (int i = 0; i < contacts.size(); i++) {
                    if (checked.get(i)) {
                        picked.add(contacts.get(i));
                    }
                }
                setResult(RESULT_OK, new Intent().putExtra("RESULT_CONTACT_DATA", picked));
                finish();
            }
        });
        buttons.addView(done, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        root.addView(buttons);
        setContentView(root);
    }

    /** One query over the contacts' names, phone numbers and postal addresses, sorted by display name. */
    private void loadContacts() {
        Map<Long, Contact> byId = new LinkedHashMap<>();
        Cursor c = null;
        try {
            c = getContentResolver().query(Data.CONTENT_URI,
                    new String[]{Data.CONTACT_ID, Data.DISPLAY_NAME, Data.MIMETYPE, Data.DATA1},
                    Data.MIMETYPE + " IN (?, ?, ?)",
                    new String[]{StructuredName.CONTENT_ITEM_TYPE, Phone.CONTENT_ITEM_TYPE, StructuredPostal.CONTENT_ITEM_TYPE},
                    ContactsContract.Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC");
            while (c != null && c.moveToNext()) {
                long id = c.getLong(0);
                Contact contact = byId.get(id);
                if (contact == null) {
                    contact = new Contact(c.getString(1));
                    byId.put(id, contact);
                }
                String mime = c.getString(2);
                if (Phone.CONTENT_ITEM_TYPE.equals(mime)) {
                    contact.addPhone(c.getString(3));
                } else if (StructuredPostal.CONTENT_ITEM_TYPE.equals(mime) && contact.getAddress() == null) {
                    contact.setAddress(c.getString(3));
                }
            }
        } catch (SecurityException e) {
            Toast.makeText(this, "No permission to read contacts", Toast.LENGTH_SHORT).show();
        } finally {
            CursorUtils.close(c);
        }
        for (Contact contact : byId.values()) {
            if (contact.getDisplayName() != null) {
                contacts.add(contact);
            }
        }
    }
}

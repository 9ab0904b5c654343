package com.onegravity.contactpicker.picture;

import android.content.AsyncQueryHandler;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;

import com.onegravity.contactpicker.CursorUtils;

/**
 * Runs one contact lookup at a time; token, callback and cancelled are overwritten or set per
 * instance, so a second query() replaces the first one's callback.
 */
public class ContactLookupHandler extends AsyncQueryHandler {

    public interface Callback {
        void onLookupComplete(int id, Uri uri, Bundle extras, boolean trigger, Uri altUri);
    }

    private final String[] projection;

    private int token;

    private Callback callback;

    private boolean cancelled;

    public ContactLookupHandler(Context context, String[] projection) {
        super(context.getContentResolver());
        this.projection = projection;
    }

    /**
     * Sets the flag before cancelling so a result already delivered to onQueryComplete is still
     * dropped.
     */
    public final void cancel() {
        this.cancelled = true;
        this.cancelOperation(token);
    }

    public void query(int token, Object cookie, Uri queryUri, String[] projection,
                      String selection, String[] selectionArgs, String orderBy, Callback callback) {
        // Stored so cancel() can abort this query; a later query() overwrites it.
        this.token = token;
        this.callback = callback;
        startQuery(token, cookie, queryUri, projection, selection, selectionArgs, orderBy);
    }

    @Override
    protected void onQueryComplete(int token, Object cookie, Cursor c) {
        // A cancelled lookup skips all work but closing the cursor.
        if (cancelled) {
            CursorUtils.close(c);
            return;
        }

        // The cookie must be a Bundle or null; any other type throws ClassCastException here,
        // outside the try block.
        Bundle extras = cookie != null ? (Bundle) cookie : new Bundle();
        Uri uri = null;
        boolean trigger = false;
        Uri altUri = null;

        try {
            // Column 0 must be the contact id and column 1 the lookup key for getLookupUri to
            // work.
            switch (token) {
                case 2: // e-mail lookup that also builds a mailto uri
                    // Tokens 2 and 3 both set trigger, for the caller to act on the result.
                    trigger = true;
                    altUri = Uri.fromParts("mailto", extras.getString("uri_content"), null);
                    // falls through to the e-mail lookup
                case 0: // email lookup
                    // An empty or null cursor leaves uri null; the callback still fires with it.
                    if (c != null && c.moveToFirst())
                        uri = ContactsContract.Contacts.getLookupUri(c.getLong(0), c.getString(1));
                    break;

                case 3: // phone lookup that also builds a tel uri
                    trigger = true;
                    altUri = Uri.fromParts("tel", extras.getString("uri_content"), null);
                    // falls through to the phone lookup
                case 1: // phone lookup by phone number
                    if (c != null && c.moveToFirst())
                        uri = ContactsContract.Contacts.getLookupUri(c.getLong(0), c.getString(1));
                    break;
            }
        } catch (Exception e) {
            Log.w(getClass().getSimpleName(), "Failed to get data: " + e.getMessage());
        } finally {
            CursorUtils.close(c);
        }

        // Checked again because cancel() may be called while the cursor was being read.
        if (!cancelled)
            callback.onLookupComplete(token, uri, extras, trigger, altUri);
    }

}

// Plain stand-in for the Google Places autocomplete screen (play-services-places is not served; the
// service is not rebuilt): takes the place's name and address as typed and returns them (see
// PlaceAutocomplete.getPlace). The screen is built in code.
package com.google.android.gms.location.places.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class PlaceAutocompleteActivity extends AppCompatActivity {

    static final String NAME = "place_name";
    static final String ADDRESS = "place_address";
    static final String COUNTRY = "place_country";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String country = getIntent().getStringExtra(COUNTRY);
        setTitle(country != null ? "Enter a place in " + country : "Enter a place");
        final EditText name = new EditText(this);
        name.setHint("Name");
        final EditText address = new EditText(this);
        address.setHint("Address");
        Button done = new Button(this);
        done.setText("Select");
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String n = name.getText().toString().trim();
                String a = address.getText().toString().trim();
                if (n.isEmpty()) {
                    name.setError("Enter the name");
                    return;
                }
                // A blank address comes back as the name, so the returned address is never empty.
                // The Places screen instead returns a place chosen from its own lookup, with an
                // address and position the service supplies.
                setResult(RESULT_OK, new Intent().putExtra(NAME, n).putExtra(ADDRESS, a.isEmpty() ? n : a));
                finish();
            }
        });
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(name);
        root.addView(address);
        root.addView(done);
        setContentView(root);
    }
}

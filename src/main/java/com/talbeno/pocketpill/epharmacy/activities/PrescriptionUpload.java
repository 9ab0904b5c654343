package com.talbeno.pocketpill.epharmacy.activities;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Point;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.Toast;

import com.talbeno.pocketpill.R;
import com.talbeno.pocketpill.drugdictionary.adapters.ImagePathAdapter;

import java.util.ArrayList;

/**
 * Shows the prescription images picked so far (extra "imagePathList", whose "AddItem" entry is
 * the add tile) for the city in extra "cityName". The add tile picks one more image from the
 * gallery and each image's close button removes it. Continue hands the list and the city to
 * UserAddressActivity in the Bundle extra "args".
 */
public class PrescriptionUpload extends AppCompatActivity {

    private static final int SELECT_FILE = 1;

    private ArrayList<String> imagePathList;
    private String cityName;
    private ImagePathAdapter adapter;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SELECT_FILE && resultCode == RESULT_OK && data != null) {
            // The picked content URI is resolved to its file path through the media store's data
            // column, as CityListActivity does; an image whose provider has no such column is not
            // added.
            String[] projection = {MediaStore.Images.Media.DATA};
            Cursor cursor = getContentResolver().query(data.getData(), projection, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst() && cursor.getColumnIndex(MediaStore.Images.Media.DATA) >= 0) {
                    imagePathList.add(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)));
                    adapter.setItems(imagePathList);
                }
                cursor.close();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prescription_upload);
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setTitle("Prescriptions");
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        imagePathList = (ArrayList<String>) getIntent().getSerializableExtra("imagePathList");
        cityName = getIntent().getStringExtra("cityName");

        Point mSize = new Point();
        getWindowManager().getDefaultDisplay().getSize(mSize);
        GridView gridView = (GridView) findViewById(R.id.prescriptionGrid);
        adapter = new ImagePathAdapter(this, mSize);
        gridView.setAdapter(adapter);
        adapter.setItems(imagePathList);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                if (adapter.getItem(position).equalsIgnoreCase("AddItem")) {
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(intent, SELECT_FILE);
                }
            }
        });

        Button continueBtn = (Button) findViewById(R.id.continueBtn);
        continueBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The list still holds the "AddItem" entry, which the upload skips.
                ArrayList<String> finalList = new ArrayList<>(adapter.getFinalImagePathList());
                if (finalList.size() > (finalList.contains("AddItem") ? 1 : 0)) {
                    Bundle args = new Bundle();
                    args.putStringArrayList("imagePathList", finalList);
                    args.putString("cityName", cityName);
                    Intent intent = new Intent(PrescriptionUpload.this, UserAddressActivity.class);
                    intent.putExtra("args", args);
                    startActivity(intent);
                } else {
                    Toast.makeText(PrescriptionUpload.this, "Please add a prescription", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

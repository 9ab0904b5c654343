/*
 * Shows the prescription images passed as a serializable "imageUrls" extra in a two-column grid,
 * using GalleryAdapter. Tapping a cell opens ImageSliderFragment as a dialog, starting at the
 * tapped position.
 */
package com.talbeno.pocketpill.epharmacy.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.talbeno.pocketpill.R;
import com.talbeno.pocketpill.epharmacy.adapters.GalleryAdapter;
import com.talbeno.pocketpill.epharmacy.imageslider.ImageSliderFragment;
import com.talbeno.pocketpill.epharmacy.model.PrescriptionImage;

import java.util.ArrayList;
import java.util.List;

public class ViewPriscriptionsActivity extends AppCompatActivity {
    private Toolbar mToolbar;
    private List<PrescriptionImage> imagesUrlsList;
    private RecyclerView recyclerView;
    private GalleryAdapter mAdapter;

    private void initializeActionbar() {
        mToolbar = findViewById(R.id.toolbar);
        mToolbar.setTitle("Prescription List");
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_priscription_images);
        Intent intent = getIntent();
        imagesUrlsList = new ArrayList<>();
        initializeActionbar();
        imagesUrlsList = (List<PrescriptionImage>) intent.getSerializableExtra("imageUrls");
        recyclerView = findViewById(R.id.prescriprtionRV);
        mAdapter = new GalleryAdapter(getApplicationContext());
        mAdapter.setItems(imagesUrlsList);
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(getApplicationContext(), 2);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);
        // GalleryAdapter's touch listener turns taps into adapter positions. Long presses are
        // received but ignored.
        recyclerView.addOnItemTouchListener(new GalleryAdapter.RecyclerItemTouchListener(getApplicationContext(), recyclerView, new GalleryAdapter.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                // The slider gets the whole list plus the tapped index, so it opens on the chosen
                // image. show() commits the transaction under the "slideshow" tag.
                ImageSliderFragment newFragment = ImageSliderFragment.newInstance(imagesUrlsList, position);
                newFragment.show(transaction, "slideshow");

            }

            @Override
            public void onLongClick(View view, int position) {
            }
        }));
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }
}

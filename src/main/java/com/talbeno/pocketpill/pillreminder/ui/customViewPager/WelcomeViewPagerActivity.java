/*
 * Shows a welcome screen as a swipeable pager of four cards, each built from a drawable and a
 * description string. The cards go to a CardPagerAdapter, and a CardShadowTransformer adjusts them
 * as pages scroll, with scaling switched on. The close icon finishes the activity. The share icon
 * shows a spinner and loads a fixed remote image as a bitmap through Glide. Once it loads, the
 * image is saved to the device media store and offered, with the current card's description,
 * through a share chooser.
 */
package com.talbeno.pocketpill.pillreminder.ui.customViewPager;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.talbeno.pocketpill.R;
import com.talbeno.pocketpill.pillreminder.adapters.CardPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class WelcomeViewPagerActivity extends AppCompatActivity {
    ImageView closeImage;
    ImageView shareIV;
    ProgressDialog progressDialog;
    private ViewPager mViewPager;

    private CardPagerAdapter mCardAdapter;
    private CardShadowTransformer mCardShadowTransformer;

    /**
     * Holds the card items before they are handed to the adapter in one call.
     */
    List<CardItem> mList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome_view_pager);
        closeImage = findViewById(R.id.closeImage);
        shareIV = findViewById(R.id.shareWelcomeIV);

        mViewPager = findViewById(R.id.welcome_view_pager);

        // One spinner dialog is reused for every share tap; it cannot be cancelled, so it stays up
        // until the image finishes or fails loading.
        progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        mCardAdapter = new CardPagerAdapter();

        // patterns and descriptions are parallel arrays paired by index; the loop runs over
        // patterns.length, so descriptions needs at least as many entries.
        int[] patterns = {
                R.drawable.ic_afteroon,
                R.drawable.ic_morning_bg,
                R.drawable.ic_evening_bg,
                R.drawable.ic_night_bg,
        };

        String[] descriptions = {
                "1",
                "2",
                "3",
                "4",
        };

        for (int i = 0; i < patterns.length; i++) {
            CardItem item = new CardItem(patterns[i], descriptions[i]);
            mList.add(item);
        }

        mCardAdapter.addCardItem(mList);

        mCardShadowTransformer =
                new CardShadowTransformer(mViewPager, mCardAdapter);

        mViewPager.setAdapter(mCardAdapter);
        mViewPager.setPageTransformer(false, mCardShadowTransformer);
        // With four cards, a limit of 3 keeps every page on each side of the current one alive, so
        // the transformer always has all card views to work on.
        mViewPager.setOffscreenPageLimit(3);

        // Scaling is enabled after the first adapter and transformer setup, and both are then set
        // again so that the pages pick up the scaled state.
        mCardShadowTransformer.enableScaling(true);
        mViewPager.setAdapter(mCardAdapter);
        mViewPager.setPageTransformer(false, mCardShadowTransformer);

        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        shareIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progressDialog.show();
                int cardPosition = mViewPager.getCurrentItem();
                // The card at the pager's current position supplies the text that is shared.
                final CardItem cardItem = mCardAdapter.getItem(cardPosition);
                if (cardItem != null) {
                    // The image loaded is the same for every card; only the shared text depends on
                    // the card position.
                    Glide.with(WelcomeViewPagerActivity.this).load("https://www.w3schools.com/css/img_fjords.jpg")
                            .asBitmap()
                            .into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> transition) {
                                    progressDialog.dismiss();
                                    Intent sendIntent = new Intent();
                                    sendIntent.setAction(Intent.ACTION_SEND);
                                    sendIntent.putExtra(Intent.EXTRA_TEXT, cardItem.getDescription());
                                    // The bitmap is written to MediaStore with an empty title and
                                    // no description, and the returned content URI string is
                                    // parsed into the stream extra.
                                    sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(), resource, "", null)));
                                    // The wildcard image type lets the chooser list any app that
                                    // accepts images.
                                    sendIntent.setType("image/*");
                                    startActivity(Intent.createChooser(sendIntent, "Share image via..."));
                                }

                                @Override
                                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                    // On a failed load, the spinner is dismissed and nothing is
                                    // shared.
                                    progressDialog.dismiss();
                                }
                            });
                }
            }
        });
    }
}

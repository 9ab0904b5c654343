/*
 * Shows the confirmation after an order: the order ID passed under "orderId" in the launching
 * intent, and a filled progress bar. The home button and back both go to BottomBarActivity. The My
 * Orders button opens OrderDetailsActivity with "backToHome" set, so back on that screen also
 * leads home. The toolbar arrow and both buttons report a click event to CleverTap when it is
 * available.
 */
package com.talbeno.pocketpill.epharmacy.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.clevertap.android.sdk.CleverTapAPI;
import com.daasuu.ahp.AnimateHorizontalProgressBar;
import com.talbeno.pocketpill.R;
import com.talbeno.pocketpill.pillreminder.activities.BottomBarActivity;

import java.util.HashMap;

public class EpharmacyAcknowledgmentActivity extends AppCompatActivity {

    private Toolbar mToolbar;
    Button homeButton;
    Button myOrderButton;
    String orderId;
    TextView orderIdTv;
    private CleverTapAPI cleverTap;
    private AnimateHorizontalProgressBar animateHorizontalProgressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_epharmacy_acknowledgment);
        // Must run before the toolbar listener is set at the end of onCreate, since this call
        // assigns mToolbar.
        initializeActionbar();
        orderIdTv=(TextView) findViewById(R.id.tracking_id_tv);
        homeButton = (Button)findViewById(R.id.home_button);
        myOrderButton = (Button)findViewById(R.id.my_order_button);
        Intent intent=getIntent();

        if(intent!=null){
            orderId = intent.getStringExtra("orderId");
            orderIdTv.setText(orderId);
        }
        try {
            cleverTap = CleverTapAPI.getInstance(getApplicationContext());
        } catch (com.clevertap.android.sdk.exceptions.CleverTapMetaDataNotFoundException | com.clevertap.android.sdk.exceptions.CleverTapPermissionsNotSatisfied exception) {
            // analytics stays unavailable
        }
        animateHorizontalProgressBar = (AnimateHorizontalProgressBar) findViewById(R.id.animate_progress_bar);
        // Max and progress are both 1000, so the bar is drawn full.
        animateHorizontalProgressBar.setMax(1000);
        animateHorizontalProgressBar.setProgress(1000);
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HashMap<String, Object> properties = new HashMap<String, Object>();
                properties.put("oPlaced Order", "home  button clicked");
                // cleverTap is null if creation above threw, and then nothing is reported.
                if (cleverTap != null)
                    cleverTap.event.push("oPlaced Order", properties);
                Intent homeIntent=new Intent(EpharmacyAcknowledgmentActivity.this,BottomBarActivity.class);
                // CLEAR_TOP removes activities above an existing BottomBarActivity in the task,
                // and finish removes this screen, so back from home does not return here.
                homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);

                startActivity(homeIntent);
                finish();
            }
        });
        myOrderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HashMap<String, Object> properties = new HashMap<String, Object>();
                properties.put("oPlaced Order", "myOrder  button clicked");
                if (cleverTap != null)
                    cleverTap.event.push("oPlaced Order", properties);
                Intent myOrderIntent=new Intent(EpharmacyAcknowledgmentActivity.this,OrderDetailsActivity.class);
                myOrderIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Makes back on OrderDetailsActivity open the home screen, since this screen is
                // finished.
                myOrderIntent.putExtra("backToHome",true);

                startActivity(myOrderIntent);
                finish();
            }
        });
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HashMap<String, Object> properties = new HashMap<String, Object>();
                properties.put("oPlaced Order", "arrow  button clicked");
                if (cleverTap != null)
                    cleverTap.event.push("oPlaced Order", properties);
                // Goes through the overridden onBackPressed below, so the arrow also leads home.
                onBackPressed();
            }
        });
    }

    private void initializeActionbar() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);

        mToolbar.setTitle("Confirmation");

        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    }

    @Override
    public void onBackPressed() {
        // Back always opens BottomBarActivity with the same flags as the home button and closes
        // this screen, rather than returning to the screens behind it.
        Intent homeIntent=new Intent(this,BottomBarActivity.class);
        homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);

        startActivity(homeIntent);
        finish();

    }
}

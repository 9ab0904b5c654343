/*
 * Hosts NewsletterFragment in the content frame and offers a share action and an up button from
 * the options menu. The fragment is added only on a fresh start, and the plain-text share chooser
 * is built when the user asks for it.
 */
package com.talbeno.pocketpill.drugdictionary.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.talbeno.pocketpill.R;
import com.talbeno.pocketpill.drugdictionary.db.OrmliteHelper;
import com.talbeno.pocketpill.drugdictionary.fragments.NewsletterFragment;

public class NewsLetterActivity extends BaseActivity<OrmliteHelper> {

    private static String TAG = "Newsletter";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home);
        getSupportActionBar().setTitle("NewsLetter");
        // On recreation the fragment manager restores the existing fragment, so adding another one
        // here would stack a duplicate.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(R.id.content_frame, new NewsletterFragment()).commit();
        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.newsletter_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        final int id = item.getItemId();

        switch (id) {
            // Sends a fixed subject and text as a text/plain ACTION_SEND through a chooser, so the
            // user picks the receiving app.
            case R.id.share:
                Intent share = new Intent();
                share.setAction(Intent.ACTION_SEND);
                share.putExtra(Intent.EXTRA_SUBJECT, "Good article on PocketPill App." + '\u200f' + " ");
                share.putExtra(
                        Intent.EXTRA_TEXT,
                        "Sharing this Newsletter from pocketpill. Check it out.\n" +
                                "http://share.example/app");
                share.setType("text/plain");
                startActivity(Intent.createChooser(share, "Share"));
                break;

            case android.R.id.home:
                finish();
                break;
        }

        // Every item, whether handled here or not, is still passed on to the superclass.
        return super.onOptionsItemSelected(item);
    }
}

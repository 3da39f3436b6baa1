/*
 * Hands the app's store link to a chooser titled with the app name, then finishes, so this
 * activity shows no screen of its own.
 */
package com.norsaZa.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.norsaZa.R;

/**
 * Shares this app's store link through the system's share sheet, and closes.
 */
public class ShareActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        // getPackageName makes the link name whichever package this build runs as.
        share.putExtra(Intent.EXTRA_TEXT, "http://play.google.com/store/apps/details?id=" + getPackageName());
        startActivity(Intent.createChooser(share, getString(R.string.app_name)));
        finish();
    }
}

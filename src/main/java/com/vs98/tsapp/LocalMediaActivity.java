/*
 * A plain screen that only inflates the local_of_media layout; everything it shows comes from that
 * layout.
 */
package com.vs98.tsapp;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class LocalMediaActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.local_of_media);
    }
}

/*
 * Shows every intent extra as a "key: value" line in a padded TextView; the forum screen
 * subclasses add nothing to this.
 */
package com.wellaren.activity.forum;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import java.util.TreeSet;

/**
 * A forum screen titled by its purpose (its label) that shows what its intent carries.
 */
public class ForumScreenActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StringBuilder text = new StringBuilder();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Copying the keys into a TreeSet sorts them alphabetically, whatever the Bundle's
            // order; with no extras the text stays empty.
            for (String key : new TreeSet<String>(extras.keySet())) {
                text.append(key).append(": ").append(extras.get(key)).append('\n');
            }
        }
        TextView view = new TextView(this);
        view.setPadding(32, 32, 32, 32);
        view.setText(text);
        setContentView(view);
    }
}

/*
 * Shows a plain list whose labels come from one string array and, on a tap, reads the class name
 * at the same position in a second array. A class that is an Activity is started directly. Any
 * other class found leads to the store-link entry, and a name with no class ends in an exception.
 */
package com.mivorio.dev888570.app1063299;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/** The launcher: lists the galleries and the store link, and opens the one tapped. */
public class Activity000 extends AppCompatActivity implements AdapterView.OnItemClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView entries = new ListView(this);
        entries.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
                getResources().getStringArray(R.array.activity_000_titles)));
        entries.setOnItemClickListener(this);
        setContentView(entries);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The two arrays are matched only by position, so they must keep the same length and
        // order.
        String className = getResources().getStringArray(R.array.activity_000_classes)[position];
        try {
            Class<?> entry = Class.forName(className);
            if (Activity.class.isAssignableFrom(entry)) {
                startActivity(new Intent(this, entry));
            } else {
                // This branch ignores which class was found: every non-Activity entry runs the
                // same store link.
                new Googleplay_1579080206_bb5aac7b57().runIntent(this);
            }
        } catch (ClassNotFoundException e) {
            // A listed name with no matching class fails the tap with this exception instead of
            // being skipped.
            throw new IllegalStateException(className, e);
        }
    }
}

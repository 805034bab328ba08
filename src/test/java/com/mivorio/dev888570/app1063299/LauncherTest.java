/*
 * Builds the launcher and checks its list: four entries, the second labelled with a gallery's
 * activity title. Each of the first three must start the class named at its position, and that
 * screen must show the label listed at the same position.
 */
package com.mivorio.dev888570.app1063299;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
    @Test
    public void listsItsEntriesAndStartsTheGalleryTapped() throws Exception {
        Activity000 launcher = Robolectric.buildActivity(Activity000.class).setup().get();
        // The launcher sets its list as the whole content view, so it is the first child of the
        // content frame.
        ListView entries = (ListView) ((ViewGroup) launcher.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(4, entries.getAdapter().getCount());
        assertEquals(launcher.getString(R.string.Photogallery_1579077922_79b9e88560_activity_title), entries.getAdapter().getItem(1));

        // Only the first three entries are galleries; the fourth, the store entry, is checked in
        // StoreLinkTest.
        for (int i = 0; i < 3; i++) {
            shadowOf(entries).performItemClick(i);
            Intent started = shadowOf(launcher).getNextStartedActivity();
            assertEquals(launcher.getResources().getStringArray(R.array.activity_000_classes)[i], started.getComponent().getClassName());
            Class<? extends MivorioActivity> gallery = Class.forName(started.getComponent().getClassName()).asSubclass(MivorioActivity.class);
            assertEquals(launcher.getResources().getStringArray(R.array.activity_000_titles)[i],
                    Robolectric.buildActivity(gallery, started).setup().get().getSupportActionBar().getTitle());
        }
    }
}

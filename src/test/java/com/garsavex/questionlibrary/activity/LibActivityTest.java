/*
 * Starts LibActivity through a full Robolectric lifecycle and checks that its content view holds
 * at least one child, i.e. that a layout was set.
 */
package com.garsavex.questionlibrary.activity;

import static org.junit.Assert.assertNotNull;

import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LibActivityTest {
    @Test
    public void showsItsLayout() {
        LibActivity activity = Robolectric.setupActivity(LibActivity.class);
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertNotNull(content.getChildAt(0));
    }
}

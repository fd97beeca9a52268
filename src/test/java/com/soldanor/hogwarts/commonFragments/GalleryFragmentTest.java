/*
 * A Robolectric test signs in as a parent and opens the gallery through the activity's
 * fragment-interaction callback. It checks that the gallery lists the three seeded images and that
 * tapping the first one opens a dialog whose image finishes loading. The dialog is read as the
 * latest AlertDialog the shadow recorded, so it must be read after the click.
 */
package com.soldanor.hogwarts.commonFragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.soldanor.hogwarts.AppTest;
import com.soldanor.hogwarts.R;
import com.soldanor.hogwarts.utils.OnFragmentInteractionListener;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class GalleryFragmentTest extends AppTest {

    @Test
    public void parentSeesImagesAndOpensOne() {
        FragmentActivity a = signIn(PARENT);
        ((OnFragmentInteractionListener) a).onFragmentInteraction("gallery", "Gallery");
        RecyclerView rv = list(shown(a, GalleryFragment.class).getView(), R.id.recycler_view_gallery, 3);
        assertEquals(3, rv.getAdapter().getItemCount());
        View first = row(rv, 0);
        assertEquals("Sports day", ((TextView) first.findViewById(R.id.img_name)).getText().toString());
        first.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        ImageView img = dialog.findViewById(R.id.img);
        // The drawable is checked only after the progress bar is GONE, so the check does not run
        // before the image has loaded.
        waitUntil(() -> dialog.findViewById(R.id.image_progessbar).getVisibility() == View.GONE);
        assertNotNull(img.getDrawable());
    }
}

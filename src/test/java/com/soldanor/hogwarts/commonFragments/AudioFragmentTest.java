package com.soldanor.hogwarts.commonFragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.soldanor.hogwarts.AppTest;
import com.soldanor.hogwarts.R;
import com.soldanor.hogwarts.utils.OnFragmentInteractionListener;
import com.soldanor.hogwarts.utils.Urls;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

public class AudioFragmentTest extends AppTest {

    @Test
    public void parentPlaysPausesAndStopsATrack() {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Urls.FILE_SERVER_URL + "/uploads/audio/school-anthem.wav"),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        FragmentActivity a = signIn(PARENT);
        ((OnFragmentInteractionListener) a).onFragmentInteraction("audio", "Audio");
        AudioFragment f = shown(a, AudioFragment.class);
        RecyclerView rv = list(f.getView(), R.id.recycler_view_audio, 2);
        View track = row(rv, 0);
        assertEquals("School anthem", ((TextView) track.findViewById(R.id.audio_name)).getText().toString());

        track.findViewById(R.id.audio_play).performClick();
        assertEquals(View.VISIBLE, track.findViewById(R.id.audio_pause).getVisibility());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(f.player).getState());
        track.findViewById(R.id.audio_pause).performClick();
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(f.player).getState());
        assertEquals(View.VISIBLE, track.findViewById(R.id.audio_play).getVisibility());
        track.findViewById(R.id.audio_stop).performClick();
        assertNull(f.player);
        assertEquals(View.GONE, track.findViewById(R.id.audio_stop).getVisibility());
    }

    @Test
    public void aPlayingRowScrolledOntoAnotherTrackOffersPlay() {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Urls.FILE_SERVER_URL + "/uploads/audio/school-anthem.wav"),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        JsonArray gallery = server.data().getAsJsonArray("gallery");
        for (String id : new String[] {"au3", "au4", "au5"}) {
            JsonObject more = gallery.get(4).getAsJsonObject().deepCopy();
            more.addProperty("_id", id);
            gallery.add(more);
        }
        FragmentActivity a = signIn(PARENT);
        ((OnFragmentInteractionListener) a).onFragmentInteraction("audio", "Audio");
        RecyclerView rv = list(shown(a, AudioFragment.class).getView(), R.id.recycler_view_audio, 5);
        scrolledTo(rv, 0).findViewById(R.id.audio_play).performClick();
        for (int i = 1; i <= 4; i++) {
            assertEquals(View.VISIBLE, scrolledTo(rv, i).findViewById(R.id.audio_play).getVisibility());
        }
    }
}

/*
 * Checks the audio page as a signed-in parent, using Robolectric's shadow MediaPlayer in place of
 * real playback. The play, pause and stop buttons move the fragment's player field through
 * preparing, started, paused and released. Recycled rows offer play again. A track that cannot be
 * opened, or that fails while loading, shows the error string and leaves no player. Each test
 * first registers the anthem's URL so the shadow player can load it.
 */
package com.soldanor.hogwarts.commonFragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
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
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;

public class AudioFragmentTest extends AppTest {

    @Test
    public void parentPlaysPausesAndStopsATrack() {
        // Registers the anthem's URL with the shadow player as a track 60000 ms long that is ready
        // with no preparation delay.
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
        // The stream loads off the UI thread and plays once it is ready.
        assertEquals(ShadowMediaPlayer.State.PREPARING, shadowOf(f.player).getState());
        waitUntil(() -> shadowOf(f.player).getState() == ShadowMediaPlayer.State.STARTED);
        track.findViewById(R.id.audio_pause).performClick();
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(f.player).getState());
        assertEquals(View.VISIBLE, track.findViewById(R.id.audio_play).getVisibility());
        track.findViewById(R.id.audio_stop).performClick();
        // Stop releases the player and clears the field, so the next play builds a new one.
        assertNull(f.player);
        assertEquals(View.GONE, track.findViewById(R.id.audio_stop).getVisibility());
    }

    @Test
    public void aPlayingRowScrolledOntoAnotherTrackOffersPlay() {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Urls.FILE_SERVER_URL + "/uploads/audio/school-anthem.wav"),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        // Three copies of the fifth gallery entry, under new ids, bring the audio list to five
        // rows.
        JsonArray gallery = server.data().getAsJsonArray("gallery");
        for (String id : new String[] {"au3", "au4", "au5"}) {
            JsonObject more = gallery.get(4).getAsJsonObject().deepCopy();
            more.addProperty("_id", id);
            gallery.add(more);
        }
        FragmentActivity a = signIn(PARENT);
        ((OnFragmentInteractionListener) a).onFragmentInteraction("audio", "Audio");
        RecyclerView rv = list(shown(a, AudioFragment.class).getView(), R.id.recycler_view_audio, 5);
        // Row 0 starts playing; each row scrolled to afterwards reuses a view and must offer play
        // rather than the playing row's pause.
        scrolledTo(rv, 0).findViewById(R.id.audio_play).performClick();
        for (int i = 1; i <= 4; i++) {
            assertEquals(View.VISIBLE, scrolledTo(rv, i).findViewById(R.id.audio_play).getVisibility());
        }
    }

    @Test
    public void aTrackThatFailsToLoadSaysSoAndLeavingThePageStopsPlayback() {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Urls.FILE_SERVER_URL + "/uploads/audio/school-anthem.wav"),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        // Setting this URL as a data source throws an IOException; it is the track in row 1.
        ShadowMediaPlayer.addException(DataSource.toDataSource(Urls.FILE_SERVER_URL + "/uploads/audio/morning-prayer.wav"),
                new IOException("unreachable"));
        FragmentActivity a = signIn(PARENT);
        ((OnFragmentInteractionListener) a).onFragmentInteraction("audio", "Audio");
        AudioFragment f = shown(a, AudioFragment.class);
        RecyclerView rv = list(f.getView(), R.id.recycler_view_audio, 2);
        String error = app().getString(R.string.error_string);

        // A track that cannot be opened says so and leaves no player, so the next play starts afresh.
        row(rv, 1).findViewById(R.id.audio_play).performClick();
        assertEquals(error, lastToast());
        assertNull(f.player);
        // So does a stream that fails while loading.
        View track = row(rv, 0);
        track.findViewById(R.id.audio_play).performClick();
        // Simulates the stream failing while it prepares, by calling the error listener set on the
        // player.
        shadowOf(f.player).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        // The first toast came from row 1 and this one from the stream failure.
        assertEquals(2, ShadowToast.shownToastCount());
        assertNull(f.player);
        track.findViewById(R.id.audio_stop).performClick();
        track.findViewById(R.id.audio_play).performClick();
        // The player is kept in a local, because the field is cleared when the player is released.
        MediaPlayer playing = f.player;
        waitUntil(() -> shadowOf(playing).getState() == ShadowMediaPlayer.State.STARTED);

        // Leaving the page releases the player, so the track does not play on.
        ((OnFragmentInteractionListener) a).onFragmentInteraction("calendar", "Calendar");
        shown(a, CalendarFragment.class);
        // END is the shadow player's state after release().
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(playing).getState());
    }
}

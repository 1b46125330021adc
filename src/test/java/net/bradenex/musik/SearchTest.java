package net.bradenex.musik;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @Test
    public void findsByTitleArtistAndAlbumAndReturnsSongIndex() {
        Intent intent = new Intent(PlaylistTest.app(), Search.class)
                .putExtra("q", "POP")
                .putStringArrayListExtra("songs", new ArrayList<>(Arrays.asList("Pop Star", "Blue", "Red", "Green", "Gold")))
                .putStringArrayListExtra("artists", new ArrayList<>(Arrays.asList("A", "Popper", "B", "C", "D")))
                .putStringArrayListExtra("alben", new ArrayList<>(Arrays.asList("First", "Pop Hits")))
                .putIntegerArrayListExtra("anzahl", new ArrayList<>(Arrays.asList(3, 2)));
        Search search = Robolectric.buildActivity(Search.class, intent).setup().get();
        assertEquals("POP", search.getSupportActionBar().getTitle());
        ListView out = (ListView) search.findViewById(R.id.search_output);
        // The second album's songs start after the first album's three.
        assertEquals(Arrays.asList("Pop Star", "[Popper] Blue", "[Pop Hits] Green", "[Pop Hits] Gold"),
                PlaylistTest.items(out));

        PlaylistTest.tap(out, 3);
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
        assertEquals("4", shadowOf(search).getResultIntent().getStringExtra("song"));
        assertTrue(search.isFinishing());
    }
}

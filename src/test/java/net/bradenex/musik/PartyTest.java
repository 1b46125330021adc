package net.bradenex.musik;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // decodes cover files as a phone does
public class PartyTest {

    static Bitmap shown(Party party) {
        return ((BitmapDrawable) ((ImageView) party.findViewById(R.id.party_img)).getDrawable()).getBitmap();
    }

    static String title(Party party) {
        return ((TextView) party.findViewById(R.id.song_title)).getText().toString();
    }

    @Test
    public void playsOnFromStartSongWithAlbumCovers() throws IOException {
        File coverFile = new File("music/cover.png");
        coverFile.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(1000, 800, BufferedImage.TYPE_INT_RGB), "png", coverFile);
        File textFile = new File("music/cover.txt");
        Files.write(textFile.toPath(), Arrays.asList("kein Bild"));
        ArrayList<String> paths = new ArrayList<>();
        for (String name : Arrays.asList("p0.mp3", "p1.mp3", "p2.mp3", "p3.mp3", "p4.mp3"))
            paths.add(PlaylistTest.song(name, 1000));
        Intent intent = new Intent(PlaylistTest.app(), Party.class)
                .putStringArrayListExtra("paths", paths)
                .putStringArrayListExtra("names", new ArrayList<>(Arrays.asList("Null", "Eins", "Zwei", "Drei", "Vier")))
                .putExtra("s", "1")
                .putStringArrayListExtra("alb_names", new ArrayList<>(Arrays.asList("A", "B", "C", "D")))
                .putIntegerArrayListExtra("alb_anzahl", new ArrayList<>(Arrays.asList(1, 2, 1, 1)))
                .putStringArrayListExtra("cover_url", new ArrayList<>(Arrays.asList("default", coverFile.getPath(), "music/none.png", textFile.getPath())));
        Party party = Robolectric.buildActivity(Party.class, intent).setup().get();

        // Song 1 is the first of album B, whose cover file is 1000x800.
        assertEquals("Eins", title(party));
        assertTrue(party.media.isPlaying());
        assertEquals(512, shown(party).getWidth());
        assertEquals(409, shown(party).getHeight());

        MediaPlayer first = party.media;
        shadowOf(first).invokeCompletionListener();
        assertEquals("Zwei", title(party));
        assertEquals(409, shown(party).getHeight());

        shadowOf(party.media).invokeCompletionListener();
        // Album C's cover file is missing: the bundled image, square, stands in.
        assertEquals("Drei", title(party));
        assertEquals(512, shown(party).getHeight());
        assertFalse(first.isPlaying());

        // Album D's cover file is no image: the bundled image stands in.
        shadowOf(party.media).invokeCompletionListener();
        assertEquals("Vier", title(party));
        assertEquals(512, shown(party).getHeight());
        // The last song ends and playback stops there.
        shadowOf(party.media).invokeCompletionListener();
        assertEquals("Vier", title(party));

        party.onBackPressed();
        assertFalse(party.media.isPlaying());
    }
}

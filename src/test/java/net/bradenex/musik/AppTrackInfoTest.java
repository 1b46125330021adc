package net.bradenex.musik;

import static org.junit.Assert.*;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class AppTrackInfoTest {

    static AppTrackInfo open(String uri, Bitmap cover) {
        return Robolectric.buildActivity(AppTrackInfo.class, new Intent(PlaylistTest.app(), AppTrackInfo.class)
                .putExtra("uri", uri).putExtra("cover", cover)).setup().get();
    }

    @Test
    public void showsTagsCoverAndSnackbar() throws IOException {
        Bitmap cover = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        AppTrackInfo info = open(PlaylistTest.song("tagged.mp3", 1000, "Lied", "Band", "Platte", "7", "Pop", "2001", "Wien"), cover);
        assertEquals("Titel: Lied\n\nInterpret: Band\n\nAlbum: Platte\n\nTitelnummer: 7\n\nGenre: Pop\n\n"
                + "Jahr: 2001\n\nOrt: Wien\n\n", ((TextView) info.findViewById(R.id.track_info)).getText().toString());
        BitmapDrawable background = (BitmapDrawable) info.findViewById(R.id.trackinfo_col).getBackground();
        assertEquals(40, background.getBitmap().getWidth());

        info.findViewById(R.id.fab).performClick();
        PlaylistTest.idle();
        TextView snack = (TextView) info.findViewById(android.support.design.R.id.snackbar_text);
        assertEquals("Replace with your own action", snack.getText().toString());
    }

    @Test
    public void showsFallbackWithoutTags() throws IOException {
        AppTrackInfo info = open(PlaylistTest.song("plain.mp3", 1000), Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        assertEquals("Keine Daten verfügbar", ((TextView) info.findViewById(R.id.track_info)).getText().toString());
    }
}

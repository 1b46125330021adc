package net.bradenex.musik;

import static org.junit.Assert.*;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SelectPlaylistTest {

    static final File PLAY = new File(select_playlist.SDPath() + "android/data/net.bradenex.musik/play/");

    static select_playlist open(String path) {
        return Robolectric.buildActivity(select_playlist.class,
                new Intent(PlaylistTest.app(), select_playlist.class).putExtra("path", path)).setup().get();
    }

    static List<String> lines(String name) throws IOException {
        return Files.readAllLines(new File(PLAY, name + ".txt").toPath());
    }

    @Test
    public void createsFirstPlaylistThenAddsEachSongOnce() throws IOException {
        for (File f : PLAY.isDirectory() ? PLAY.listFiles() : new File[0])
            f.delete();
        PLAY.delete();
        // A file where the folder goes: the folder can't be made, and the list stays empty.
        PLAY.getParentFile().mkdirs();
        PLAY.createNewFile();
        assertEquals(0, ((ListView) open("music/a.mp3").findViewById(R.id.select_playlist_list)).getAdapter().getCount());
        PLAY.delete();

        select_playlist chooser = open("music/a.mp3");
        ListView list = (ListView) chooser.findViewById(R.id.select_playlist_list);
        assertEquals(0, list.getAdapter().getCount());
        chooser.findViewById(R.id.select_playlist_add).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) PlaylistTest.find(dialog.getWindow().getDecorView(), v -> v instanceof EditText)).setText("Rock");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        PlaylistTest.idle();
        assertEquals(Arrays.asList("0", "music/a.mp3"), lines("Rock"));
        assertTrue(chooser.isFinishing());

        chooser = open("music/b.mp3");
        list = (ListView) chooser.findViewById(R.id.select_playlist_list);
        assertEquals(Arrays.asList("Rock"), PlaylistTest.items(list));
        PlaylistTest.tap(list, 0);
        assertEquals("Lied hinzugefügt", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("0", "music/a.mp3", "music/b.mp3"), lines("Rock"));
        assertTrue(chooser.isFinishing());

        chooser = open("music/b.mp3");
        PlaylistTest.tap((ListView) chooser.findViewById(R.id.select_playlist_list), 0);
        assertEquals("Lied bereits vorhanden", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("0", "music/a.mp3", "music/b.mp3"), lines("Rock"));
    }
}

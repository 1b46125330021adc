package net.bradenex.musik;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AlbumTest {

    static final List<Process> stubs = new ArrayList<>();
    static String withImages, empty;

    /** Starts the Pixabay stand-in on the given folder with README's command; returns its API address. */
    static String startStub(File folder) throws IOException {
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                System.getProperty("basedir") + "/stubs/PixabayStub.java", folder.getPath()).start();
        stubs.add(p);
        return new BufferedReader(new InputStreamReader(p.getInputStream())).readLine();
    }

    @BeforeClass
    public static void startStubs() throws IOException {
        File images = new File("pixabay/images");
        images.mkdirs();
        Files.copy(new File(System.getProperty("basedir"), "src/main/res/drawable/logo.png").toPath(),
                new File(images, "orange.png").toPath(), StandardCopyOption.REPLACE_EXISTING);
        Files.write(new File(images, "index.tsv").toPath(), List.of("11\torange.png\tsun, orange\tanna", "12\torange.png\tfruit\tbob"));
        withImages = startStub(images);
        File none = new File("pixabay/none");
        none.mkdirs();
        empty = startStub(none);
    }

    @AfterClass
    public static void stopStubs() {
        stubs.forEach(Process::destroy);
    }

    static Album open(String api) {
        System.setProperty("pixabay.api", api);
        return Robolectric.buildActivity(Album.class, new Intent(PlaylistTest.app(), Album.class)
                .putExtra("artist_name", "Band").putExtra("artist_id", "5").putExtra("album_id", "9")
                .putExtra("album_name", "Platte").putExtra("cover", Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888)))
                .setup().get();
    }

    /** Waits for the fetch in the background, then runs its result on the main thread. */
    static void awaitDismissed(Dialog dialog) throws InterruptedException {
        for (int i = 0; i < 200 && dialog.isShowing(); i++) {
            Thread.sleep(50);
            PlaylistTest.idle();
        }
        assertFalse(dialog.isShowing());
    }

    @Test
    public void showsAlbumArtistAndCover() throws InterruptedException {
        Album album = open(empty);
        assertEquals("Platte", album.getSupportActionBar().getTitle());
        assertEquals("Von:Band", ((TextView) album.findViewById(R.id.artist_txt)).getText().toString());
        assertEquals(30, ((BitmapDrawable) album.findViewById(R.id.toolbar_layout).getBackground()).getBitmap().getWidth());
        awaitDismissed(ShadowDialog.getLatestDialog());
    }

    @Test
    public void fetchesImageInformationBehindProgressDialog() throws InterruptedException {
        open(withImages);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        awaitDismissed(dialog);
        List<String> logged = new ArrayList<>();
        ShadowLog.getLogsForTag("Verarbeite Daten:").forEach(l -> logged.add(l.msg));
        assertEquals(List.of("Verarbeite: sun, orange|Url: " + withImages.replace("/api", "/images/orange.png") + "|Von: anna",
                "Bild an Liste genommen"), logged);
    }

    @Test
    public void fetchWithNoHitsLogsNothing() throws InterruptedException {
        open(empty);
        awaitDismissed(ShadowDialog.getLatestDialog());
        assertTrue(ShadowLog.getLogsForTag("Verarbeite Daten:").isEmpty());
    }
}

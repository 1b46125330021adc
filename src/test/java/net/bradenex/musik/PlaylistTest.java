package net.bradenex.musik;

import static android.media.MediaMetadataRetriever.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlaylistTest.ShadowWidgets.class)
public class PlaylistTest {

    /** The phone's widget host: an update for a provider reaches each of its widgets. */
    @Implements(AppWidgetManager.class)
    public static class ShadowWidgets extends ShadowAppWidgetManager {
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            updateAppWidget(getAppWidgetIds(provider), views);
        }
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Makes a song file under the working directory that the phone can play and read tags of. */
    static String song(String name, int ms, String... tags) throws IOException {
        File f = new File("music", name);
        f.getParentFile().mkdirs();
        f.createNewFile();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app(), Uri.parse(f.getPath())),
                new ShadowMediaPlayer.MediaInfo(ms, 0));
        int[] keys = {METADATA_KEY_TITLE, METADATA_KEY_ARTIST, METADATA_KEY_ALBUM, METADATA_KEY_CD_TRACK_NUMBER,
                METADATA_KEY_GENRE, METADATA_KEY_YEAR, METADATA_KEY_LOCATION};
        for (int i = 0; i < tags.length; i++)
            ShadowMediaMetadataRetriever.addMetadata(f.getPath(), keys[i], tags[i]);
        return f.getPath();
    }

    /** Writes the playlist file as select_playlist does: header "0", then one path per line. */
    static void playlist(String name, String... paths) throws IOException {
        File f = new File(Playlist.SDPath() + "android/data/net.bradenex.musik/play/" + name + ".txt");
        f.getParentFile().mkdirs();
        List<String> lines = new ArrayList<>(Arrays.asList(paths));
        lines.add(0, "0");
        Files.write(f.toPath(), lines);
    }

    static Playlist open(String name) {
        return Robolectric.buildActivity(Playlist.class,
                new Intent(app(), Playlist.class).putExtra("list", name)).setup().get();
    }

    /** Songs a.mp3 .. of the given count, 100 s each, as playlist "p", opened. */
    static Playlist openSongs(int count) throws IOException {
        String[] paths = new String[count];
        for (int i = 0; i < count; i++)
            paths[i] = song((char) ('a' + i) + ".mp3", 100000);
        playlist("p", paths);
        return open("p");
    }

    static void tap(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static List<String> items(ListView list) {
        List<String> l = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            l.add(list.getAdapter().getItem(i).toString());
        return l;
    }

    /** Presses the playing page's button with that word on it. */
    static void press(String word) {
        find(Playlist.next_song_list.getRootView(),
                v -> v instanceof Button && ((Button) v).getText().toString().equals(word)).performClick();
        idle();
    }

    static View find(View v, Predicate<View> match) {
        if (match.test(v))
            return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), match);
            if (found != null)
                return found;
        }
        return null;
    }

    static Notification notification() {
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(nm).getNotification(23648);
    }

    static int fabIcon() {
        return shadowOf(Playlist.fab.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void listsSongsByFileNameOrTitleTag() throws IOException {
        String notes = song("notes.mp3", 1000);
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(notes), new IllegalArgumentException());
        playlist("mix", song("my_song.mp3", 1000), "music/gone.mp3", notes, song("x.mp3", 1000, "Tagged", "Band"));
        open("mix");
        // notes.mp3 is no media file the phone can read: it is listed by its file name.
        assertEquals(Arrays.asList("My song", "Notes", "Tagged"), items(Playlist.listView));
        assertEquals(Arrays.asList("", "", "Band"), Playlist.relevantArtists);
        assertTrue(ShadowToast.showedToast("Konnte Datei nicht finden.\rgone.mp3"));
        assertEquals(1, ShadowToast.shownToastCount()); // none for the header line

        open("none");
        assertEquals("Fehler oder keine Lieder gemerkt", ShadowToast.getTextOfLatestToast());
        assertEquals(0, Playlist.listView.getAdapter().getCount());
    }

    @Test
    public void tapPlaysSongAndShowsPlayingPage() throws IOException {
        playlist("p", song("one.mp3", 200000), song("two.mp3", 200000, "Zwei", "Band"), song("three.mp3", 200000));
        Playlist activity = open("p");
        tap(Playlist.listView, 1);

        assertTrue(Playlist.media.isPlaying());
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.container)).getCurrentItem());
        assertEquals("Zwei", Playlist.playinsong.getText().toString());
        assertEquals("Band", Playlist.artist_txt.getText().toString());
        assertEquals(View.VISIBLE, Playlist.artist_txt.getVisibility());
        assertEquals(Arrays.asList("Three", "One"), items(Playlist.next_song_list));
        assertEquals(200000, Playlist.sek.getMax());
        assertEquals("0:00", Playlist.akttime.getText().toString());
        assertEquals("3:20", Playlist.tilltime.getText().toString());
        assertEquals(android.R.drawable.ic_media_pause, fabIcon());
        assertEquals("Zwei", notification().extras.getString(Notification.EXTRA_TITLE));
        assertTrue((notification().flags & Notification.FLAG_ONGOING_EVENT) != 0);

        tap(Playlist.listView, 0);
        assertEquals("One", Playlist.playinsong.getText().toString());
        assertEquals(View.GONE, Playlist.artist_txt.getVisibility());
    }

    @Test
    public void widgetShowsPlayingTitle() throws IOException {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app()));
        int id = widgets.createWidget(Widget.class, R.layout.widget);
        openSongs(2);
        tap(Playlist.listView, 1);
        assertEquals("B", ((TextView) widgets.getViewFor(id).findViewById(R.id.appwidget_text)).getText().toString());
    }

    @Test
    public void fabStartsFirstSongThenPausesAndResumes() throws IOException {
        openSongs(2);
        Playlist.fab.performClick();
        assertTrue(Playlist.media.isPlaying());
        assertEquals("A", Playlist.playinsong.getText().toString());

        Playlist.fab.performClick();
        assertFalse(Playlist.media.isPlaying());
        assertNull(notification());
        assertEquals(android.R.drawable.ic_media_play, fabIcon());

        Playlist.fab.performClick();
        assertTrue(Playlist.media.isPlaying());
        assertEquals("A", notification().extras.getString(Notification.EXTRA_TITLE));
        assertEquals(android.R.drawable.ic_media_pause, fabIcon());
    }

    @Test
    public void nextSongWrapsAndFollowsWhenSongEnds() throws IOException {
        openSongs(3);
        tap(Playlist.listView, 2);
        MediaPlayer last = Playlist.media;
        press("Weiter");
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(last).getState());
        assertEquals(0, Playlist.track);
        assertEquals("A", Playlist.playinsong.getText().toString());
        assertFalse(ShadowToast.showedToast("Datei fehlerhaft"));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(101));
        assertEquals(1, Playlist.track);
        assertEquals("B", Playlist.playinsong.getText().toString());
        assertTrue(Playlist.media.isPlaying());
    }

    @Test
    public void unplayableFileIsSkipped() throws IOException {
        File broken = new File("music/broken.mp3");
        broken.createNewFile();
        playlist("p", song("a.mp3", 1000), broken.getPath(), song("c.mp3", 1000));
        open("p");
        tap(Playlist.listView, 1);
        assertTrue(ShadowToast.showedToast("Datei fehlerhaft"));
        assertEquals(2, Playlist.track);
        assertEquals("C", Playlist.playinsong.getText().toString());

        // When every song fails, playing stops after one round.
        playlist("bad", broken.getPath());
        open("bad");
        tap(Playlist.listView, 0);
        assertNull(Playlist.media);
    }

    @Test
    public void tapOnUpcomingTitlePlaysIt() throws IOException {
        openSongs(7);
        tap(Playlist.listView, 5);
        // Up to five upcoming titles, wrapping to the first song.
        assertEquals(Arrays.asList("G", "A", "B", "C", "D"), items(Playlist.next_song_list));
        tap(Playlist.next_song_list, 2);
        assertEquals(1, Playlist.track);
        assertEquals("B", Playlist.playinsong.getText().toString());
    }

    @Test
    public void seekBarJumpsAndTimesFollowEachSecond() throws IOException {
        openSongs(1);
        // Dragging before anything plays does nothing.
        shadowOf(Playlist.sek).getOnSeekBarChangeListener().onProgressChanged(Playlist.sek, 60000, true);
        tap(Playlist.listView, 0);
        shadowOf(Playlist.sek).getOnSeekBarChangeListener().onProgressChanged(Playlist.sek, 60000, true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("1:01", Playlist.akttime.getText().toString());
        assertEquals("0:39", Playlist.tilltime.getText().toString());
        assertEquals(61000, Playlist.sek.getProgress());
    }

    @Test
    public void infoShowsTagsOrFallback() throws IOException {
        playlist("p", song("t.mp3", 1000, "Titel1", "Band", "Platte", "3", "Rock", "1999", "Berlin"), song("u.mp3", 1000));
        open("p");
        tap(Playlist.listView, 0);
        press("Info");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Titel: Titel1\n\nInterpret: Band\n\nAlbum: Platte\n\nTitelnummer: 3\n\nGenre: Rock\n\n"
                + "Jahr: 1999\n\nOrt: Berlin\n\n", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());

        tap(Playlist.listView, 1);
        press("Info");
        assertEquals("Keine Daten verfügbar",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void videoSearchUsesAppOrWebPage() throws IOException {
        playlist("p", song("my_song.mp3", 1000));
        Playlist activity = open("p");
        tap(Playlist.listView, 0);
        press("Video");
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://www.youtube.com/results?search_query=My%20song", web.getDataString());

        PackageInfo youtube = new PackageInfo();
        youtube.packageName = "com.google.android.youtube";
        shadowOf(activity.getPackageManager()).installPackage(youtube);
        press("Video");
        Intent search = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.intent.action.SEARCH", search.getAction());
        assertEquals("com.google.android.youtube", search.getPackage());
        assertEquals("My song", search.getStringExtra("query"));
    }

    @Test
    public void playlistButtonOpensChooserWithSongPath() throws IOException {
        Playlist activity = openSongs(2);
        tap(Playlist.listView, 1);
        press("Liste");
        Intent i = shadowOf(activity).getNextStartedActivity();
        assertEquals(select_playlist.class.getName(), i.getComponent().getClassName());
        assertEquals("music/b.mp3", i.getStringExtra("path"));
    }

    @Test
    public void loveButtonRefuses() throws IOException {
        openSongs(1);
        tap(Playlist.listView, 0);
        press("Love");
        assertEquals("Das kannst du hier nicht tun", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backReturnsToListThenStopsAndLeaves() throws IOException {
        Playlist activity = openSongs(2);
        tap(Playlist.listView, 0);
        activity.onBackPressed();
        assertEquals(0, ((ViewPager) activity.findViewById(R.id.container)).getCurrentItem());
        assertTrue(Playlist.media.isPlaying());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        assertFalse(Playlist.media.isPlaying());
        assertNull(notification());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void recreatingStopsThePlayingSong() throws IOException {
        playlist("p", song("a.mp3", 100000), song("b.mp3", 100000));
        ActivityController<Playlist> screen = Robolectric.buildActivity(Playlist.class,
                new Intent(app(), Playlist.class).putExtra("list", "p")).setup();
        tap(Playlist.listView, 1);
        MediaPlayer playing = Playlist.media;
        screen.recreate();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(playing).getState());
        assertNull(notification());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Playlist.fab.performClick();
        assertEquals("A", Playlist.playinsong.getText().toString());
    }
}

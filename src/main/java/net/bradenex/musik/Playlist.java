/*
 * Reads a playlist text file from the first music storage root that is found, and builds aligned
 * lists of track names, artists and file paths. It plays them one at a time through a single
 * shared MediaPlayer. Nearly all state sits in static fields (player, current index, lists,
 * views), so the two pager fragments and the static playback methods can share it. The fragments
 * fill in the view fields when they inflate, and play_media writes to those views, so the pages
 * must exist before playback starts. play_media builds the player and refreshes the now-playing
 * page, the upcoming list, a notification and the home widget; setupcom and play_circle then chain
 * track completion to next_song and drive a once-a-second progress loop. play_pause, both list
 * clicks and the seek bar all act on the same track index and player.
 */
package net.bradenex.musik;

import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.NotificationCompat;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Activity whose playback state is static, so nested fragments and static callbacks can reach it;
 * each onCreate overwrites con, the lists and the player field.
 */
public class Playlist extends AppCompatActivity {
    private SectionsPagerAdapter mSectionsPagerAdapter;
    /**
     * Context used by the static methods for toasts, players, dialogs and system services; it
     * points to the activity most recently created.
     */
    public static Context con;
    public static MediaPlayer media;
    /**
     * relevantnames, relevantArtists and relevantpaths are parallel: the same index names, credits
     * and locates one track, and track indexes all three.
     */
    public static List<String> relevantnames;
    public static List<String> relevantArtists;
    public static List<String> relevantpaths;
    public static ListView listView;
    public static FloatingActionButton fab;
    /**
     * Index of the current track in the three lists; onCreate sets it to 0, and the list clicks,
     * next_song and play_pause move it.
     */
    public static int track;
    /**
     * Count of consecutive tracks that failed to start in play_media; it goes back to 0 on a
     * success or once every track has failed.
     */
    static int failedtracks;
    public static List<Integer> songids;
    public static TextView akttime, tilltime, playinsong, artist_txt;
    public static SeekBar sek;
    public static ListView next_song_list;
    boolean ongenauershown;

    /**
     * Static so that static play_media and the fragment click handlers can switch pages.
     */
    private static ViewPager mViewPager;

    /**
     * Tests a fixed series of candidate roots for a readable Music folder. Every test runs, and a
     * later match overwrites an earlier one, so the last match in source order wins. For example,
     * if both /data/sdext/ and /storage/sdcard/ hold Music, the result is "/storage/sdcard/". It
     * returns "" when nothing matches, and some candidates have no leading slash; in both cases
     * callers get a path that java.io.File resolves against the process working directory.
     */
    public static String SDPath() {
        String sdcardpath = "";
        //interne sd
        if (new File("/data/sdext4/Music").exists() && new File("/data/sdext4/Music").canRead())
            sdcardpath = "/data/sdext4/";
        if (new File("/data/sdext3/Music").exists() && new File("/data/sdext3/Music").canRead())
            sdcardpath = "/data/sdext3/";
        if (new File("/data/sdext2/Music").exists() && new File("/data/sdext2/Music").canRead())
            sdcardpath = "/data/sdext2/";
        if (new File("/data/sdext1/Music").exists() && new File("/data/sdext1/Music").canRead())
            sdcardpath = "/data/sdext1/";
        if (new File("/data/sdext/Music").exists() && new File("/data/sdext/Music").canRead())
            sdcardpath = "/data/sdext/";

        //externe sd
        if (new File("mnt/sdcard/external_sd/Music").exists() && new File("mnt/sdcard/external_sd/Music").canRead())
            sdcardpath = "mnt/sdcard/external_sd/";
        if (new File("mnt/extsdcard/Music").exists() && new File("mnt/extsdcard/Music").canRead())
            sdcardpath = "mnt/extsdcard/";
        if (new File("mnt/external_sd/Music").exists() && new File("mnt/external_sd/Music").canRead())
            sdcardpath = "mnt/external_sd/";

        //anderer quatsch
        if (new File("mnt/emmc/Music").exists() && new File("mnt/emmc/Music").canRead())
            sdcardpath = "mnt/emmc/";
        if (new File("mnt/sdcard0/Music").exists() && new File("mnt/sdcard0/Music").canRead())
            sdcardpath = "mnt/sdcard0/";
        if (new File("mnt/sdcard1/Music").exists() && new File("mnt/sdcard1/Music").canRead())
            sdcardpath = "mnt/sdcard1/";
        if (new File("mnt/sdcard/Music").exists() && new File("mnt/sdcard/Music").canRead())
            sdcardpath = "mnt/sdcard/";

        //stock android
        if (new File("storage/removable/sdcard1/Music").exists() && new File("/storage/removable/sdcard1/Music").canRead())
            sdcardpath = "/storage/removable/sdcard1/";

        if (new File("/storage/external_SD/Music").exists() && new File("/storage/external_SD/Music").canRead())
            sdcardpath = "/storage/external_SD/";

        if (new File("/storage/ext_sd/Music").exists() && new File("/storage/ext_sd/Music").canRead())
            sdcardpath = "/storage/ext_sd/";

        if (new File("/storage/sdcard1/Music").exists() && new File("/storage/sdcard1/Music").canRead())
            sdcardpath = "/storage/sdcard1/";

        if (new File("/storage/sdcard0/Music").exists() && new File("/storage/sdcard0/Music").canRead())
            sdcardpath = "/storage/sdcard0/";

        if (new File("/storage/sdcard/Music").exists() && new File("/storage/sdcard/Music").canRead())
            sdcardpath = "/storage/sdcard/";

        return sdcardpath;

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The toolbar and layout must be set up before findViewById can find the pager and the
        // button below.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_playlist);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Shared static state is reset on every creation, and con is set here for the static
        // playback methods that use it. A player left by an earlier creation is released first,
        // so it doesn't play on out of reach of the controls.
        track = 0;
        if (media != null) {
            media.release();
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(23648);
        }
        media = null;
        con = this;
        relevantnames = new ArrayList<>();
        relevantpaths = new ArrayList<>();
        relevantArtists = new ArrayList<>();
        songids = new ArrayList<>();
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        mViewPager = (ViewPager) findViewById(R.id.container);
        mViewPager.setAdapter(mSectionsPagerAdapter);
        fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                play_pause();
            }
        });


        //ermitteln der relevanten Muiskdateien
        String playlistpath = SDPath() + "android/data/net.bradenex.musik/play/" + getIntent().getStringExtra("list") + ".txt";
        // The path is SDPath, then the app folder, then the "list" intent extra, then ".txt". If
        // the extra is missing, string concatenation yields "null.txt", which fails to open and
        // reaches the catch below.
        try {
            BufferedReader in = new BufferedReader(new FileReader(playlistpath));
            String zeile = null;
            int nummer = 0;
            // Lines are read until end of file; nummer only marks the first line, which is
            // skipped, so only the second and later lines are taken as track paths.
            while ((zeile = in.readLine()) != null) {
                if (nummer == 0) {
                    nummer += 1;
                    continue;
                }

                // A listed file that no longer exists gets a toast and is left out, so the lists
                // hold existing files only and stay index-aligned.
                File f = new File(zeile);
                if (f.exists()) {
                    String trackname = f.getName();
                    // Capitalises the first character; getName of an existing file is never empty,
                    // so substring(0, 1) has a character to take.
                    trackname = trackname.substring(0, 1).toUpperCase() + trackname.substring(1);
                    // Drops the last four characters as a dot and a three-letter extension, turns
                    // underscores into spaces and collapses each double space once. Example:
                    // "my_song.mp3" becomes "My_song.mp3" and then "My song". A name shorter than
                    // four characters throws here, and the catch below ends reading with the
                    // entries gathered so far.
                    trackname = trackname.substring(0, (trackname.length() - 4)).replaceAll("_", " ").replaceAll("Ã¤", "ä").replaceAll("Ã¼", "ü").replaceAll("Ã¶", "ö").replaceAll("  ", " ");
                    relevantnames.add(trackname);
                    relevantpaths.add(zeile);
                } else
                    Toast.makeText(this, "Konnte Datei nicht finden." + "\r" + f.getName(), Toast.LENGTH_LONG).show();

            }
            in.close();
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "Fehler oder keine Lieder gemerkt", Toast.LENGTH_SHORT).show();
        }

        // Second pass over the tracks found: it adds exactly one artist entry per track, keeping
        // relevantArtists the same size as the other two lists, and lets a title tag replace the
        // name built from the file name.
        for (int i = 0; i < relevantnames.size(); i++) {
            MediaMetadataRetriever mmr = new MediaMetadataRetriever();
            try {
                mmr.setDataSource(relevantpaths.get(i));
            } catch (Exception e) {
                // A file that isn't readable media has no tags: no artist, and the name from its
                // file name.
            }

            // An empty string stands for no artist; play_media checks for it to hide the artist
            // text.
            if (mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) != null)
                relevantArtists.add(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST));
            else
                relevantArtists.add("");

            // With no title tag, the name from the file name is kept.
            if (mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE) != null)
                relevantnames.set(i, mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE));
            try {
                mmr.release();
            } catch (Exception e) {
            }
        }

        // Page 0 starts with the plain colour; the listener below switches the pager background
        // between this colour and the shape drawable as the pages change.
        mViewPager.setBackgroundColor(Color.parseColor("#86A136"));
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Each page clears the other page's background first, so the colour and the
                // drawable never stack.
                if (position == 0) {
                    mViewPager.setBackgroundDrawable(null);
                    mViewPager.setBackgroundColor(Color.parseColor("#86A136"));
                }
                if (position == 1) {
                    mViewPager.setBackgroundColor(0);
                    mViewPager.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    /**
     * On the song list page, back stops the player, removes the now-playing notification and
     * leaves the activity; on the now-playing page it only scrolls back to the list. The player is
     * stopped but not released, and the field still holds it; the next onCreate releases it.
     */
    @Override
    public void onBackPressed() {
        if (mViewPager.getCurrentItem() == 0) {
            if (media != null) {
                media.stop();
                NotificationManager mNotificationManager = (NotificationManager) con.getSystemService(NOTIFICATION_SERVICE);
                mNotificationManager.cancel(23648);
            }
            super.onBackPressed();
        }
        if (mViewPager.getCurrentItem() == 1) {
            mViewPager.setCurrentItem(0, true);
        }


    }

    /**
     * Page 1, the now-playing view. Each time it inflates, it stores its views in the static
     * fields, so play_media and play_circle always write to the most recent copy.
     */
    public static class playlists_play extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View root = inflater.inflate(R.layout.content_song, container, false);

            playinsong = (TextView) root.findViewById(R.id.playing_song);
            artist_txt = (TextView) root.findViewById(R.id.artist);

            sek = (SeekBar) root.findViewById(R.id.seekbar);
            // Seek bar positions are in milliseconds, because play_media sets its maximum to the
            // track duration.
            sek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Only seeks when the user drags the bar and a player exists. Progress set by
                    // play_circle is ignored here.
                    if (fromUser && media != null) {
                        media.seekTo(progress);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });

            next_song_list = (ListView) root.findViewById(R.id.next_song_list);
            // Tapping an entry in the upcoming list jumps to that track. The list shows the tracks
            // after track, wrapping to index 0, 1 and so on, exactly as play_media builds it.
            next_song_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    //finding next song
                    int startfromnewindex = 0;
                    int nextin = 0;
                    // The last pass uses i = position + 1, so nextin ends at track + position + 1,
                    // wrapped past the end. Example: 5 tracks, track 3, and a tap on position 1,
                    // which shows track 0. i = 0 gives 3, i = 1 gives 4, and i = 2 gives 5, which
                    // wraps to 0.
                    for (int i = 0; i <= position + 1 && nextin < relevantnames.size(); i++) {
                        nextin = track + i;
                        if (nextin >= relevantnames.size()) {
                            nextin = startfromnewindex;
                            startfromnewindex++;
                        }
                    }

                    track = nextin;
                    play_media();
                }
            });

            akttime = (TextView) root.findViewById(R.id.akt_time);
            tilltime = (TextView) root.findViewById(R.id.noch_time);

            return root;
        }
    }

    /**
     * Page 0 lists every track name; the adapter is built directly on relevantnames.
     */
    public static class playlist_songs extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View root = inflater.inflate(R.layout.content_main, container, false);

            // Any old adapter is removed before the new one is set, so the list rebinds to the
            // fresh name list after each creation.
            ArrayAdapter listadapter = new ArrayAdapter<String>(getActivity(), R.layout.list_item, R.id.song_title, relevantnames);
            listView = (ListView) root.findViewById(R.id.list_view);
            if (listView.getAdapter() != null)
                listView.setAdapter(null);
            listView.setAdapter(listadapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // Tapping the track already selected only switches pages. Index 3 is past the
                    // last page, and ViewPager clamps it to page 1, the now-playing page.
                    if (track == position) {
                        mViewPager.setCurrentItem(3, true);
                    }
                    if (track != position) {
                        track = position;
                        listView.setSelection(position);

                        play_media();
                    }
                    // Covers the first tap on track 0: track starts at 0 with no player, so the
                    // branch above didn't fire and nothing is playing yet.
                    if (track == position && media == null) {
                        track = position;
                        listView.setSelection(position);

                        play_media();
                    }

                }
            });


            return root;
        }

    }




    /**
     * Plays relevantpaths[track] and brings every view, the notification and the widget up to
     * date. It expects con, the lists and both fragments' views to be set.
     */
    public static void play_media() {
        // The previous player is stopped and released before a new one replaces it in the shared
        // field.
        if (media != null) {
            media.stop();
            media.release();
        }
        boolean suc = true;

        try {
            // MediaPlayer.create returns null when the file can't be prepared, so start then
            // throws and ends in the same catch as other failures.
            media = MediaPlayer.create(con, Uri.parse(relevantpaths.get(track)));
            media.start();

        } catch (Exception e) {
            // On failure the method moves to the next track, which calls play_media again, until
            // every track has failed in a row.
            Toast.makeText(con, "Datei fehlerhaft", Toast.LENGTH_LONG).show();
            suc = false;

            // Example with 3 tracks that all fail: the count goes 1 and 2, each time calling
            // next_song, which calls back here; the third failure sets it to 0 and stops. The
            // recursion is at most one level per track.
            if (++failedtracks < relevantpaths.size())
                next_song(new View(con));
            else
                failedtracks = 0;
        }

        if (suc) {
            // A success resets the count, so it only counts failures in a row.
            failedtracks = 0;
            mViewPager.setCurrentItem(3, true);
            playinsong.setText(relevantnames.get(track));
            if (relevantArtists.get(track).contentEquals("")) {
                artist_txt.setVisibility(View.GONE);
            } else {
                artist_txt.setVisibility(View.VISIBLE);
                artist_txt.setText(relevantArtists.get(track));
            }

            //finding next song
            List<String> l = new ArrayList<>();
            int startfromnewindex = 0;
            // Builds up to five upcoming names. The i < size test keeps the current track out, so
            // a 3-track list shows only 2. Wrapping uses a counter that restarts at 0. Example: 4
            // tracks with track 2 gives 3, then 4 wrapped to 0, then 5 wrapped to 1: the list
            // shows 3, 0, 1.
            for (int i = 1; i < 6; i++) {
                if (i < relevantnames.size()) {
                    int nextin = track + i;
                    if (nextin >= relevantnames.size()) {
                        nextin = startfromnewindex;
                        startfromnewindex++;
                    }
                    l.add(relevantnames.get(nextin));
                }
            }

            ArrayAdapter listadapter = new ArrayAdapter<String>(con, R.layout.list_item, R.id.song_title, l);
            if (next_song_list.getAdapter() != null)
                next_song_list.setAdapter(null);
            next_song_list.setAdapter(listadapter);

            // With the maximum set to the duration in ms, a progress value equals a player
            // position, as seekTo and play_circle expect.
            sek.setMax(media.getDuration());
            fab.setImageResource(android.R.drawable.ic_media_pause);
            // Replaces the listener set in playlists_play; it reads the static field at each call,
            // so it always seeks the current player.
            sek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (fromUser) {
                        media.seekTo(progress);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });

            listView.setSelection(track);

            // Ongoing notification showing the track name. It is posted under id 23648, the same
            // id that onCreate, onBackPressed and play_pause cancel, and posting again under it
            // replaces the previous one.
            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(con);
            mBuilder.setSmallIcon(R.drawable.note_1967480_640);
            mBuilder.setLargeIcon(BitmapFactory.decodeResource(con.getResources(), R.drawable.logo));
            mBuilder.setContentTitle(relevantnames.get(track));
            mBuilder.setContentText("spielt gerade");
            mBuilder.setOngoing(true);

            NotificationManager mNotificationManager =
                    (NotificationManager) con.getSystemService(NOTIFICATION_SERVICE);
            mNotificationManager.notify(23648, mBuilder.build());


            // setupcom must come after the player is built, because each new player starts with no
            // completion listener. play_circle then starts the progress loop for it.
            setupcom();
            play_circle();

            // Puts the current name into the home-screen widget provided by the Widget class.
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(con);
            RemoteViews remoteViews = new RemoteViews(con.getPackageName(), R.layout.widget);
            ComponentName thisWidget = new ComponentName(con, Widget.class);
            remoteViews.setTextViewText(R.id.appwidget_text, relevantnames.get(track));

            appWidgetManager.updateAppWidget(thisWidget, remoteViews);
        }
    }

    /**
     * The handler and runnable from the latest tick of play_circle; each tick replaces both.
     */
    static Handler handle;
    static Runnable run;

    /**
     * Updates the seek bar and both time labels once a second and reposts itself only while
     * playing. A pause therefore ends the loop, and play_pause calls this again on resume.
     */
    public static void play_circle() {
        // The updates end once the player is gone.
        if (media == null)
            return;
        sek.setProgress(media.getCurrentPosition());
        int milisplaying = media.getCurrentPosition();
        // Splits milliseconds into minutes and seconds, with a leading zero for seconds below 10.
        // Example: 125000 ms gives 2 min, 125000 − 120000 = 5000 ms, which is 5 s, shown as
        // "2:05".
        int minuten = milisplaying / 60000;
        int sekunden = (milisplaying - (minuten * 60000)) / 1000;
        String zusätzlich0 = "";
        if (sekunden < 10)
            zusätzlich0 = "0";

        // Remaining time, worked the same way: with a 200000 ms duration at 125000 ms, 75000 ms
        // remain, shown as "1:15".
        int mstillfinished = media.getDuration() - media.getCurrentPosition();
        int minutenuntill = mstillfinished / 60000;
        int sekundenuntill = (mstillfinished - (minutenuntill * 60000)) / 1000;
        String zusätzlich1 = "";
        if (sekundenuntill < 10)
            zusätzlich1 = "0";

        akttime.setText(minuten + ":" + zusätzlich0 + sekunden);
        tilltime.setText(minutenuntill + ":" + zusätzlich1 + sekundenuntill);
        // A Handler built here binds to the calling thread's looper; the tick always reposts from
        // that same thread.
        handle = new Handler();
        // A new tick is posted only while the player is playing.
        if (media.isPlaying()) {
            run = new Runnable() {
                @Override
                public void run() {
                    play_circle();
                }
            };
            handle.postDelayed(run, 1000);
        }
    }

    /**
     * Completion advances to the next track; next_song wraps, so the playlist repeats with no end.
     */
    public static void setupcom() {
        media.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                next_song(new View(con));
            }
        });
    }

    /**
     * Moves to the following track, wrapping to 0 after the last one. Example: 5 tracks at track 4
     * gives 0. The View parameter is not read; callers here pass a throwaway View.
     */
    public static void next_song(View v) {
        //finding next song
        int nextin = track + 1;
        if (nextin >= relevantnames.size()) {
            nextin = 0;
        }

        track = nextin;
        // Needs listView set, so the song list page must have been created.
        listView.setSelection(track);

        play_media();
    }


    /**
     * Only tells the user, in a toast, that this action isn't available on this screen.
     */
    public void love(View v) {
        Toast.makeText(con, "Das kannst du hier nicht tun", Toast.LENGTH_SHORT).show();
    }

    /**
     * Returns true when the package manager knows the package; NameNotFoundException is the only
     * path to false.
     */
    private boolean appInstalledOrNot(String packagename) {
        PackageManager pm = getPackageManager();
        boolean app_installed = false;
        try {
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    /**
     * Searches for the current track's name: in the YouTube app if it is installed, or otherwise
     * on youtube.com in whatever app handles the view intent.
     */
    public void videosearch(View v) {
        boolean isAppInstalled = appInstalledOrNot("com.google.android.youtube");
        if (isAppInstalled) {
            Intent intent = new Intent("android.intent.action.SEARCH");

            intent.setPackage("com.google.android.youtube");
            intent.putExtra("query", relevantnames.get(track));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            Toast.makeText(con, "Starte Suche auf YouTube...", Toast.LENGTH_LONG).show();
        } else {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            // Uri.encode escapes the name for the query string, so "My song" becomes "My%20song".
            intent.setData(Uri.parse("https://www.youtube.com/results?search_query=" + Uri.encode(relevantnames.get(track))));
            startActivity(intent);
            Toast.makeText(con, "Öffne youtube.com", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Hands the current track's path to select_playlist under the "path" extra.
     */
    public void addtoplaylist(View v) {
        Intent i = new Intent(con, select_playlist.class);
        i.putExtra("path", relevantpaths.get(track));
        startActivity(i);

    }

    /**
     * Shows a dialog with every tag the current file has, each as a labelled paragraph. If the
     * file can't be read or has no tags, the text is "Keine Daten verfügbar".
     */
    public void info(View v) {
        String info = "";
        boolean suc = true;
        MediaMetadataRetriever mmr = null;
        try {
            mmr = new MediaMetadataRetriever();
            mmr.setDataSource(relevantpaths.get(track));
        } catch (Exception e) {
            suc = false;
        }

        // When setDataSource fails, suc is false and no tags are read, so info stays empty and the
        // fallback text below is used.
        if (suc) {
            if (mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE) != null)
                info += "Titel: " + mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE) + "\n\n";

            if (mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) != null)
                info += "Interpret: " + mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) + "\n\n";

            if (mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM) != null)
                info += "Album: " + mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM) + "\n\n";

            if (mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_CD_TRACK_NUMBER) != null)
                info += "Titelnummer: " + mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_CD_TRACK_NUMBER) + "\n\n";

            if (mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE) != null)
                info += "Genre: " + mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE) + "\n\n";

            if (mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR) != null)
                info += "Jahr: " + mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR) + "\n\n";

            if (mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_LOCATION) != null)
                info += "Ort: " + mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_LOCATION) + "\n\n";
            try {
                mmr.release();
            } catch (Exception e) {
            }
        }

        if (info.equals(""))
            info = "Keine Daten verfügbar";


        // The dialog is built on con, the activity itself, which AlertDialog needs to show its
        // window.
        AlertDialog.Builder alb = new AlertDialog.Builder(con);
        alb.setMessage(info);
        alb.setTitle(relevantnames.get(track));
        alb.setPositiveButton("Okay", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        AlertDialog al = alb.create();
        al.show();
    }


    /**
     * Acts on three states. Playing: pause it, remove the notification and show the play icon. A
     * player that exists but isn't playing: start it and rebuild the display. No player: start
     * from track 0 through play_media.
     */
    public void play_pause() {
        if (media != null) {
            // Pausing removes the ongoing notification, and resuming posts it again, so it is
            // shown only while sound plays.
            if (media.isPlaying()) {
                NotificationManager mNotificationManager =
                        (NotificationManager) con.getSystemService(NOTIFICATION_SERVICE);
                mNotificationManager.cancel(23648);
                media.pause();
                fab.setImageResource(android.R.drawable.ic_media_play);
            } else {
                // Resume repeats play_media's page updates but leaves the artist text and widget
                // as they were. The player keeps the completion listener that setupcom gave it.
                media.start();
                sek.setMax(media.getDuration());
                List<String> l = new ArrayList<>();
                int startfromnewindex = 0;

                for (int i = 1; i < 6; i++) {
                    if (i < relevantnames.size()) {
                        int nextin = track + i;
                        if (nextin >= relevantnames.size()) {
                            nextin = startfromnewindex;
                            startfromnewindex++;
                        }
                        l.add(relevantnames.get(nextin));
                    }
                }

                ArrayAdapter listadapter = new ArrayAdapter<String>(con, R.layout.list_item, R.id.song_title, l);
                if (next_song_list.getAdapter() != null)
                    next_song_list.setAdapter(null);
                next_song_list.setAdapter(listadapter);

                playinsong.setText(relevantnames.get(track));
                fab.setImageResource(android.R.drawable.ic_media_pause);
                // Restarts the once-a-second loop, which stopped reposting when playback paused.
                play_circle();
                NotificationCompat.Builder mBuilder =
                        new NotificationCompat.Builder(con);
                mBuilder.setSmallIcon(R.drawable.note_1967480_640);
                mBuilder.setLargeIcon(BitmapFactory.decodeResource(con.getResources(), R.drawable.logo));
                mBuilder.setContentTitle(relevantnames.get(track));
                mBuilder.setContentText("spielt gerade");
                mBuilder.setOngoing(true);

                NotificationManager mNotificationManager =
                        (NotificationManager) con.getSystemService(NOTIFICATION_SERVICE);
                mNotificationManager.notify(23648, mBuilder.build());
            }
        } else {
            // With no player yet, the button starts the playlist from its first track.
            track = 0;
            play_media();
        }

    }


    /**
     * Supplies the pager's two pages: the song list at position 0 and the now-playing view at
     * position 1.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Returns a new fragment for position 0 or 1; getCount limits the pager to those two
         * positions, so the null for any other position is never asked for.
         */
        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            switch (position) {
                case 0:
                    fragment = new playlist_songs();
                    break;
                case 1:
                    fragment = new playlists_play();
                    break;
            }
            return fragment;
        }

        /**
         * Fixed at two, which the setCurrentItem(3) calls rely on being clamped to page 1.
         */
        @Override
        public int getCount() {
            return 2;
        }

        /**
         * Page titles in the same order as getItem: "Songs" for the list and "Spielt" for the
         * now-playing view.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            String title = null;
            switch (position) {
                case 0:
                    title = "Songs";
                    break;
                case 1:
                    title = "Spielt";
                    break;
            }
            return title;
        }


    }

}

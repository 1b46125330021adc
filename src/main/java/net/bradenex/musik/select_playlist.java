/*
 * Adds the song path received in the "path" extra to a playlist, either a new one named in a
 * dialog or an existing one tapped in the list. Playlists are text files in a play directory under
 * the storage root found by SDPath. Each file holds the header line "0" followed by one song path
 * per line. Both actions rewrite the file and then finish the activity so control returns to the
 * caller.
 */
package net.bradenex.musik;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

public class select_playlist extends AppCompatActivity {

    /**
     * Path of the song to add, written verbatim as one line of the playlist file.
     */
    private String file;
    /**
     * Holds the activity itself so the anonymous listeners can pass it as the Context for the
     * dialog, the EditText and the toasts.
     */
    public Context con;
    /**
     * Probes fixed candidate roots for a readable Music folder. Every hit overwrites the previous
     * one, so the later checks win, and /storage/sdcard/ takes priority over all the others.
     * Returns an empty string when none match, which leaves the playlist path relative.
     */
    public static String SDPath() {

        String sdcardpath = "";
        if (new File("/data/sdext4/Music").exists() && new File("/data/sdext4/Music").canRead()) {
            sdcardpath = "/data/sdext4/";
        }
        if (new File("/data/sdext3/Music").exists() && new File("/data/sdext3/Music").canRead()) {
            sdcardpath = "/data/sdext3/";
        }
        if (new File("/data/sdext2/Music").exists() && new File("/data/sdext2/Music").canRead()) {
            sdcardpath = "/data/sdext2/";
        }
        if (new File("/data/sdext1/Music").exists() && new File("/data/sdext1/Music").canRead()) {
            sdcardpath = "/data/sdext1/";
        }
        if (new File("/data/sdext/Music").exists() && new File("/data/sdext/Music").canRead()) {
            sdcardpath = "/data/sdext/";
        }
        if (new File("mnt/sdcard/external_sd/Music").exists() && new File("mnt/sdcard/external_sd/Music").canRead()) {
            sdcardpath = "mnt/sdcard/external_sd/";
        }
        if (new File("mnt/extsdcard/Music").exists() && new File("mnt/extsdcard/Music").canRead()) {
            sdcardpath = "mnt/extsdcard/";
        }
        if (new File("mnt/external_sd/Music").exists() && new File("mnt/external_sd/Music").canRead()) {
            sdcardpath = "mnt/external_sd/";
        }
        if (new File("mnt/emmc/Music").exists() && new File("mnt/emmc/Music").canRead()) {
            sdcardpath = "mnt/emmc/";
        }
        if (new File("mnt/sdcard0/Music").exists() && new File("mnt/sdcard0/Music").canRead()) {
            sdcardpath = "mnt/sdcard0/";
        }
        if (new File("mnt/sdcard1/Music").exists() && new File("mnt/sdcard1/Music").canRead()) {
            sdcardpath = "mnt/sdcard1/";
        }
        if (new File("mnt/sdcard/Music").exists() && new File("mnt/sdcard/Music").canRead()) {
            sdcardpath = "mnt/sdcard/";
        }
        if (new File("storage/removable/sdcard1/Music").exists() && new File("/storage/removable/sdcard1/Music").canRead()) {
            sdcardpath = "/storage/removable/sdcard1/";
        }
        if (new File("/storage/external_SD/Music").exists() && new File("/storage/external_SD/Music").canRead()) {
            sdcardpath = "/storage/external_SD/";
        }
        if (new File("/storage/ext_sd/Music").exists() && new File("/storage/ext_sd/Music").canRead()) {
            sdcardpath = "/storage/ext_sd/";
        }
        if (new File("/storage/sdcard1/Music").exists() && new File("/storage/sdcard1/Music").canRead()) {
            sdcardpath = "/storage/sdcard1/";
        }
        if (new File("/storage/sdcard0/Music").exists() && new File("/storage/sdcard0/Music").canRead()) {
            sdcardpath = "/storage/sdcard0/";
        }
        if (new File("/storage/sdcard/Music").exists() && new File("/storage/sdcard/Music").canRead()) {
            sdcardpath = "/storage/sdcard/";
        }
        return sdcardpath;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_playlist);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        con = this;
        Intent intent = getIntent();
        file = intent.getStringExtra("path");
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.select_playlist_add);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Creating a playlist writes a new file named after the typed text plus .txt,
                // containing the header and the current song, then closes the activity.
                AlertDialog.Builder alb = new AlertDialog.Builder(con);
                alb.setTitle("Neue Playlist erstellen");
                alb.setMessage("Bitte gib den Namen der Playlist hier ein");
                final EditText ed = new EditText(con);
                alb.setView(ed);
                alb.setPositiveButton("Erstellen",  new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // A file with the same name is truncated and overwritten. Any failure,
                            // e.g. an unwritable directory, goes to the catch, so finish is not
                            // reached.
                            FileOutputStream f = new FileOutputStream(new File(SDPath()+"android/data/net.bradenex.musik/play/" + ed.getText().toString()+".txt"));
                            PrintWriter pw = new PrintWriter(f);
                            // Header line; the reader below skips the first line, so songs start
                            // on the second.
                            pw.println("0");
                            pw.println(file);
                            pw.flush();
                            pw.close();
                            f.close();
                            Toast.makeText(con,"Playlist erstellt",Toast.LENGTH_SHORT).show();
                            Toast.makeText(con,"Lied hinzugefügt",Toast.LENGTH_SHORT).show();
                            finish();
                        }
                        catch (Exception e){
                            Toast.makeText(getApplicationContext(), "Fehler\nBitte Speicherberechtigung überprüfen", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                alb.setNegativeButton("Abbruch",  new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                AlertDialog al = alb.create();
                al.show();
            }
        });
        final File playlistdir = new File(SDPath()+"android/data/net.bradenex.musik/play/");
        // Created on first use, as listFiles returns null for a missing directory. If it can't be
        // created, listFiles still returns null and the list stays empty.
        playlistdir.mkdirs();
        final File[] playlists = playlistdir.listFiles();
        final List<String> playlists_names = new ArrayList<String>();
        for (int a = 0; playlists != null && a<playlists.length;a++){
            // Display names drop the last four characters, the .txt extension. Names and the files
            // array share indices, so a tapped position indexes playlists directly.
            playlists_names.add(playlists[a].getName().substring(0,playlists[a].getName().length()-4));
        }
        ListView li = (ListView) findViewById(R.id.select_playlist_list);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,R.layout.play_list_item,R.id.song_title,playlists_names);
        li.setAdapter(adapter);
        final List<String> songidspaths = new ArrayList<String>();
        li.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Cleared first because the list object lives across taps and would otherwise keep
                // paths from an earlier tap.
                songidspaths.clear();
                try {

                    BufferedReader in = new BufferedReader(new FileReader(playlists[position].getAbsolutePath()));
                    String zeile = null;
                    int zeil = 0;
                    while ((zeile = in.readLine()) != null) {
                        // zeil only marks the first line, which is skipped as the header.
                        if (zeil == 0){
                            zeil++;
                            continue;
                        }
                        songidspaths.add(zeile);

                    }
                    in.close();
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), "Fehler oder keine Lieder gemerkt", Toast.LENGTH_SHORT).show();
                }
                boolean vorhanden = false;
                int i = 0;
                for (i = 0;i < songidspaths.size();i++){
                    // The comparison is exact string equality, so the song is appended only when
                    // no stored line equals its path character for character.
                    if (file.contentEquals(songidspaths.get(i))){
                        vorhanden = true;
                    }
                }
                if (vorhanden == false){
                    songidspaths.add(file);
                    Toast.makeText(getApplicationContext(),"Lied hinzugefügt",Toast.LENGTH_SHORT).show();
                }
                if (vorhanden == true)
                    Toast.makeText(getApplicationContext(),"Lied bereits vorhanden",Toast.LENGTH_SHORT).show();
                // The whole file is rewritten with a fresh header and every collected path, so
                // existing order is kept and a new song lands last. E.g. a file of "0", "a", "b"
                // with file "c" becomes "0", "a", "b", "c". When the song was already there, the
                // same content is written back.
                try {
                    FileOutputStream f = new FileOutputStream(new File(playlists[position].getAbsolutePath()));
                    PrintWriter pw = new PrintWriter(f);
                    pw.println("0");
                    for (i = 0;i<songidspaths.size();i++){
                        pw.println(songidspaths.get(i));
                    }
                    pw.flush();
                    pw.close();
                    f.close();
                    // The activity finishes only after a successful write; on failure the list
                    // stays open for another try.
                    finish();
                }
                catch (Exception e){
                    Toast.makeText(getApplicationContext(), "Fehler\nBitte Speicherberechtigung überprüfen", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

}

/*
 * Filters a song library passed in as intent extras against the query "q" and lets the user pick
 * one match, returning that song's library index to the caller. The parallel lists songs, artists,
 * alben and anzahl are read once. Matches are collected as display labels plus a matching list of
 * indices, and a tap sends the index back as the "song" extra with RESULT_OK.
 */
package net.bradenex.musik;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

public class Search extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        Intent intent = getIntent();
        String q = intent.getStringExtra("q");
        ArrayList<String> names = intent.getStringArrayListExtra("songs");
        ArrayList<String> artist = intent.getStringArrayListExtra("artists");
        ArrayList<String> Alben = intent.getStringArrayListExtra("alben");
        ArrayList<Integer> anzahl = intent.getIntegerArrayListExtra("anzahl");
        getSupportActionBar().setTitle(q);
        // relnames and reltracks grow in step, so a row position in the list maps straight to the
        // song's index in names.
        final List<String> relnames = new ArrayList<String>();
        final List<Integer> reltracks = new ArrayList<Integer>();
        // Lowercased only after the title is set, so the toolbar shows the query as typed; each
        // comparison below lowercases both sides for case-insensitive matching.
        q=q.toLowerCase();
        int i = 0;
        for (i = 0; i<names.size();i++){
            if (names.get(i).toLowerCase().contains(q))
            {
                relnames.add(names.get(i));
                reltracks.add(i);
            }
            else if (artist.get(i).toLowerCase().contains(q)){
                relnames.add("[" + artist.get(i)+"] " + names.get(i));
                reltracks.add(i);
            }
        }
        // Songs are taken to be stored album by album in Alben's order, with anzahl giving each
        // album's track count. songindex is the first song of the current album; e.g. anzahl [3,
        // 2] with only the second album matching adds songs 3 and 4.
        int songindex = 0;
        for (i = 0;i<Alben.size();i++){
            if (Alben.get(i).toLowerCase().contains(q))
            {
                Log.v("Albumsucher","Album gefunden" + Alben.get(i) + " Anzahl Songs: " + anzahl.get(i));
                for (int a = songindex;a<anzahl.get(i)+songindex;a++){
                    Log.v("Albumsucher","Bearbeite Song: " + names.get(a));
                    // A song already added above by title or artist appears again here with the
                    // album prefix.
                    relnames.add("[" + Alben.get(i) +"] " + names.get(a));
                    reltracks.add(a);
                }
            }
            // Advanced for every album, matched or not, so the offset stays aligned with names.
            songindex += anzahl.get(i);
            Log.v("albensucher","Songnummer: " + songindex);

        }
        ListView out = (ListView) findViewById(R.id.search_output);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,R.layout.list_item,R.id.song_title,relnames);
        out.setAdapter(adapter);
        out.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent data = new Intent();
                // The index is sent as a string, not an int extra.
                data.putExtra("song",String.valueOf(reltracks.get(position)));
                setResult(RESULT_OK,data);
                finish();
            }
        });
    }
}

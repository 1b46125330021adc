/*
 * Plays a list of songs one after another, starting at a given index, while showing the current
 * song name and its album cover. The intent supplies parallel per-song lists of paths and names,
 * and per-album lists of names, song counts and cover file paths. Songs are expected grouped by
 * album in the same order, so a running sum of counts maps a song index to its album. onCreate
 * decodes all covers once and then calls play_media, whose completion listener advances currentpos
 * and calls play_media again.
 */
package net.bradenex.musik;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Party extends Activity {
    List<String> paths;
    List<String> names;int currentpos;
    List<String> albnames;
    List<Integer> alb_anzahl;
    List<Bitmap> covers;
    List<String> coverurl;
    TextView song;
    ImageView cover;
    MediaPlayer media;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_party);
        song = (TextView)findViewById(R.id.song_title);
        cover = (ImageView)findViewById(R.id.party_img);

        Intent i = getIntent();
        paths = i.getStringArrayListExtra("paths");
        names =i.getStringArrayListExtra("names");
        // The start index arrives as a string extra, and Integer.valueOf throws
        // NumberFormatException when it is not a plain integer.
        currentpos = Integer.valueOf(i.getStringExtra("s"));
        albnames = i.getStringArrayListExtra("alb_names");
        alb_anzahl = i.getIntegerArrayListExtra("alb_anzahl");
        coverurl = i.getStringArrayListExtra("cover_url");
        covers = new ArrayList<Bitmap>();

        // Builds exactly one bitmap per entry of coverurl, using the bundled image for "default"
        // or a missing or undecodable file. This keeps covers.get(i) aligned with album i.
        for(int in = 0; in < coverurl.size(); in++){
            if(!coverurl.get(in).contentEquals("default")) {
                File f = new File(coverurl.get(in));
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                Bitmap bitmap = null;
                try {
                    FileInputStream stream = new FileInputStream(f);
                    bitmap = BitmapFactory.decodeStream(stream, null, options);
                    stream.close();
                } catch (IOException e) {
                    // A missing file raises FileNotFoundException, a subclass of IOException, so
                    // it lands here and bitmap stays null.
                    e.printStackTrace();
                }
                if (bitmap == null)
                    bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.poppy_3137588_640);
                covers.add(bitmap);
            }
            else {
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(),R.drawable.poppy_3137588_640);
                covers.add(bitmap);
            }
        }
        play_media();
    }

    public void play_media()
    {
        // Stops and releases the previous song before a new player replaces the reference.
        if(media != null) {
            media.stop();
            media.release();
        }
        media = MediaPlayer.create(Party.this, Uri.parse(paths.get(currentpos)));
        media.start();
        String s = null; Bitmap bitcover = null;
        boolean erkannt = false;int in = 0;
        // find the album containing the current song by summing the per-album song counts
        for(int i = 0; i < albnames.size(); i++)
        {
            in += alb_anzahl.get(i);
            // Example with counts 3 and 2: currentpos 2 reaches sum 3 at album 0, so album 0 is
            // chosen, while currentpos 3 or 4 only passes at album 1, where the sum is 5. erkannt
            // keeps the first match, because every later album also passes. If the counts sum to
            // no more than currentpos, bitcover stays null.
            if(in > currentpos)
            {
                if(!erkannt)
                {
                    bitcover = covers.get(i);
                    s = albnames.get(i);
                    erkannt= true;
                }
            }
        }
        // Scales to width 512 and keeps the aspect ratio: a 1000 by 800 cover gives 800 times
        // 0.512, which is 409.6, cast down to 409.
        int nh = (int) ( bitcover.getHeight() * (512.0 / bitcover.getWidth()) );
        Bitmap scaled = Bitmap.createScaledBitmap(bitcover, 512, nh, true);
        cover.setImageBitmap(scaled);
        song.setText(names.get(currentpos));
        // When a song ends, play the next index until the list ends. This calls play_media again.
        media.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                currentpos ++;
                // After the last song currentpos equals paths.size(), so no new player is started.
                if (currentpos < paths.size())
                    play_media();
            }
        });
    }

    @Override
    public void onBackPressed() {
        media.stop();
        super.onBackPressed();
    }
}

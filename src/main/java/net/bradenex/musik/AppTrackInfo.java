/*
 * Shows the stored tags of one audio file. The cover bitmap from the intent fills the collapsing
 * toolbar, and a MediaMetadataRetriever opened on the uri extra supplies title, artist, album,
 * track number, genre, year and location. Each tag that is present is appended under a German
 * label, and the resulting text goes into a single text view, with a fixed message when nothing
 * was collected. The floating action button only shows a placeholder snackbar.
 */
package net.bradenex.musik;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

public class AppTrackInfo extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_track_info);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        String uri;
        String info = "";
        uri = getIntent().getStringExtra("uri");
        Bitmap bitmap = getIntent().getParcelableExtra("cover");
        BitmapDrawable d = new BitmapDrawable(getResources(),bitmap);
        CollapsingToolbarLayout col=(CollapsingToolbarLayout)findViewById(R.id.trackinfo_col);
        col.setBackgroundDrawable(d);
        // Cleared when creating the retriever or setting its data source throws, for example for a
        // path it cannot open, so no extraction is attempted on a retriever without a source.
        Boolean suc=true;
        MediaMetadataRetriever mmr = null;
        try
        {
            mmr = new MediaMetadataRetriever();
            mmr.setDataSource(uri);
        }
        catch(Exception e)
        {
            suc=false;
        }

        if(suc)
        {
            //Get Title
            if (mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE) != null)
            {
                // Each key is read twice, once for the null test and once for the text, and each
                // entry ends in two newlines. A file with title A and artist B yields Titel: A, a
                // blank line, Interpret: B and a blank line.
                info += "Titel: " + mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE) + "\n\n";
            }
            //Get Artist
            if (mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) != null)
            {
                info += "Interpret: " + mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) + "\n\n";
            }
            //Get Album info
            if (mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM) != null)
            {
                info += "Album: " + mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM) + "\n\n";
            }
            //Get track num
            if (mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_CD_TRACK_NUMBER) != null)
            {
                info += "Titelnummer: " + mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_CD_TRACK_NUMBER) + "\n\n";
            }
            //Get Genre
            if (mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE) != null)
            {
                info += "Genre: " + mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE) + "\n\n";
            }
            //Get Year
            if (mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR) != null)
            {
                info += "Jahr: " + mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR) + "\n\n";
            }
            //Get Location
            if (mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_LOCATION) != null)
            {
                info += "Ort: " + mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_LOCATION) + "\n\n";
            }
            // release is wrapped so that an error while freeing the retriever cannot stop the text
            // from being shown.
            try
            {
                mmr.release();
            }
            catch(Exception e)
            {
            }
        }
        // info is still empty when the data source failed or when every key returned null.
        if(info.equals(""))
        {
            info="Keine Daten verfügbar";
        }
        TextView track_info=(TextView)findViewById(R.id.track_info);
        track_info.setText(info);

        FloatingActionButton fab1 = (FloatingActionButton) findViewById(R.id.fab);
        fab1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Snackbar.make(view, "Replace with your own action", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
            }
        });
    }
}

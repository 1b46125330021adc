/*
 * Shows one album. onCreate takes the artist, album and cover from the launching intent, puts the
 * cover behind the collapsing toolbar, the album name in the title and the artist in a text view,
 * then starts a background download. The nested task shows a progress dialog and reads a JSON
 * response from an image search API on a worker thread. Back on the UI thread it logs the tags,
 * preview URL and user of the first hit and tries to open and decode that preview. The static
 * context field is how the static task reaches the activity for its dialog.
 */
package net.bradenex.musik;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.widget.ListView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Album extends AppCompatActivity {
    public static String album_id;
    public String artist_id,album_name;
    public String artist_name;
    public Bitmap cover;
    public static TextView artist;
    public CollapsingToolbarLayout col;
    public static ListView songtitel;
    public static Context con;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Must be set before the task on the last line of onCreate is built, because the task's
        // ProgressDialog field is created from this context when the task object is constructed.
        con=this;
        songtitel=(ListView)findViewById(R.id.songtitle_list);
        artist=(TextView)findViewById(R.id.artist_txt);
        col=(CollapsingToolbarLayout)findViewById(R.id.toolbar_layout);
        artist_name=getIntent().getStringExtra("artist_name");
        artist_id=getIntent().getStringExtra("artist_id");
        album_id=getIntent().getStringExtra("album_id");
        album_name=getIntent().getStringExtra("album_name");
        cover=getIntent().getParcelableExtra("cover");
        Drawable d=new BitmapDrawable(getResources(),cover);
        col.setBackgroundDrawable(d);
        getSupportActionBar().setTitle(album_name);
        artist.setText("Von:"+artist_name);
        new LongOperation().execute();



    }
    private static class LongOperation extends AsyncTask<String, Void, Void> {



        private String Content;
        private String Error = null;
        private URLConnection conn = null;
        private ProgressDialog Dialog = new ProgressDialog(con);




        protected void onPreExecute() {
            Dialog.setMessage("Hole Informationen..");
            Dialog.show();
        }

        /**
         * The varargs are not read. The request URL takes its base from the system property
         * pixabay.api, falling back to the public endpoint, and the whole body is gathered into
         * Content. Any failure leaves its message in Error, which onPostExecute checks.
         */
        protected Void doInBackground(String... urls) {

            BufferedReader reader = null;


            try {
                InputStream in = new URL(System.getProperty("pixabay.api", "https://pixabay.com/api") + "?key=YOUR_PIXABAY_API_KEY&" +
                        "id=").openStream();
                reader = new BufferedReader(new InputStreamReader(in));
                Content = "";
                String line;
                while((line=reader.readLine())!=null)
                {
                    // Each line is prefixed with a newline, so Content begins with one, and the
                    // JSON parser skips that leading whitespace.
                    Content+="\n"+line;
                }
            } catch (Exception e) {
                this.Error = e.getMessage();
            }
            finally {
                try{
                    // reader is still null when opening the URL failed, and the exception that
                    // close then throws is swallowed by the empty catch.
                    reader.close();
                }
                catch(Exception e)
                {

                }
            }

            return null;
        }
        protected void onPostExecute(Void unused) {
            // Parsing and the dismiss call below run only when the download set no Error.
            if(Error==null)
            {
                // Every occurrence of the four characters null is removed from the raw text before
                // it is parsed.
                Content=Content.replace("null","");
                try {
                    JSONObject jsonChildNode = new JSONObject(Content);
                    JSONArray nodeArray = jsonChildNode.getJSONArray("hits");
                    // An empty hits array makes this throw a JSONException. The outer catch
                    // absorbs it, and the dismiss after it still runs.
                    JSONObject e = nodeArray.getJSONObject(0);
                    String imgtags=e.optString("tags");
                    String imgurl=e.optString("previewURL");
                    String user=e.optString("user");
                    Log.v("Verarbeite Daten:","Verarbeite: "+imgtags+"|Url: "+imgurl+"|Von: "+user);
                    try{
                        InputStream in = new URL(imgurl).openStream();
                        // The outcome here only decides which log message is written, and any
                        // exception opening or decoding the preview goes to the fallback message.
                        BitmapFactory.decodeStream(in);
                        Log.v("Verarbeite Daten:","Bild an Liste genommen");
                    }
                    catch(Exception c)
                    {
                        Log.v("Verarbeite Daten:","Bild konnte nicht geladen werden...Nehme Standard");
                    }


                }
                catch(JSONException f)
                {

                }
                Dialog.dismiss();
            }
        }
    }



}

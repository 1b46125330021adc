package net.bradenex.musik;

import android.appwidget.AppWidgetProvider;

/**
 * Home-screen widget showing the title of the song Playlist plays. Its layout is R.layout.widget;
 * Playlist.play_media updates the text appwidget_text.
 */
public class Widget extends AppWidgetProvider {
}

/*
 * Loads one image for a TextView's Html text and swaps it into that text's placeholder drawable.
 * The bitmap is fetched synchronously through the shared ImageLoader on the background thread,
 * then placed in the LevelListDrawable on the UI thread.
 */
package com.norvetro.geekhabr.classes;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.LevelListDrawable;
import android.os.AsyncTask;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

public class LoadImage extends AsyncTask<Object, Void, Bitmap> {

    /*
        Loads an image of Html text into level 1 of its LevelListDrawable and redraws the text
     */

    private TextView textView;
    private LevelListDrawable drawable;

    public LoadImage(TextView textView) {
        this.textView = textView;
    }

    @Override
    protected Bitmap doInBackground(Object... params) {
        String source = (String) params[0];
        // execute must be given the source URL first and the LevelListDrawable second; the
        // drawable is kept in a field because onPostExecute, which always runs after this method,
        // needs it.
        drawable = (LevelListDrawable) params[1];
        return ImageLoader.getInstance().loadImageSync(source);
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        // When no bitmap comes back, the drawable stays at its current level and the text is not
        // touched.
        if (bitmap != null) {
            BitmapDrawable d = new BitmapDrawable(textView.getResources(), bitmap);
            drawable.addLevel(1, 1, d);
            drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
            drawable.setLevel(1);
            CharSequence text = textView.getText();
            // Setting the TextView's own text again makes it lay the text out again, so the
            // drawable's new bounds take effect.
            textView.setText(text);
        }
    }
}

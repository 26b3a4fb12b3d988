/*
 * Downloads an image from the URL given to execute and shows it in the ImageView passed at
 * construction, optionally passing it through Utils.getRoundedCornerBitmap first.
 */
package com.jalririo.taipingshan.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

public class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
    ImageView bmImage;
    boolean roundCorner;


    public DownloadImageTask(ImageView bmImage) {
        this.bmImage = bmImage;
        this.roundCorner = false;
    }
    public DownloadImageTask(ImageView bmImage, boolean round) {
        this.bmImage = bmImage;
        this.roundCorner = round;
    }
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Bitmap doInBackground(String... param) {
        // 由網址載入圖片
        String url = param[0];

        Bitmap bitmap = null;
        try {
            // Only the first execute argument is read. Any failure is logged and leaves the result
            // null.
            InputStream in = new URL(url).openStream();
            bitmap = BitmapFactory.decodeStream(in);
            in.close();
        } catch (Exception e) {
            Log.e("Error", e.getMessage());
            e.printStackTrace();
        }
        return bitmap;
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        // A null bitmap, from a failed download or undecodable data, leaves the ImageView
        // unchanged. Otherwise the view gets the bitmap, rounded with radius 5.0f when roundCorner
        // is set.
        if (result != null) {

            // 需要時加上圓角後設定到ImageView

            if(this.roundCorner)
                result = Utils.getRoundedCornerBitmap(result,5.0f);
            bmImage.setImageBitmap(result);
        }
    }
}

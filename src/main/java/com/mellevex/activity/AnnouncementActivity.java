/*
 * Shows an announcement image in a window sized relative to the screen. onCreate sizes the window,
 * then a background thread downloads the image from Const.netWorkParam.announcementUrl and hands
 * the decoded bitmap to the UI thread. The top bar's return button closes the activity through
 * onTopClicked.
 */
package com.mellevex.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellevex.east2westsdk.Const;
import com.mellevex.minimetro.aligames.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class AnnouncementActivity extends Activity {
    protected Activity mActivity;
    protected ProgressDialog mProgressDialog;
    protected TextView mTopName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_announcement);

        mTopName = findViewById(R.id.top_bar_name);
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Sets the window attributes to 70% of the screen height and 90% of its width; the int
        // cast truncates the float products. For example, a 1080 x 1920 display gives width 972
        // and height 1344.
        layoutParams.height = (int) (dm.heightPixels * 0.7f);
        layoutParams.width = (int) (dm.widthPixels * 0.9f);
        getWindow().setGravity(Gravity.CENTER);

        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage("loading......");
        mProgressDialog.setCancelable(false);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        mActivity = this;

        // The download runs off the main thread because Android forbids network access there. The
        // bitmap comes back through runOnUiThread because views may be touched only on the UI
        // thread.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = getImageBitmap(Const.netWorkParam.announcementUrl);

                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ImageView imageView = findViewById(R.id.ann_img);
                        // bitmap is null when the download or decoding failed, which leaves the
                        // ImageView without an image.
                        imageView.setImageBitmap(bitmap);
                    }
                });
            }
        });

        thread.start();
    }

    public Bitmap getImageBitmap(String url) {
        URL imgUrl;
        Bitmap bitmap = null;
        try {
            imgUrl = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) imgUrl
                    .openConnection();
            conn.setDoInput(true);
            conn.connect();
            InputStream is = conn.getInputStream(); // get the netfiles
            // decodeStream returns null when the data is not a decodable image. Only the two
            // caught exception types are handled, and both also make the method return null.
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    public void onTopClicked(View view) {
        switch (view.getId()) {
            // Any other view id falls through to default and is ignored.
            case R.id.top_bar_return:
                this.finish();
                break;
            default:
                break;
        }
    }

}

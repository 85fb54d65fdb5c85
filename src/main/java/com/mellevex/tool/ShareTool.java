/*
 * Opens the system share chooser for a file, and supplies fixed paths for photo.png and movie.gif
 * in the app's private files directory.
 */
package com.mellevex.tool;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import com.mellevex.unitygame.MainActivity;

import java.io.File;

public class ShareTool {
    public void shareFile(String filepath, String mimetype, String title) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        Context context = MainActivity.getContext();
        // The file is exposed through the FileProvider whose authority is the package name plus
        // .fileprovider; the path must lie where that provider is set up to share, or
        // getUriForFile throws IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(filepath));
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.setType(mimetype);
        // Lets the receiving app read this content URI only.
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        Activity activity = MainActivity.getContext();
        PackageManager pm = activity.getPackageManager();
        // When no app handles the type, nothing is shown and the caller gets no signal.
        if (intent.resolveActivity(pm) != null) {
            activity.startActivity(Intent.createChooser(intent, title));
        }
    }
    public String getPhotoPath() {
        return getAttachmentPath("photo.png");
    }
    public String getMoviePath() {
        return getAttachmentPath("movie.gif");
    }
    private String getAttachmentPath(String filename) {
        Activity activity = MainActivity.getContext();
        // Resolves to a file in the app's private files directory; the file need not exist yet.
        File file = activity.getFileStreamPath(filename);
        return file.getAbsolutePath();
    }
}

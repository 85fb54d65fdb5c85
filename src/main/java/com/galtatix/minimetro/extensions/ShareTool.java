/*
 * Shares an app-private file with other apps through a chooser, and supplies fixed internal paths
 * for the photo and movie attachments.
 */
package com.galtatix.minimetro.extensions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import java.io.File;

public class ShareTool
{
    public void shareFile(String filepath, String mimetype, String title)
    {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        Context context = Plugin.instance().context();

        // The authority must match a FileProvider declared as packageName + .fileprovider, and
        // filepath must lie under a path that provider exposes; otherwise getUriForFile throws
        // IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider",
                new File(filepath));
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);

        shareIntent.setType(mimetype);
        // Grants the receiving app temporary read access to the content URI; setFlags replaces any
        // flags set earlier.
        shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        Activity activity = Plugin.instance().activity();
        PackageManager packageManager = activity.getPackageManager();

        // When no installed app can handle the intent, the method returns without showing
        // anything.
        if (shareIntent.resolveActivity(packageManager) != null) {
            activity.startActivity(Intent.createChooser(shareIntent, title));
        }
    }

    public String getPhotoPath()
    {
        return getAttachmentPath("photo.png");
    }

    public String getMoviePath()
    {
        return getAttachmentPath("movie.gif");
    }

    private String getAttachmentPath(String filename)
    {
        Context context = Plugin.instance().context();
        // getFileStreamPath resolves into the app's private files directory, so each name always
        // maps to the same absolute path.
        return context.getFileStreamPath(filename).getAbsolutePath();
    }
}

package com.jalronex.photosdownloader.service;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;

/**
 * Downloads each "url##albumName" entry of the "photurlCollection" extra to
 * Pictures/albumName/ on external storage, under the file name of its URL.
 */
public class PhotoDownloadService extends IntentService {
    private String TAG = "PhotoDownloadService";

    public PhotoDownloadService() {
        super("PhotoDownloadService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        ArrayList<String> photoUrls = intent.getStringArrayListExtra("photurlCollection");
        for (String entry : photoUrls) {
            int split = entry.indexOf("##");
            String url = entry.substring(0, split);
            File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                    entry.substring(split + 2));
            folder.mkdirs();
            // A failed photo is logged and skipped, so the rest are still downloaded.
            try (InputStream in = new URL(url).openStream();
                 OutputStream out = new FileOutputStream(new File(folder, Uri.parse(url).getLastPathSegment()))) {
                byte[] buffer = new byte[8192];
                for (int read; (read = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, read);
                }
            } catch (Exception ex) {
                Log.e(TAG, "Download failed: " + entry, ex);
            }
        }
    }
}

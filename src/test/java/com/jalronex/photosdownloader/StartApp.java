package com.jalronex.photosdownloader;

import android.widget.ListView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app in Robolectric on the photo folder named by -Dphotos (one subfolder an album),
 * signs in, grants storage and prints the album list's rows. Run by the README's start command,
 * not by the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        AppDriver.serve(new File(System.getProperty("photos")));
        MainActivity activity = AppDriver.signIn();
        ListView list = activity.findViewById(R.id.listAlbums);
        for (int i = 0; i < list.getChildCount(); i++) {
            System.out.println(AppDriver.row(activity, i));
        }
    }
}

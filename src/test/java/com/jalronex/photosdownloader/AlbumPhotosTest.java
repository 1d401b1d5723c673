/*
 * Robolectric tests of the path from the album list to a full-screen photo. The first test serves
 * a four-photo album, taps its row and then a grid cell, and checks the extras each screen passes
 * on. The second test drives FullImage directly with synthetic swipes and then presses back.
 */
package com.jalronex.photosdownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.GridView;
import android.widget.ListView;

import graphserver.GraphServer;

import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AlbumPhotosTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void albumRowOpensGridAndPhotoOpensFullImage() throws Exception {
        // Serves one album, Trip, with four photos. The asserts below expect album id 1 and photo
        // paths under 1_3 and 1_4.
        AppDriver.album(folder.getRoot(), "Trip", 4);
        GraphServer server = AppDriver.serve(folder.getRoot());
        MainActivity activity = AppDriver.signIn();
        ListView list = activity.findViewById(R.id.listAlbums);
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent albumIntent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MyAlbumPhotos.class.getName(), albumIntent.getComponent().getClassName());
        assertEquals("1", albumIntent.getStringExtra("albumId"));
        assertEquals("Trip", albumIntent.getStringExtra("albumName"));
        assertEquals(4, albumIntent.getIntExtra("count", 0));

        // Builds the grid activity from the exact intent MainActivity sent, so the load runs with
        // the real id and count.
        MyAlbumPhotos photos = Robolectric.buildActivity(MyAlbumPhotos.class, albumIntent).setup().get();
        GridView grid = photos.findViewById(R.id.gridPhotos);
        // Waits for the asynchronous Graph load; four cells means all four photos were parsed.
        AppDriver.waitFor(() -> grid.getChildCount() == 4);
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        Intent photoIntent = shadowOf(photos).getNextStartedActivity();
        assertEquals(FullImage.class.getName(), photoIntent.getComponent().getClassName());
        assertEquals(2, photoIntent.getIntExtra("position", 0));
        // The tapped third cell (position 2) carries photo 003's source URL, with the space in its
        // file name escaped as %20.
        assertEquals(server.getAddress() + "/1_3/source/photo%20003.jpg", photoIntent.getStringExtra("tag"));
        assertEquals("Trip", photoIntent.getStringExtra("albumName"));
        // All four photos travel with the intent, not only the tapped one.
        ArrayList<ParcelablePhotoData> photoData = photoIntent.getParcelableArrayListExtra("photodata");
        assertEquals(4, photoData.size());
        assertEquals(server.getAddress() + "/1_4/source/photo%20004.jpg", photoData.get(3).getPhotoData().getSource());
        server.stop();
    }

    @Test
    public void swipesStepFromOpenedPhotoAndBackFinishes() throws Exception {
        ArrayList<ParcelablePhotoData> photoData = new ArrayList<ParcelablePhotoData>();
        for (int i = 0; i < 4; i++) {
            photoData.add(new ParcelablePhotoData(new PhotoData("picture" + i, "source" + i)));
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FullImage.class)
                .putParcelableArrayListExtra("photodata", photoData).putExtra("position", 2).putExtra("tag", "source2");
        FullImage fullImage = Robolectric.buildActivity(FullImage.class, intent).setup().get();
        // A drag in direction -1 moves left, which steps forward to source3.
        swipe(fullImage, -1);
        assertEquals("source3", fullImage.tag);
        swipe(fullImage, 1);
        assertEquals("source2", fullImage.tag);
        // The second left swipe starts from the last photo (index 3), so there is nothing further:
        // a toast is shown and the tag stays source3.
        swipe(fullImage, -1);
        swipe(fullImage, -1);
        assertEquals("No More Photos", ShadowToast.getTextOfLatestToast());
        assertEquals("source3", fullImage.tag);

        fullImage.findViewById(R.id.photoBackFull).performClick();
        assertTrue(fullImage.isFinishing());
    }

    /** A quick horizontal drag: left for direction -1, right for 1. */
    private static void swipe(Activity activity, int direction) {
        // All events share one down time. Moves of 60 px every 10 ms reach 300 px within 60 ms,
        // well beyond SimpleGestureFilter's 100 px distance and 100 px per second speed
        // thresholds.
        long down = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 400, 300, 0));
        for (int i = 1; i <= 5; i++) {
            activity.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE, 400 + direction * i * 60, 300, 0));
        }
        // Y stays at 300, so the vertical distance is 0 and the drag counts as horizontal.
        activity.dispatchTouchEvent(MotionEvent.obtain(down, down + 60, MotionEvent.ACTION_UP, 400 + direction * 300, 300, 0));
    }
}

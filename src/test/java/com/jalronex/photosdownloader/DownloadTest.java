/*
 * Robolectric tests of selecting albums and downloading them. Before each test, three albums are
 * served from a temporary folder: Big and More with 250 photos each, and Small with 3. The tests
 * sign in, change the selection, and check the URL list handed to PhotoDownloadService. Two tests
 * then run the service and compare each saved file byte for byte with the served file.
 */
package com.jalronex.photosdownloader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Parcel;
import android.widget.CheckBox;
import android.widget.ListView;

import com.jalronex.photosdownloader.service.PhotoDownloadService;

import graphserver.GraphServer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private GraphServer server;

    @Before
    public void serveAlbums() throws Exception {
        // With every album selected this gives 250 + 250 + 3 = 503 photo URLs.
        AppDriver.album(folder.getRoot(), "Big", 250);
        AppDriver.album(folder.getRoot(), "More", 250);
        AppDriver.album(folder.getRoot(), "Small", 3);
        server = AppDriver.serve(folder.getRoot());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void selectionTogglesAndEmptySelectionDownloadsNothing() throws Exception {
        MainActivity activity = AppDriver.signIn();
        // With nothing selected, the download button only shows a toast and starts no service.
        activity.findViewById(R.id.imgDownloadAlbums).performClick();
        assertEquals("Please select at least one album", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedService());

        ListView list = activity.findViewById(R.id.listAlbums);
        AlbumListAdapter adapter = (AlbumListAdapter) list.getAdapter();
        // Row 1 holds More. Clicking the same box twice adds it to the selection and then removes
        // it.
        CheckBox second = list.getChildAt(1).findViewById(R.id.chkAlbum);
        second.performClick();
        assertTrue(second.isChecked());
        assertEquals("More", adapter.getSelectedData().get(0).getName());
        assertEquals(1, adapter.getSelectedData().size());
        second.performClick();
        assertEquals(0, adapter.getSelectedData().size());

        // The select-all box selects all three rows, and a second click clears them.
        activity.findViewById(R.id.chAlbumSelect).performClick();
        assertEquals(3, adapter.getSelectedData().size());
        activity.findViewById(R.id.chAlbumSelect).performClick();
        assertEquals(0, adapter.getSelectedData().size());
    }

    @Test
    public void selectedAlbumsDownloadEveryPhotoOnce() throws Exception {
        MainActivity activity = AppDriver.signIn();
        activity.findViewById(R.id.chAlbumSelect).performClick();
        activity.findViewById(R.id.imgDownloadAlbums).performClick();
        // The URL list is read after the intent is taken, so the test keeps polling until it holds
        // 503 entries.
        AppDriver.waitFor(() -> shadowOf(activity).peekNextStartedService() != null);
        Intent intent = shadowOf(activity).getNextStartedService();
        ArrayList<String> photoUrls = intent.getStringArrayListExtra("photurlCollection");
        AppDriver.waitFor(() -> photoUrls.size() >= 503);
        // A single service start is expected for all three albums.
        assertNull(shadowOf(activity).getNextStartedService());
        // The set size catches duplicates: 503 distinct entries out of 503 in total means each
        // photo appears exactly once.
        assertEquals(503, new HashSet<String>(photoUrls).size());
        assertEquals(503, photoUrls.size());
        // The selection is cleared once the download has started.
        assertEquals(0, ((AlbumListAdapter) ((ListView) activity.findViewById(R.id.listAlbums)).getAdapter()).getSelectedData().size());

        // Each photo lands in its own album's folder with that album's bytes.
        runService(intent);
        for (String album : new String[]{"Big", "More", "Small"}) {
            // The expected count is the number of files served for that album.
            assertDownloaded(album, new File(folder.getRoot(), album).list().length);
        }
    }

    @Test
    public void albumEmptiedAfterListingStillStartsTheDownload() throws Exception {
        MainActivity activity = AppDriver.signIn();
        for (File photo : new File(folder.getRoot(), "Small").listFiles()) {
            photo.delete();
        }
        ListView list = activity.findViewById(R.id.listAlbums);
        list.getChildAt(0).findViewById(R.id.chkAlbum).performClick();
        list.getChildAt(2).findViewById(R.id.chkAlbum).performClick();
        activity.findViewById(R.id.imgDownloadAlbums).performClick();
        AppDriver.waitFor(() -> shadowOf(activity).peekNextStartedService() != null);
        assertEquals(250, shadowOf(activity).getNextStartedService().getStringArrayListExtra("photurlCollection").size());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void fullImageDownloadsShownPhoto() throws Exception {
        ArrayList<ParcelablePhotoData> photoData = new ArrayList<ParcelablePhotoData>();
        // Photo 2 of Small, the third album served, is addressed as 3_2, with %20 for the space in
        // its name.
        String source = server.getAddress() + "/3_2/source/photo%20002.jpg";
        photoData.add(new ParcelablePhotoData(new PhotoData(source, source)));
        Intent intent = new Intent(Intent.ACTION_VIEW).putParcelableArrayListExtra("photodata", photoData)
                .putExtra("tag", source).putExtra("albumName", "Small");
        // The subclass passes the service intent through a Parcel at startService, so the extras
        // reach the service only in their parcelled form.
        FullImage fullImage = Robolectric.buildActivity(ParcelingFullImage.class, intent).setup().get();
        fullImage.findViewById(R.id.imgDownloadFullImage).performClick();
        Intent serviceIntent = shadowOf(fullImage).getNextStartedService();
        // Only the photo on screen is queued.
        assertEquals(1, serviceIntent.getStringArrayListExtra("photurlCollection").size());
        runService(serviceIntent);
        assertDownloaded("Small", 1);
    }

    /** Runs the service as Android would on a started intent, and waits until it has stopped itself. */
    private static void runService(Intent intent) throws Exception {
        // startCommand(0, 1) passes no flags and start id 1. The IntentService handles the intent
        // on its worker thread and stops itself when finished.
        PhotoDownloadService service = Robolectric.buildService(PhotoDownloadService.class, intent).create().startCommand(0, 1).get();
        AppDriver.waitFor(() -> shadowOf(service).isStoppedBySelf());
    }

    /** The album's folder under Pictures holds its first photos with the bytes that were served. */
    private void assertDownloaded(String album, int photos) throws Exception {
        // Saved files are expected under Pictures/<album>, the folder the service writes to.
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), album);
        // The saved count must equal photos, and each saved file must match the served file of the
        // same name byte for byte, with the file name as the assert message.
        assertEquals(photos, saved.list().length);
        for (String name : saved.list()) {
            assertArrayEquals(name, Files.readAllBytes(new File(new File(folder.getRoot(), album), name).toPath()),
                    Files.readAllBytes(new File(saved, name).toPath()));
        }
    }

    /** FullImage whose started service intent is parcelled at the call, as Android does. */
    public static class ParcelingFullImage extends FullImage {
        @Override
        public ComponentName startService(Intent service) {
            // Writes the intent into a Parcel and reads a new copy back from position 0, so the
            // service receives only what survived parcelling.
            Parcel parcel = Parcel.obtain();
            service.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            return super.startService(Intent.CREATOR.createFromParcel(parcel));
        }
    }
}

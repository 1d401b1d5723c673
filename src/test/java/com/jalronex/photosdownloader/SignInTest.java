/*
 * Robolectric tests of signing in, the storage permission, logging out and the key hash. Before
 * each test, three albums are served from a temporary folder: Holidays with 3 photos, Family with
 * 2, and Empty with none. The tests drive MainActivity through AppDriver.
 */
package com.jalronex.photosdownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.pm.Signature;
import android.view.View;
import android.widget.ListView;

import com.facebook.AccessToken;

import graphserver.GraphServer;

import java.security.MessageDigest;
import java.util.Base64;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private GraphServer server;

    @Before
    public void serveAlbums() throws Exception {
        AppDriver.album(folder.getRoot(), "Holidays", 3);
        AppDriver.album(folder.getRoot(), "Family", 2);
        // Empty has no photos, and the assertions below expect the list to show only the other two
        // albums.
        AppDriver.album(folder.getRoot(), "Empty", 0);
        server = AppDriver.serve(folder.getRoot());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void signInListsAlbumsAndStoredTokenSkipsLogin() throws Exception {
        MainActivity activity = AppDriver.signIn();
        // Two rows are shown, Family before Holidays, each with its photo count.
        assertEquals(2, ((ListView) activity.findViewById(R.id.listAlbums)).getChildCount());
        assertEquals("Family 2", AppDriver.row(activity, 0));
        assertEquals("Holidays 3", AppDriver.row(activity, 1));

        // A second launch finds the stored token, so the login button is hidden and the albums
        // load without signing in again.
        MainActivity again = AppDriver.launch();
        assertEquals(View.GONE, again.findViewById(R.id.login_button).getVisibility());
        ListView list = again.findViewById(R.id.listAlbums);
        AppDriver.waitFor(() -> list.getChildCount() == 2);
    }

    @Test
    public void cancelledSignInAndRefusedStorageShowProblems() throws Exception {
        MainActivity activity = AppDriver.launch();
        // A cancelled sign-in shows a toast and makes the problem text visible.
        AppDriver.answerSignIn(activity, Activity.RESULT_CANCELED);
        assertEquals("Error in login. Try login again.", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.txtProblem).getVisibility());

        // The sign-in now succeeds, but storage has not been granted, so a permission request with
        // code 1 is made. Granting it then loads the two albums.
        AppDriver.answerSignIn(activity, Activity.RESULT_OK);
        assertEquals("Please grant storage access permission to use the app.", ShadowToast.getTextOfLatestToast());
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
        AppDriver.grantStorage(activity);
        ListView list = activity.findViewById(R.id.listAlbums);
        AppDriver.waitFor(() -> list.getChildCount() == 2);
    }

    @Test
    public void unreachableServerShowsProblem() throws Exception {
        // Stopping the server before launch makes the album request fail. The test waits for the
        // spinner to hide and then expects the problem text.
        server.stop();
        MainActivity activity = AppDriver.launch();
        AppDriver.answerSignIn(activity, Activity.RESULT_OK);
        AppDriver.grantStorage(activity);
        View progress = activity.findViewById(R.id.progressbar);
        AppDriver.waitFor(() -> progress.getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.txtProblem).getVisibility());
    }

    @Test
    public void logOutShowsLoginAndBackFinishes() throws Exception {
        MainActivity activity = AppDriver.signIn();
        // Logging out clears the current token, shows the login button and hides the album area.
        activity.findViewById(R.id.logoutBtn).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.login_button).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.albumsRelative).getVisibility());
        assertNull(AccessToken.getCurrentAccessToken());

        // The back button finishes the activity.
        activity.findViewById(R.id.photoBack).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void keyHashIsSha1OfSignatureOrNull() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Any bytes will do as the certificate. The expected value is the Base64 of their SHA-1
        // digest, followed by a newline.
        byte[] certificate = {1, 2, 3, 4};
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature(certificate)};
        String expected = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1").digest(certificate));
        assertEquals(expected + "\n", MainActivity.printKeyHash(app));

        // With the package removed, printKeyHash returns null rather than a hash.
        shadowOf(app.getPackageManager()).removePackage(app.getPackageName());
        assertNull(MainActivity.printKeyHash(app));
    }
}

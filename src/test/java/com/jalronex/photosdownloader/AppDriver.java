package com.jalronex.photosdownloader;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.GraphRequest;
import com.facebook.login.LoginManager;

import graphserver.GraphServer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** Drives the app as a user and its host would: serves albums, launches, signs in, waits. */
class AppDriver {
    static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    /** Makes an album folder of the given number of photos, each file holding its own name. */
    static void album(File folder, String name, int photos) throws IOException {
        File album = new File(folder, name);
        album.mkdirs();
        for (int i = 1; i <= photos; i++) {
            Files.write(new File(album, String.format("photo %03d.jpg", i)).toPath(), (name + i).getBytes());
        }
    }

    static GraphServer serve(File folder) throws IOException {
        LoginManager.getInstance().logOut();
        GraphServer server = new GraphServer(folder);
        System.setProperty(GraphRequest.ADDRESS_PROPERTY, server.getAddress());
        return server;
    }

    /** Starts MainActivity through the manifest's launcher entry. */
    static MainActivity launch() throws Exception {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Class<?> activity = Class.forName(launcher.getComponent().getClassName());
        return (MainActivity) Robolectric.buildActivity(activity.asSubclass(Activity.class), launcher).setup().get();
    }

    /** Taps the login button and answers the sign-in screen with the given result. */
    static void answerSignIn(MainActivity activity, int resultCode) {
        activity.findViewById(R.id.login_button).performClick();
        ShadowActivity shadow = shadowOf(activity);
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, resultCode, new Intent());
    }

    static void grantStorage(MainActivity activity) {
        shadowOf(activity.getApplication()).grantPermissions(STORAGE);
        activity.onRequestPermissionsResult(1, STORAGE,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
    }

    /** Launches, signs in and grants storage, then waits for the album list. */
    static MainActivity signIn() throws Exception {
        MainActivity activity = launch();
        answerSignIn(activity, Activity.RESULT_OK);
        grantStorage(activity);
        ListView list = activity.findViewById(R.id.listAlbums);
        waitFor(() -> list.getChildCount() > 0);
        return activity;
    }

    /** What row i of the album list shows: its name and count. */
    static String row(MainActivity activity, int i) {
        View row = ((ListView) activity.findViewById(R.id.listAlbums)).getChildAt(i);
        return ((TextView) row.findViewById(R.id.textView_name)).getText() + " "
                + ((TextView) row.findViewById(R.id.textView_count)).getText();
    }

    /** Runs the main looper until the condition holds, for ten seconds at most. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }
}

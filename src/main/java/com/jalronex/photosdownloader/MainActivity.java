/*
 * Logs the user in to Facebook, lists their photo albums that are not empty, and downloads every
 * photo of the ticked albums through PhotoDownloadService. onCreate wires the views and
 * AlbumListAdapter over albumsList, then initLogin either loads albums at once for a valid token
 * or waits for the LoginButton callback. loadAlbums first needs storage permission, and a grant
 * arriving in onRequestPermissionsResult starts it again. downloadAlbums starts one paged chain of
 * photo requests for each selected album, all adding to one shared URL list; albumCount counts the
 * chains still running. The chain that brings albumCount to zero dismisses the dialog and starts
 * the service, while a row tap opens MyAlbumPhotos instead.
 */
package com.jalronex.photosdownloader;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.jalronex.photosdownloader.service.PhotoDownloadService;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends Activity implements View.OnClickListener {

    private LoginButton loginButton;
    private RelativeLayout albumsRelative, addbannerRelative;
    private TextView logoutBtn, txtProblem;
    private CallbackManager callbackManager;
    private List<MyAlbum> albumsList;
    private boolean isSelectAll = false;
    private AlbumListAdapter adapter;
    private ListView listAlbums;
    private CheckBox chSelectAll;
    private LinearLayout photoBack;
    private ImageView imgDownLoad;
    private ProgressBar progressBar;
    private int albumCount = 0;
    private String TAG = "MyAlbumsList";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The SDK is initialized before setContentView inflates the layout holding the LoginButton
        // and before initLogin reads the current access token.
        FacebookSdk.sdkInitialize(getApplicationContext());
        setContentView(R.layout.activity_main);

        albumsRelative = (RelativeLayout) findViewById(R.id.albumsRelative);
        loginButton = (LoginButton) findViewById(R.id.login_button);
        logoutBtn = (TextView) findViewById(R.id.logoutBtn);
        albumsList = new ArrayList<>();
        listAlbums = (ListView) findViewById(R.id.listAlbums);
        chSelectAll = (CheckBox) findViewById(R.id.chAlbumSelect);
        imgDownLoad = (ImageView) findViewById(R.id.imgDownloadAlbums);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        txtProblem = (TextView) findViewById(R.id.txtProblem);
        // The text is set once here; a failed photo page later replaces it with the exception
        // message.
        txtProblem.setText("something went wrong,Try again.");
        photoBack = (LinearLayout) findViewById(R.id.photoBack);
        chSelectAll.setOnClickListener(this);
        imgDownLoad.setOnClickListener(this);
        photoBack.setOnClickListener(this);
        logoutBtn.setOnClickListener(this);
        logoutBtn.setVisibility(View.GONE);
        // The adapter and this activity share albumsList, so loadAlbums fills the list in place
        // and albumsList.get(i) matches row i.
        adapter = new AlbumListAdapter(getApplicationContext(), albumsList);
        listAlbums.setAdapter(adapter);
        listAlbums.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(MainActivity.this, MyAlbumPhotos.class);
                MyAlbum myAlbum = albumsList.get(i);
                intent.putExtra("albumId", myAlbum.getId());
                intent.putExtra("albumName", myAlbum.getName());
                intent.putExtra("count", myAlbum.getCount());
                startActivity(intent);
                // Opening an album clears every tick in the list.
                adapter.deSelectAll();
            }
        });
        initLogin();
    }


    private void initLogin() {
        // Created before registerCallback and before onActivityResult forwards to it; the callback
        // is registered in both branches, so a later login through the button is handled.
        callbackManager = CallbackManager.Factory.create();
        // A stored token that has not expired skips the login screen and loads albums right away.
        if (AccessToken.getCurrentAccessToken() != null && !AccessToken.getCurrentAccessToken().isExpired()) {
            loginButton.setVisibility(View.GONE);
            albumsRelative.setVisibility(View.VISIBLE);
            logoutBtn.setVisibility(View.VISIBLE);
            loadAlbums();
            txtProblem.setVisibility(View.INVISIBLE);
        } else {
            loginButton.setVisibility(View.VISIBLE);
            albumsRelative.setVisibility(View.GONE);
            logoutBtn.setVisibility(View.GONE);
        }
        // user_photos is requested so that the albums and photos requests made with this token can
        // return the user's photos.
        loginButton.setReadPermissions("user_photos");
        loginButton.registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        Log.e("Success", "Login success");
                        loginButton.setVisibility(View.GONE);
                        // The progress bar shown here is hidden by the albums callback once the
                        // request answers.
                        progressBar.setVisibility(View.VISIBLE);
                        txtProblem.setVisibility(View.INVISIBLE);
                        logoutBtn.setVisibility(View.VISIBLE);
                        loadAlbums();
                    }

                    @Override
                    public void onCancel() {
                        Log.e("Cancel", "Login cancel");
                        Toast.makeText(getBaseContext(), "Error in login. Try login again.", Toast.LENGTH_SHORT).show();
                        txtProblem.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        Log.e("Error", "Login error");
                        Toast.makeText(getBaseContext(), "Error in login. Try login again.", Toast.LENGTH_SHORT).show();
                        txtProblem.setVisibility(View.VISIBLE);
                        logoutBtn.setVisibility(View.GONE);
                    }
                });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the login result that comes back to the activity on to the LoginButton callback
        // registered in initLogin.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Returns true on API levels below 23 or when both storage permissions are held; otherwise it
     * asks for both with request code 1 and returns false, and the answer arrives in
     * onRequestPermissionsResult.
     */
    public boolean isStoragePermissionGranted() {
        boolean isAllowed = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                    && checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                Log.v(TAG, "Permission is granted");
            } else {
                Log.v(TAG, "Permission is revoked");
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
                isAllowed = false;
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            Log.v(TAG, "Permission is granted");
        }
        return isAllowed;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result, write storage, is checked; a grant runs loadAlbums again, which
        // checks both permissions anew.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Log.v(TAG, "Permission: " + permissions[0] + "was " + grantResults[0]);
            loadAlbums();

        }
    }

    private void loadAlbums() {
        // Albums are not fetched at all without storage permission; the toast shows while the
        // system dialog asks.
        if (!isStoragePermissionGranted()) {
            Toast.makeText(getBaseContext(), "Please grant storage access permission to use the app.", Toast.LENGTH_SHORT).show();
        } else {
            GraphRequest request = GraphRequest.newMeRequest(
                    AccessToken.getCurrentAccessToken(),
                    new GraphRequest.GraphJSONObjectCallback() {
                        @Override
                        public void onCompleted(JSONObject object, GraphResponse response) {
                            try {
                                progressBar.setVisibility(View.GONE);
                                txtProblem.setVisibility(View.INVISIBLE);
                                albumsRelative.setVisibility(View.VISIBLE);
                                // ArrayAdapter.clear also empties albumsList, so an error or
                                // exception below leaves the list empty rather than showing old
                                // albums.
                                adapter.clear();
                                if (response.getError() == null) {
                                    JSONObject joMain = response.getJSONObject();
                                    JSONObject joAlbums = joMain.getJSONObject("albums");
                                    if (joAlbums.has("data")) {
                                        JSONArray mainObjArray = joAlbums.optJSONArray("data");
                                        albumsList.clear();
                                        for (int i = 0; i < mainObjArray.length(); i++) {
                                            JSONObject album = mainObjArray.getJSONObject(i);
                                            String albumName = album.getString("name");
                                            String albumId = album.getString("id");
                                            int count = album.getInt("count");
                                            // Albums with no photos are dropped, so counts 12, 0
                                            // and 3 give two rows; a kept album without
                                            // cover_photo throws, and the catch shows the error
                                            // text.
                                            if (count > 0) {
                                                String coverPhotoId = album.getJSONObject("cover_photo").getString("id");
                                                albumsList.add(new MyAlbum(albumId, albumName, count, coverPhotoId));
                                            }
                                        }
                                        // The problem text also serves as the empty-list message.
                                        if (albumsList.isEmpty())
                                            txtProblem.setVisibility(View.VISIBLE);
                                        else
                                            txtProblem.setVisibility(View.INVISIBLE);
                                        Log.e("Count:", albumsList.size() + "");
                                        adapter.notifyDataSetChanged();

                                    }
                                } else {
                                    txtProblem.setVisibility(View.VISIBLE);
                                }
                            } catch (Exception ex) {
                                txtProblem.setVisibility(View.VISIBLE);
                            }
                        }

                    });
            Bundle parameters = new Bundle();
            // Albums come embedded in the me request, up to 1000 in this one call; no further page
            // of albums is requested.
            parameters.putString("fields", "albums.limit(1000){name,cover_photo,id,count}");
            request.setParameters(parameters);
            request.executeAsync();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.photoBack: {
                finish();
            }
            break;
            case R.id.imgDownloadAlbums: {
                downloadAlbums();
            }
            break;
            case R.id.chAlbumSelect: {
                selectAll();
            }
            break;
            case R.id.logoutBtn: {
                logout();
            }
            break;
        }
    }

    private void logout() {
        albumsRelative.setVisibility(View.GONE);
        logoutBtn.setVisibility(View.GONE);
        loginButton.setVisibility(View.VISIBLE);
        LoginManager.getInstance().logOut();
    }

    private void selectAll() {
        // isSelectAll only mirrors the last tap on the header box, so taps alternate between
        // ticking and unticking every album.
        if (isSelectAll) {
            adapter.deSelectAll();
            isSelectAll = false;
        } else {
            isSelectAll = true;
            adapter.selectAll();
        }

    }

    private void downloadAlbums() {
        // The dialog is built before the check but shown only when something is selected; the same
        // dialog goes through every request of this batch and is dismissed by the chain that
        // finishes last.
        final ProgressDialog progressDialog = new ProgressDialog(MainActivity.this);
        progressDialog.setMessage("Getting albums data..");

        // getSelectedData rebuilds its list from the ids on each call, so the loop below reads a
        // fresh list.
        if (adapter.getSelectedData().size() == 0) {
            Toast.makeText(getApplicationContext(), "Please select at least one album", Toast.LENGTH_SHORT).show();
        } else {
            progressDialog.show();
            ArrayList<String> photoUrl = new ArrayList<String>();
            for (MyAlbum pMyAlbum : adapter.getSelectedData()) {
                // albumCount counts outstanding albums. Each album's last page lowers it, and the
                // dialog closes and the download starts once it reaches zero.
                albumCount++;
                Log.e(TAG, "Album Count" + albumCount);
                // These resets only seed the fields; each chain carries its own offset and limit
                // as arguments.
                offset = 0;
                limit = 100;
                // The first request of each album goes out with no after cursor.
                getAlbumsImages(pMyAlbum, offset, limit, null, photoUrl, progressDialog);
            }
        }


    }

    /**
     * These hold the values of the most recent request sent; the callbacks do not read them.
     */
    int offset = 0;
    int limit = 100;

    /**
     * Fetches one page of an album's photos and, from the callback, asks for the next page until
     * the album's count is covered. offset is only local bookkeeping, and the server moves on by
     * the after cursor of the previous page. With a count of 250, the pages ask for 100, then 100
     * at offset 100, then 50 at offset 200; since 200 plus 50 is not below 250, the chain then
     * ends.
     */
    private void getAlbumsImages(final MyAlbum album, int offsetValue, final int limitValue, final String afterVal, final ArrayList<String> photoUrls, final ProgressDialog progressDialog) {
        // The callback continues from this request's own offset and limit, not from the fields,
        // which the next album's request overwrites.
        offset = offsetValue;
        limit = limitValue;
        GraphRequest request =
                GraphRequest.newGraphPathRequest(
                        AccessToken.getCurrentAccessToken(),
                        "/" + album.getId() + "/photos",
                        new GraphRequest.Callback() {
                            @Override
                            public void onCompleted(GraphResponse response) {
                                int offset = offsetValue, limit = limitValue;
                                if (response.getError() == null) {
                                    JSONObject joMain = response.getJSONObject();
                                    try {
                                        if (joMain.has("data")) {
                                            JSONArray jaData = joMain.optJSONArray("data");
                                            // Each page with data must carry paging.cursors.after;
                                            // without it the catch below shows the message and the
                                            // album ends.
                                            String afterVal = joMain.getJSONObject("paging").getJSONObject("cursors").getString("after");
                                            for (int i = 0; i < jaData.length(); i++) {
                                                JSONObject joPhoto = jaData.getJSONObject(i);
                                                JSONArray jaImages = joPhoto.getJSONArray("images");
                                                String photoId = joPhoto.getString("id");
                                                String picture = joPhoto.getString("picture");
                                                // Only the first images entry is taken and a photo
                                                // with none is skipped, so the URL list may hold
                                                // fewer entries than the album count.
                                                if (jaImages.length() > 0) {
                                                    String imgURL = jaImages.getJSONObject(0).getString("source");
                                                    // The url##albumName form lets one shared list mix
                                                    // photos of several albums while each entry keeps
                                                    // its album.
                                                    photoUrls.add(imgURL + "##" + album.getName());
                                                }
                                            }
                                            if (album.getCount() > offset + limit) {
                                                offset = offset + limit;
                                                // The last page asks only for the photos that are
                                                // left, and no page asks for more than 100.
                                                if (album.getCount() - offset >= 100)
                                                    limit = 100;
                                                else
                                                    limit = (album.getCount() - offset);
                                                getAlbumsImages(album, offset, limit, afterVal, photoUrls, progressDialog);
                                                // Returning here skips the decrement, so the album
                                                // stays counted until its final page.
                                                return;
                                            }

                                        }
                                    } catch (Exception ex) {
                                        txtProblem.setText(ex.getMessage());
                                        txtProblem.setVisibility(View.VISIBLE);
                                    }
                                    // A page without data or paging ends its album too, so the
                                    // dialog still closes and the download starts.
                                    albumCount--;
                                    if (albumCount <= 0) {
                                        progressDialog.dismiss();
                                        if (!photoUrls.isEmpty()) {
                                            // The album name passed is that of the chain that
                                            // finished last; every entry still names its own album
                                            // after ##.
                                            startDownload(photoUrls, album.getName());
                                        }
                                    }

                                } else {
                                    // A failed request also ends its album's chain and lowers the
                                    // count, so the dialog can still close.
                                    albumCount--;
                                    if (albumCount <= 0) {
                                        progressDialog.dismiss();
                                        if (!photoUrls.isEmpty()) {
                                            startDownload(photoUrls, album.getName());
                                        }
                                    }
                                }
                            }
                        });
        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,picture,images");
        // The Graph limit parameter sets the page size of this request.
        parameters.putString("limit", limitValue + "");
        if (afterVal != null)
            parameters.putString("after", afterVal);
        request.setParameters(parameters);
        request.executeAsync();
    }

    /**
     * Hands the whole URL list and an album name to the service, then clears the ticks in the
     * list.
     */
    private void startDownload(ArrayList<String> urlCollection, String pAlbumName) {
        Intent serviceIntent = new Intent(MainActivity.this, PhotoDownloadService.class);
        serviceIntent.putStringArrayListExtra("photurlCollection", urlCollection);
        serviceIntent.putExtra("albumName", pAlbumName);
        startService(serviceIntent);
        adapter.deSelectAll();
    }

    /**
     * Computes a SHA digest of each signing certificate, Base64-encodes and logs it, and returns
     * the last one. It returns null when there are no signatures or any step throws, since every
     * exception is caught and ignored.
     */
    public static String printKeyHash(Context context) {
        PackageInfo packageInfo;
        String key = null;
        try {
            //getting application package name, as defined in manifest
            String packageName = context.getApplicationContext().getPackageName();

            //Retriving package info
            packageInfo = context.getPackageManager().getPackageInfo(packageName,
                    PackageManager.GET_SIGNATURES);

            for (Signature signature : packageInfo.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                // Base64.DEFAULT ends the text with a newline.
                key = new String(Base64.encode(md.digest(), Base64.DEFAULT));

                Log.e("Key Hash=", key);
            }
        } catch (PackageManager.NameNotFoundException e1) {

        } catch (NoSuchAlgorithmException e) {

        } catch (Exception e) {

        }

        return key;
    }
}

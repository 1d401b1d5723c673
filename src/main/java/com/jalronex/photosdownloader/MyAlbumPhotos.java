/*
 * Shows one album's photos in a grid and opens the tapped photo full screen. onCreate reads the
 * album id, name and photo count from the launching intent and wires a grid adapter over the
 * shared photos list. It then calls loadPhotos, whose Graph API callback fills that list and tells
 * the adapter to redraw. A tap copies the whole list into parcelable form, so FullImage gets every
 * photo of the album along with the tapped position and its source URL.
 */
package com.jalronex.photosdownloader;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Grid of one album's photos. A tap opens that photo in FullImage, which swipes through the rest
 * of the album.
 */
public class MyAlbumPhotos extends Activity {
    /**
     * Shared by the adapter, the load callback and the click handler. The adapter wraps this same
     * list, so photos added in loadPhotos appear once notifyDataSetChanged runs.
     */
    private List<PhotoData> photos = new ArrayList<PhotoData>();
    private ArrayAdapter<PhotoData> adapter;
    private String albumName;
    private String TAG = "MyAlbumPhotos";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.album_photos);
        albumName = getIntent().getStringExtra("albumName");
        GridView gridPhotos = (GridView) findViewById(R.id.gridPhotos);
        // Resource id 0 because getView builds its own ImageView rather than inflating a layout.
        adapter = new ArrayAdapter<PhotoData>(this, 0, photos) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses a recycled grid cell when the grid offers one. The cast holds because
                // this adapter's getView only returns ImageViews.
                ImageView imageView = convertView == null ? new ImageView(getContext()) : (ImageView) convertView;
                // Loads the small picture URL into the cell, with defaultimage as the placeholder.
                UrlImageViewHelper.setUrlDrawable(imageView, getItem(position).getPicture(), R.drawable.defaultimage);
                return imageView;
            }
        };
        gridPhotos.setAdapter(adapter);
        gridPhotos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Copies every photo, not just the tapped one, so FullImage can move across the
                // whole album starting from position i.
                ArrayList<ParcelablePhotoData> photoData = new ArrayList<ParcelablePhotoData>();
                for (PhotoData photo : photos) {
                    photoData.add(new ParcelablePhotoData(photo));
                }
                Intent intent = new Intent(MyAlbumPhotos.this, FullImage.class);
                intent.putParcelableArrayListExtra("photodata", photoData);
                intent.putExtra("position", i);
                // tag is the tapped photo's full-size source URL; for the third cell (i = 2) it is
                // photos.get(2).getSource().
                intent.putExtra("tag", photos.get(i).getSource());
                intent.putExtra("albumName", albumName);
                startActivity(intent);
            }
        });
        // count falls back to 0 when the extra is missing, and it becomes the request's limit
        // below.
        loadPhotos(getIntent().getStringExtra("albumId"), getIntent().getIntExtra("count", 0));
    }

    private void loadPhotos(String albumId, int count) {
        // Requests /{albumId}/photos with the current access token. The callback runs when the
        // response arrives and appends to photos.
        GraphRequest request = GraphRequest.newGraphPathRequest(
                AccessToken.getCurrentAccessToken(),
                "/" + albumId + "/photos",
                new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse response) {
                        // On a Graph error the grid stays empty and only a log line is written.
                        if (response.getError() != null) {
                            Log.e(TAG, "Photos not loaded");
                            return;
                        }
                        try {
                            // A missing key or malformed JSON throws into the catch below. Photos
                            // added before the throw stay in the list, but notifyDataSetChanged is
                            // not reached.
                            JSONArray jaData = response.getJSONObject().getJSONArray("data");
                            for (int i = 0; i < jaData.length(); i++) {
                                JSONObject joPhoto = jaData.getJSONObject(i);
                                JSONArray jaImages = joPhoto.getJSONArray("images");
                                // The full-size URL is the first entry of images, as MainActivity
                                // takes it for downloads.
                                if (jaImages.length() > 0) {
                                    // A photo whose images array is empty is skipped, so grid
                                    // positions count only the photos that were added.
                                    photos.add(new PhotoData(joPhoto.getString("picture"),
                                            jaImages.getJSONObject(0).getString("source")));
                                }
                            }
                            adapter.notifyDataSetChanged();
                        } catch (Exception ex) {
                            Log.e(TAG, "Photos not read", ex);
                        }
                    }
                });
        Bundle parameters = new Bundle();
        // picture feeds the grid cell and images gives the source URL; id is requested as well.
        parameters.putString("fields", "id,picture,images");
        // The limit equals the album's count, for example 4 for a four-photo album, so the album
        // is asked for in a single request.
        parameters.putString("limit", count + "");
        request.setParameters(parameters);
        request.executeAsync();
    }
}

/*
 * Shows one row per album with a cover image, name, photo count and a checkbox, and keeps the
 * ticked albums as a list of album ids rather than row positions. getView redraws each row's box
 * from that id list, so a tick stays with its album when rows are recycled. checked, selectAll and
 * deSelectAll change the list, and getSelectedData turns it back into albums in list order. The
 * cover is set in two steps: a direct load into the ImageView, then an asynchronous Graph request
 * for the cover photo's images, whose answer replaces it only if the row still shows the same
 * album.
 */
package com.jalronex.photosdownloader;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class AlbumListAdapter extends ArrayAdapter<MyAlbum> {
    /**
     * This is the list given to the constructor and to ArrayAdapter, so the caller's changes to
     * it, and ArrayAdapter.clear, are seen by selectAll and getSelectedData.
     */
    private List<MyAlbum> data = null;
    /**
     * getSelectedData clears and refills this list and returns it on each call, so a list returned
     * earlier changes with the next call.
     */
    private List<MyAlbum> selectedData = new ArrayList<MyAlbum>();
    /**
     * Ids of the ticked albums, and the only record of checkbox state; checked adds an id only
     * when it is absent.
     */
    private List<String> selectedIds = new ArrayList<String>();
    private LayoutInflater mInflater;
    private String TAG = "AlbumListAdapter";

    public AlbumListAdapter(Context context, List<MyAlbum> objects) {
        super(context, 0, objects);
        data = objects;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        MyAlbumHolder holder;
        final MyAlbum myAlbum = getItem(position);

        // A row is inflated only when no recycled view is offered; its child views are looked up
        // once and kept in the holder set as the row's tag.
        if (convertView == null) {
            holder = new MyAlbumHolder();
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.listitem_albums, parent, false);
            holder.photo = (ImageView) convertView.findViewById(R.id.imageView_cover_photo);
            holder.tvName = (TextView) convertView.findViewById(R.id.textView_name);
            holder.tvCount = (TextView) convertView.findViewById(R.id.textView_count);
            holder.checkbox = (CheckBox) convertView.findViewById(R.id.chkAlbum);
            convertView.setTag(holder);
        } else
            holder = (MyAlbumHolder) convertView.getTag();
        try {
            // Records which album the row now shows, so the cover callback can tell whether the
            // row was reused meanwhile.
            holder.albumId = myAlbum.getId();
            if (selectedIds.contains(myAlbum.getId())) {
                holder.checkbox.setChecked(true);
            } else
                holder.checkbox.setChecked(false);
            // A checkbox that is not focusable lets taps on the rest of the row still reach the
            // ListView's item click listener.
            holder.checkbox.setFocusable(false);

            UrlImageViewHelper.setUrlDrawable(holder.photo, myAlbum.getCoverphoto(), R.drawable.defaultimage);
            GraphRequest request =
                    GraphRequest.newGraphPathRequest(
                            AccessToken.getCurrentAccessToken(),
                            "/" + myAlbum.getCoverphoto(),
                            new GraphRequest.Callback() {
                                @Override
                                public void onCompleted(GraphResponse response) {
                                    // A recycled row now shows another album; its cover is
                                    // not replaced by this late answer.
                                    if (response.getError() == null && myAlbum.getId().equals(holder.albumId)) {
                                        JSONObject joMain = response.getJSONObject();
                                        try {
                                            JSONArray jaImage = joMain.getJSONArray("images");
                                            // Uses the last entry of the images array as the cover
                                            // source; any JSON error is swallowed and the first
                                            // drawable stays.
                                            String imgURL = jaImage.getJSONObject(jaImage.length() - 1).getString("source");
                                            UrlImageViewHelper.setUrlDrawable(holder.photo, imgURL, R.drawable.defaultimage);
                                        } catch (Exception ex) {
                                        }
                                    }
                                }
                            });
            Bundle parameters = new Bundle();
            parameters.putString("fields", "images");
            request.setParameters(parameters);
            request.executeAsync();
            // After the box toggles itself, checked sets it again from selectedIds, so the box and
            // the id list agree.
            holder.checkbox.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    checked(true, myAlbum, holder);
                }
            });

        } catch (Exception ex) {

        }

        holder.tvName.setText(myAlbum.getName());
        holder.tvCount.setText(myAlbum.getCount() + "");
        return convertView;

    }

    /**
     * Toggles the album's id: if it is present, the id is removed and the box unticked; otherwise
     * the id is added and the box ticked.
     */
    public void checked(boolean isChecked, MyAlbum data, MyAlbumHolder holder) {
        Log.i(TAG, "Data Id" + data.getId());
        if (selectedIds.contains(data.getId())) {
            holder.checkbox.setChecked(false);

            selectedIds.remove(selectedIds.indexOf(data.getId()));
            Log.i(TAG, "remove" + data.getId());

        } else {
            holder.checkbox.setChecked(true);
            selectedIds.add(data.getId());
            Log.i(TAG, "add" + data.getId());
        }
        Log.i(TAG, "Selected Id" + selectedIds.size());
    }

    /**
     * Clearing first keeps an already ticked id from being added twice; notifyDataSetChanged makes
     * the visible rows redraw their boxes.
     */
    public void selectAll() {
        selectedIds.clear();
        for (int i = 0; i < data.size(); i++) {
            selectedIds.add(data.get(i).getId());
        }
        notifyDataSetChanged();
    }

    public void deSelectAll() {
        selectedIds.clear();
        notifyDataSetChanged();
    }

    /**
     * Walks data in order and keeps each album whose id is ticked, so with albums A, B, C and the
     * ids of C then A ticked it returns A, C.
     */
    public List<MyAlbum> getSelectedData() {
        selectedData.clear();
        for (MyAlbum d : data) {
            if (selectedIds.contains(d.getId())) {
                selectedData.add(d);
            }
        }

        return selectedData;
    }

    /**
     * Holds the views of one row and the id of the album it shows.
     */
    class MyAlbumHolder {
        public ImageView photo;
        public TextView tvName;
        public TextView tvCount;
        public CheckBox checkbox;
        public String albumId;

    }
}

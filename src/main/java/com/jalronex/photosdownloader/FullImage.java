/*
 * Shows one photo full screen from a URL passed in the intent, lets the user swipe through the
 * album's photos, and queues the photo on screen for download. onCreate reads the start position,
 * the current URL, the album name and the parcelled photo list. Every touch is fed to a gesture
 * filter, whose swipe callback moves an index through that list and reloads the image. The tag
 * field holds the URL on screen, so the download button hands PhotoDownloadService whichever photo
 * was swiped to last.
 */
package com.jalronex.photosdownloader;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.jalronex.photosdownloader.service.PhotoDownloadService;

import java.util.ArrayList;
import java.util.List;

public class FullImage extends Activity implements SimpleGestureFilter.SimpleGestureListener {
    ImageView imgFull,imgDownload;
    String getJson;
    List<PhotoData> listPhoto;
    int position;
    String tag;
    private RelativeLayout addbannerRelative;
    ArrayList<String> singleImage;
    int cnt=0;
    private SimpleGestureFilter detector;
    List<PhotoData> photoData;
    private String albumName="";
    private LinearLayout photoBack;
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fullimage);
        detector = new SimpleGestureFilter(this,this);


        singleImage=new ArrayList<String>();
        photoData=new ArrayList<PhotoData>();
		imgFull = (ImageView) findViewById(R.id.imageFull);
        imgDownload= (ImageView) findViewById(R.id.imgDownloadFullImage);
        photoBack = (LinearLayout) findViewById(R.id.photoBackFull);
		position = getIntent().getIntExtra("position", 0);
		// cnt is the index into photoData of the photo shown; it starts at the tapped position.
		cnt = position;
		tag = getIntent().getStringExtra("tag");
        albumName=getIntent().getStringExtra("albumName");
        photoData.clear();
        photoData.addAll(getPhotoData());
        // loading2 stays visible until the URL has loaded.
        UrlImageViewHelper.setUrlDrawable(imgFull,tag,R.drawable.loading2);

        imgDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The entry uses the form url##albumName, the same form MainActivity builds for
                // each photo.
                singleImage.add(tag+"##"+albumName);
                Log.d("tag","tag: "+tag);
                Intent serviceIntentAlbum = new Intent(FullImage.this, PhotoDownloadService.class);
                serviceIntentAlbum.putExtra("photurlCollection", singleImage);
                startService(serviceIntentAlbum);
                // Cleared after sending, so the next tap queues only the photo then on screen.
                singleImage.clear();
            }
        });
        photoBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
	}
    private ArrayList<PhotoData> getPhotoData() {
        // The launching intent must carry this list; if the extra is missing the result is null
        // and the loop throws.
        ArrayList<ParcelablePhotoData> photosExtra = getIntent().getParcelableArrayListExtra("photodata");
        ArrayList<PhotoData> photos = new ArrayList<>();
        for (ParcelablePhotoData d:photosExtra) {
            photos.add(d.getPhotoData());
        }
        return photos;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent me){
        // Call onTouchEvent of SimpleGestureFilter class
        this.detector.onTouchEvent(me);
        // The event still goes on to normal dispatch, so child views keep handling their touches.
        return super.dispatchTouchEvent(me);
    }


    @Override
    public void onSwipe(int direction) {
        switch (direction) {
            case SimpleGestureFilter.SWIPE_LEFT :
                // next photo
                cnt++;
                // Past the end: with 5 photos and cnt 4, a left swipe makes cnt 5, shows the toast
                // and sets cnt back to 4, so the next right swipe goes to 3.
                if(cnt<photoData.size())
                {
                    tag=photoData.get(cnt).getSource();
                    UrlImageViewHelper.setUrlDrawable(imgFull,tag,R.drawable.loading2);
                }
                else
                {
                    Toast.makeText(getApplicationContext(),"No More Photos",Toast.LENGTH_SHORT).show();
                    cnt=photoData.size()-1;
                }
                break;
            case SimpleGestureFilter.SWIPE_RIGHT :
                // previous photo
                cnt--;
                // Before the first photo, cnt is set back to 0 so it stays a valid index.
                if(cnt>=0)
                {
                    tag=photoData.get(cnt).getSource();
                    UrlImageViewHelper.setUrlDrawable(imgFull,tag,R.drawable.loading2);
                }
                else
                {
                    Toast.makeText(getApplicationContext(),"No More Photos",Toast.LENGTH_SHORT).show();
                    cnt=0;
                }
                break;

        }
    }

    @Override
    public void onDoubleTap() {

    }
}

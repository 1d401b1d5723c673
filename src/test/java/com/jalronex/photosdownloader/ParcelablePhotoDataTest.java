/*
 * Checks that a PhotoData written to a Parcel and read back through CREATOR keeps its picture and
 * source in the right fields.
 */
package com.jalronex.photosdownloader;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParcelablePhotoDataTest {
    @Test
    public void photoSurvivesParcel() {
        Parcel parcel = Parcel.obtain();
        new ParcelablePhotoData(new PhotoData("http://host/small", "http://host/full")).writeToParcel(parcel, 0);
        // Rewinds the parcel so that reading starts at the first string written.
        parcel.setDataPosition(0);
        PhotoData photo = ParcelablePhotoData.CREATOR.createFromParcel(parcel).getPhotoData();
        assertEquals("http://host/small", photo.getPicture());
        assertEquals("http://host/full", photo.getSource());
    }
}

/*
 * Wraps a PhotoData so that a list of photos can travel in an intent extra. writeToParcel writes
 * the picture string and then the source string. CREATOR reads the two strings back in that same
 * order to rebuild the PhotoData.
 */
package com.jalronex.photosdownloader;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Carries a PhotoData in an intent's "photodata" extra.
 */
public class ParcelablePhotoData implements Parcelable {
    private PhotoData photoData;

    public ParcelablePhotoData(PhotoData photoData) {
        this.photoData = photoData;
    }

    public PhotoData getPhotoData() {
        return photoData;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(photoData.getPicture());
        dest.writeString(photoData.getSource());
    }

    public static final Parcelable.Creator<ParcelablePhotoData> CREATOR = new Parcelable.Creator<ParcelablePhotoData>() {
        @Override
        public ParcelablePhotoData createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the first readString is the picture and
            // the second is the source, matching the write order.
            return new ParcelablePhotoData(new PhotoData(in.readString(), in.readString()));
        }

        @Override
        public ParcelablePhotoData[] newArray(int size) {
            return new ParcelablePhotoData[size];
        }
    };
}

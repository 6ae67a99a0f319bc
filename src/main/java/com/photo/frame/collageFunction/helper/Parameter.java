/*
 * Holds one image's texture and overlay choices together with an id drawn from a process-wide
 * counter. Copies made with the copy constructor or set keep the source id, while a fresh instance
 * gets the next counter value. It is written to and read from a Parcel field by field.
 */
package com.photo.frame.collageFunction.helper;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * The effect settings of one image: the chosen overlay and texture (0 = none). The id tells
 * whether the settings still belong to the same source image.
 */
public class Parameter implements Parcelable {

    public static final AtomicInteger uniqueId = new AtomicInteger();

    public int id;
    public int selectedTextureIndex;
    public int selectedOverlayIndex;

    public Parameter() {
        id = uniqueId.getAndIncrement();
    }

    public Parameter(Parameter source) {
        set(source);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void set(Parameter source) {
        id = source.id;
        selectedTextureIndex = source.selectedTextureIndex;
        selectedOverlayIndex = source.selectedOverlayIndex;
    }

    public void reset() {
        selectedTextureIndex = 0;
        selectedOverlayIndex = 0;
    }

    /**
     * Compares only the two indices and ignores the id, so two instances with different ids but
     * equal choices count as unchanged.
     */
    public boolean isParameterReallyChanged(Parameter other) {
        return selectedTextureIndex != other.selectedTextureIndex
                || selectedOverlayIndex != other.selectedOverlayIndex;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written as id, then texture, then overlay, and createFromParcel must read
        // them in this same order.
        dest.writeInt(id);
        dest.writeInt(selectedTextureIndex);
        dest.writeInt(selectedOverlayIndex);
    }

    public static final Creator<Parameter> CREATOR = new Creator<Parameter>() {
        @Override
        public Parameter createFromParcel(Parcel in) {
            // The no-argument constructor takes a counter value, which the stored id then
            // overwrites.
            Parameter p = new Parameter();
            p.id = in.readInt();
            p.selectedTextureIndex = in.readInt();
            p.selectedOverlayIndex = in.readInt();
            return p;
        }

        @Override
        public Parameter[] newArray(int size) {
            return new Parameter[size];
        }
    };
}

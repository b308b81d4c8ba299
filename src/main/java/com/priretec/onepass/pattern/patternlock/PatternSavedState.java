/*
 * Saves a view's pattern key, page index and count, status, and two flags across a Parcel round
 * trip. The parcel constructor reads fields in exactly the order writeToParcel writes them.
 */
package com.priretec.onepass.pattern.patternlock;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

/**
 * 패턴 상태 저장 객체.
 */
class PatternSavedState extends View.BaseSavedState {
    private final String patternKey;
    private final int pageIndex;
    private final int pageCount;
    private final int status;
    private final boolean completed;
    private final boolean dirty;

    public boolean isDirty() {
        return dirty;
    }

    public String getPatternKey() {
        return patternKey;
    }

    public int getPageCount() {
        return pageCount;
    }

    public boolean isCompleted() {
        return completed;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public int getStatus() {
        return status;
    }

    /**
     * pattern becomes pageIndex, sideLength pageCount, serialized patternKey, others status,
     * facepalm completed and eyesOnFire dirty.
     */
    private PatternSavedState(
            android.os.Parcelable superState,
            int pattern,
            int sideLength,
            String serialized,
            int others,
            boolean facepalm,
            boolean eyesOnFire
    ) {
        super(superState);
        this.pageIndex = pattern;
        this.pageCount = sideLength;
        this.patternKey = serialized;
        this.status = others;
        this.completed = facepalm;
        this.dirty = eyesOnFire;
    }

    /**
     * The Parcelable machinery uses this to rebuild instances from a Parcel.
     */
    public static final Creator<PatternSavedState> CREATOR = new Creator<PatternSavedState>() {
        public PatternSavedState createFromParcel(Parcel in) {
            return new PatternSavedState(in);
        }

        public PatternSavedState[] newArray(int size) {
            return new PatternSavedState[size];
        }
    };

    /**
     * Reads must follow writeToParcel's order exactly; swapping any two would misassign every
     * field after them.
     */
    private PatternSavedState(Parcel in) {
        super(in);
        this.pageIndex = in.readInt();
        this.pageCount = in.readInt();
        this.patternKey = in.readString();
        this.status = in.readInt();
        // readValue returns the Boolean boxed by writeValue, so the cast unboxes it.
        this.completed = (Boolean) in.readValue(null);
        this.dirty = (Boolean) in.readValue(null);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.pageIndex);
        dest.writeInt(this.pageCount);
        dest.writeString(this.patternKey);
        dest.writeInt(this.status);
        dest.writeValue(this.completed);
        dest.writeValue(this.dirty);
    }
}

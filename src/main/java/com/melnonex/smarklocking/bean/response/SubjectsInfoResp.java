/*
 * Holds a subject entry with a selection flag and lets Android flatten it into a Parcel and
 * rebuild it. writeToParcel writes id, name, createTime and selectStatus in that order, and the
 * Parcel constructor reads them back in the same order, so adding or reordering a field means
 * changing both together.
 */
package com.melnonex.smarklocking.bean.response;

import android.os.Parcel;
import android.os.Parcelable;

public final class SubjectsInfoResp implements Parcelable {
    /**
     * Android looks up this public static field by name to rebuild instances from a Parcel.
     */
    public static final CREATOR CREATOR = new CREATOR();
    private String id;
    private String name;
    private Boolean selectStatus = Boolean.FALSE;
    private String createTime;

    public static final class CREATOR implements Parcelable.Creator<SubjectsInfoResp> {
        private CREATOR() {
        }

        @Override
        public SubjectsInfoResp createFromParcel(Parcel parcel) {
            return new SubjectsInfoResp(parcel);
        }

        @Override
        public SubjectsInfoResp[] newArray(int size) {
            return new SubjectsInfoResp[size];
        }
    }

    public SubjectsInfoResp() {
    }

    public final String getCreateTime() {
        return this.createTime;
    }

    public final String getId() {
        return this.id;
    }

    public final String getName() {
        return this.name;
    }

    public final Boolean getSelectStatus() {
        return this.selectStatus;
    }

    public final void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public final void setId(String id) {
        this.id = id;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final void setSelectStatus(Boolean selectStatus) {
        this.selectStatus = selectStatus;
    }

    @Override
    public int describeContents() {
        // Zero says the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(this.id);
        parcel.writeString(this.name);
        parcel.writeString(this.createTime);
        // writeValue tags the type, so a null selectStatus survives the round trip.
        parcel.writeValue(this.selectStatus);
    }

    public SubjectsInfoResp(Parcel parcel) {
        this();
        this.id = parcel.readString();
        this.name = parcel.readString();
        this.createTime = parcel.readString();
        Object readValue = parcel.readValue(boolean.class.getClassLoader());
        // A null or non-Boolean value becomes null here, replacing the FALSE default set by the
        // field initializer.
        this.selectStatus = readValue instanceof Boolean ? (Boolean) readValue : null;
    }
}

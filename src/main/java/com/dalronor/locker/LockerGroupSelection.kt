package com.dalronor.locker

import android.os.Parcel
import android.os.Parcelable

/**
 * A locker group the user chose (or the first one), by its unit id and name; a navigation argument.
 */
data class LockerGroupSelection(val id: String, val name: String?) : Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(name)
    }

    companion object CREATOR : Parcelable.Creator<LockerGroupSelection> {
        override fun createFromParcel(source: Parcel) = LockerGroupSelection(source.readString()!!, source.readString())

        override fun newArray(size: Int) = arrayOfNulls<LockerGroupSelection>(size)
    }
}

/*
 * Parcels a device id with its status; CREATOR rebuilds it through the Parcel constructor.
 */
package com.baidu.searchbox.common.security

import android.os.Parcel
import android.os.Parcelable

/**
 * One device id of the set: its value and how far it is with the server ([STATUS_SYNCED] once
 * the server has it).
 */
class DeviceIdBag(var id: String? = null, var status: Int = STATUS_NONE) : Parcelable {

    /**
     * Reads in the order writeToParcel writes, id then status; changing one order without the
     * other mixes the fields.
     */
    constructor(parcel: Parcel) : this(parcel.readString(), parcel.readInt())

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeInt(status)
    }

    override fun describeContents(): Int {
        return 0
    }

    class ParcelCreator : Parcelable.Creator<DeviceIdBag> {
        override fun createFromParcel(parcel: Parcel): DeviceIdBag {
            return DeviceIdBag(parcel)
        }

        override fun newArray(size: Int): Array<DeviceIdBag?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        const val STATUS_NONE = 0
        const val STATUS_SYNCED = 3

        /**
         * JvmField exposes CREATOR as a static field, where Android looks for a Parcelable's
         * creator.
         */
        @JvmField
        val CREATOR = ParcelCreator()
    }
}

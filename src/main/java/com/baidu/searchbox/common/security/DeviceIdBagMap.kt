package com.baidu.searchbox.common.security

import android.os.Parcel
import android.os.Parcelable
import java.util.concurrent.ConcurrentHashMap

/**
 * Map of DeviceIdBag values keyed by Int bit flags, which can be written to and rebuilt from a
 * Parcel.
 */
class DeviceIdBagMap : ConcurrentHashMap<Int, DeviceIdBag>, Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Takes the same class-wide lock as put, so puts through this class cannot interleave with
        // the write; the lock is shared by every instance.
        synchronized(DeviceIdBagMap::class.java) {
            val keys = keys
            // The format is a count followed by key/bag pairs, which the Parcel constructor reads
            // back in the same order.
            parcel.writeInt(keys.size)
            for (key in keys) {
                parcel.writeInt(key)
                parcel.writeParcelable(get(key), 0)
            }
        }
    }

    constructor() : super()
    constructor(parcel: Parcel) : this() {
        val size = parcel.readInt()
        for (i in 0 until size) {
            val key = parcel.readInt()
            val item =
                parcel.readParcelable<DeviceIdBag>(DeviceIdBag::class.java.classLoader)
            // A null bag is skipped, so the rebuilt map can hold fewer entries than the count.
            if (item != null) {
                put(key, item)
            }
        }
    }

    fun isSync(flag: Int = this.getDeviceFlag()): Boolean {
        // Any requested flag that has no bag stored here means not synced
        if (flag and getDeviceFlag().inv() != 0) {
            return false
        }

        var res = true
        // Each flag from forEachFlag that is set in flag must map to a bag with status 3.
        DeviceIdFlags.forEachFlag {
            if (flag and it != 0) {
                val bag = get(it)
                if (bag == null || bag.status != 3) {
                    res = false
                }
            }
        }

        return res
    }

    fun getDeviceFlag(): Int {
        // ORs all keys together; an empty map gives 0. For example, keys 1 and 4 give 5, so
        // isSync(2) returns false.
        var res = 0
        for (key in keys) {
            res = res or key
        }

        return res
    }

    override fun put(key: Int, value: DeviceIdBag): DeviceIdBag? {
        synchronized(DeviceIdBagMap::class.java) {
            return super.put(key, value)
        }
    }

    class ParcelCreator : Parcelable.Creator<DeviceIdBagMap> {
        override fun createFromParcel(parcel: Parcel): DeviceIdBagMap {
            return DeviceIdBagMap(parcel)
        }

        override fun newArray(size: Int): Array<DeviceIdBagMap?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        /**
         * Exposed as a static field named CREATOR, which Android looks up to create instances from
         * a Parcel.
         */
        @JvmField
        val CREATOR = ParcelCreator()
    }
}

/*
 * Checks that DeviceIdBagMap, a Parcelable map from device-id flag bits to DeviceIdBag entries,
 * survives being written to a Parcel and read back, and how it answers which ids are synced. Both
 * tests build a map by hand and put entries under distinct flag bits. The shared roundTrip helper
 * makes the copy, so the sync check that runs after it also shows that each bag's status crosses
 * the parcel.
 */
package com.baidu.newbridge.speech

import android.os.Parcel
import com.baidu.searchbox.common.security.DeviceIdBag
import com.baidu.searchbox.common.security.DeviceIdBagMap
import com.baidu.searchbox.common.security.DeviceIdFlags
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The device-id parcel (job 53): the map crosses a Parcel whole, and tells which ids the server has. */
@RunWith(RobolectricTestRunner::class)
class DeviceIdBagMapTest {

    /**
     * Writes the map, rewinds to position 0 so the read starts at the written object, and reads it
     * back with the map class's loader; recycle sits in finally so the Parcel is returned even
     * when the read throws.
     */
    private fun roundTrip(map: DeviceIdBagMap): DeviceIdBagMap {
        val parcel = Parcel.obtain()
        try {
            parcel.writeParcelable(map, 0)
            parcel.setDataPosition(0)
            return parcel.readParcelable(DeviceIdBagMap::class.java.classLoader)!!
        } finally {
            parcel.recycle()
        }
    }

    @Test
    fun mapRoundTripsThroughParcel() {
        val map = DeviceIdBagMap()
        map.put(DeviceIdFlags.FLAG_CUID, DeviceIdBag("cuid-1", DeviceIdBag.STATUS_SYNCED))
        // No status is passed here, so this entry tests the one-argument constructor's default.
        map.put(DeviceIdFlags.FLAG_OAID, DeviceIdBag("oaid-9"))

        val copy = roundTrip(map)
        assertEquals(2, copy.size)
        assertEquals("cuid-1", copy[DeviceIdFlags.FLAG_CUID]!!.id)
        assertEquals(DeviceIdBag.STATUS_SYNCED, copy[DeviceIdFlags.FLAG_CUID]!!.status)
        assertEquals("oaid-9", copy[DeviceIdFlags.FLAG_OAID]!!.id)
        // The bag built without a status comes back as STATUS_NONE, so the default status is
        // parceled too, not only explicit ones.
        assertEquals(DeviceIdBag.STATUS_NONE, copy[DeviceIdFlags.FLAG_OAID]!!.status)
        // getDeviceFlag ORs the keys of the stored entries, so CUID and OAID in give their union
        // out.
        assertEquals(DeviceIdFlags.FLAG_CUID or DeviceIdFlags.FLAG_OAID, copy.getDeviceFlag())
    }

    /** Synced only when every asked id is stored and has reached the server. */
    @Test
    fun syncNeedsEveryAskedIdStoredAndSynced() {
        val map = DeviceIdBagMap()
        map.put(DeviceIdFlags.FLAG_CUID, DeviceIdBag("cuid-1", DeviceIdBag.STATUS_SYNCED))
        // OAID gets a raw status of 1, which the asserts below treat as not synced.
        map.put(DeviceIdFlags.FLAG_OAID, DeviceIdBag("oaid-9", 1))

        assertTrue(map.isSync(DeviceIdFlags.FLAG_CUID))
        // With no argument isSync covers every stored id, so the unsynced OAID makes it false.
        assertFalse(map.isSync())
        // ANDROID_ID was never stored, so asking for it fails even though CUID itself is synced.
        assertFalse(map.isSync(DeviceIdFlags.FLAG_CUID or DeviceIdFlags.FLAG_ANDROID_ID))

        // The bag returned by the map is changed in place; the round trip then shows the new
        // status was kept and parceled.
        map[DeviceIdFlags.FLAG_OAID]!!.status = DeviceIdBag.STATUS_SYNCED
        assertTrue(roundTrip(map).isSync())
    }
}

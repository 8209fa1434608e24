// Stand-in for the Tapkey Mobile SDK (see concurrent.kt): hex coding of lock ids.
package com.tapkey.mobile.codec

object HexCodec {
    /** Lower-case hex, two digits a byte, the form the app's access points give lock ids in. */
    fun toHex(bytes: ByteArray): String = bytes.joinToString("") { "%02x".format(it) }
}

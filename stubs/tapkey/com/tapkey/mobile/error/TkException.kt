// Stand-in for the Tapkey Mobile SDK (see concurrent.kt): the SDK's error.
package com.tapkey.mobile.error

class TkException(message: String) : RuntimeException(message)

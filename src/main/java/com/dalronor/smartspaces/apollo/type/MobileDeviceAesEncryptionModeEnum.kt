package com.dalronor.smartspaces.apollo.type

/**
 * How the backend encrypts secrets for this device; the app decrypts AES-256-CBC.
 */
enum class MobileDeviceAesEncryptionModeEnum(
  val rawValue: String
) {
  AES_256_CBC("AES_256_CBC"),

  /**
   * Auto generated constant for unknown enum values
   */
  UNKNOWN__("UNKNOWN__");

  companion object {
    fun safeValueOf(rawValue: String): MobileDeviceAesEncryptionModeEnum =
        values().find { it.rawValue == rawValue } ?: UNKNOWN__
  }
}

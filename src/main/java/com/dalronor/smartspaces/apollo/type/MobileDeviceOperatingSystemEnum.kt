/*
 * Pairs each operating-system constant with the raw string used for it in GraphQL answers.
 */
package com.dalronor.smartspaces.apollo.type

enum class MobileDeviceOperatingSystemEnum(
  val rawValue: String
) {
  ANDROID("ANDROID"),

  /**
   * Auto generated constant for unknown enum values
   */
  UNKNOWN__("UNKNOWN__");

  companion object {
    /**
     * Any string not listed, even one differing only in case, gives UNKNOWN__ instead of throwing.
     */
    fun safeValueOf(rawValue: String): MobileDeviceOperatingSystemEnum =
        values().find { it.rawValue == rawValue } ?: UNKNOWN__
  }
}

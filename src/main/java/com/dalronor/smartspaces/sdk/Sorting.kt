/*
 * How units or devices are ordered: not at all, or by distance.
 */
package com.dalronor.smartspaces.sdk

enum class Sorting { None, Distance }

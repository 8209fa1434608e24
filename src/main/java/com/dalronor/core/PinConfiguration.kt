/*
 * Lists the three PIN configurations as they stand: Always, Never and Unprotected.
 */
package com.dalronor.core

enum class PinConfiguration { Always, Never, Unprotected }

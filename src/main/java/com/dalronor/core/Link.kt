/*
 * Pairs a link's title with its URL string; being a data class, two links are equal when both
 * fields match.
 */
package com.dalronor.core

data class Link(val title: String, val url: String)

/*
 * One page of manifest results, with the total count and a nullable offset for the next page.
 */
package com.evtavio.wallpaperswitcher.data.source.local

data class ManifestPage(
    val items: List<RemoteImage>,
    val total: Int,
    val nextOffset: Int?,
)

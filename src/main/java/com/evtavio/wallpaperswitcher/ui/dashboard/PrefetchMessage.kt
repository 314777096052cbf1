package com.evtavio.wallpaperswitcher.ui.dashboard

/** The "prefetch requested" notice. */
enum class PrefetchMessage { Requested }

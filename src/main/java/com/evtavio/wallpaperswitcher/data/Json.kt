package com.evtavio.wallpaperswitcher.data

import org.json.JSONObject

/** Texte de [key], ou `null` s'il est absent, nul ou vide. */
fun JSONObject.optTextOrNull(key: String): String? =
    if (isNull(key)) null else optString(key).takeIf { it.isNotEmpty() }

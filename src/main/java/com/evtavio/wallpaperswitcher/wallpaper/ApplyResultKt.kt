/*
 * Classifies each failure reason as worth retrying or final. Because the when is exhaustive, a
 * newly added Reason will not compile until it is classified here.
 */
@file:JvmName("ApplyResultKt")

package com.evtavio.wallpaperswitcher.wallpaper

/**
 * Les [ApplyResult.Reason] pour lesquelles une nouvelle tentative peut réussir (décodage,
 * encodage ou écriture ratés). Les autres restent définitives.
 */
val ApplyResult.Failure.isRetryable: Boolean
    get() =
        when (reason) {
            // Out-of-memory while preparing the image is also reported as DECODE_FAILED.
            ApplyResult.Reason.DECODE_FAILED,
            ApplyResult.Reason.ENCODE_FAILED,
            ApplyResult.Reason.WRITE_FAILED,
            -> true
            ApplyResult.Reason.UNSUPPORTED,
            ApplyResult.Reason.NOT_ALLOWED,
            ApplyResult.Reason.LOCK_NOT_SUPPORTED,
            ApplyResult.Reason.NO_CACHED_IMAGE,
            -> false
        }

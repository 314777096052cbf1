/*
 * Holds the user's rotation settings as one immutable value with a default for every field, and
 * works out from those fields which image sources are usable and what the quiet-hours window is.
 * Every derived property is a getter, so it is recomputed on each access and always matches the
 * current field values. Quiet-hour bounds are stored as minute-of-day integers and become
 * LocalTime values only when quietHours is called.
 */
package com.evtavio.wallpaperswitcher.data.settings

import com.evtavio.wallpaperswitcher.domain.rotation.RotationPolicy
import com.evtavio.wallpaperswitcher.domain.schedule.Interval
import com.evtavio.wallpaperswitcher.domain.schedule.QuietHours
import com.evtavio.wallpaperswitcher.domain.wallpaper.WallpaperTarget
import java.time.Instant
import java.time.LocalTime
import java.time.ZoneId

/**
 * User-editable rotation settings.
 *
 * - [quietHoursStartMinutes] / [quietHoursEndMinutes] are minutes-since-midnight
 *   stored as Int. The domain's [QuietHours] needs LocalTime; we only convert
 *   at read time.
 */
data class RotationSettings(
  val enabled: Boolean = DEFAULT_ENABLED,
  val interval: Interval = Interval.DEFAULT,
  val target: WallpaperTarget = WallpaperTarget.DEFAULT,
  val quietHoursEnabled: Boolean = DEFAULT_QUIET_HOURS_ENABLED,
  val respectDnd: Boolean = DEFAULT_RESPECT_DND,
  val quietHoursStartMinutes: Int = DEFAULT_QUIET_START_MINUTES,
  val quietHoursEndMinutes: Int = DEFAULT_QUIET_END_MINUTES,
  val lastAppliedAt: Instant? = null,
  val localSourceEnabled: Boolean = false,
  val localSourceUrl: String = "",
  val localSourceToken: String = "",
  val localSourceFolder: String? = null,
  val cacheMaxBytes: Long = DEFAULT_CACHE_MAX_BYTES,
  val prefetchTarget: Int = DEFAULT_PREFETCH_TARGET,
  val prefetchOnMobileData: Boolean = DEFAULT_PREFETCH_ON_MOBILE_DATA,
  val cooldownSize: Int = DEFAULT_COOLDOWN_SIZE,
  val dynamicColors: Boolean = DEFAULT_DYNAMIC_COLORS,
  // Unsplash source — opt-in. Needs a user-supplied app Access Key.
  val unsplashEnabled: Boolean = false,
  val unsplashAccessKey: String = "",
  val unsplashQuery: String = "",
  val unsplashOrientation: String = DEFAULT_UNSPLASH_ORIENTATION,
  // Reddit source — opt-in. The user provides one or more subreddit names.
  val redditEnabled: Boolean = false,
  val redditSubreddits: String = "",
  val redditSort: String = DEFAULT_REDDIT_SORT,
  val redditWindow: String = DEFAULT_REDDIT_WINDOW,
) {
  /**
   * Enabling Unsplash is not enough: a blank or whitespace-only access key keeps this false, and
   * that also keeps Unsplash out of enabledSourceIds.
   */
  val unsplashConfigured: Boolean
    get() = unsplashEnabled && unsplashAccessKey.isNotBlank()

  /** Split [redditSubreddits] into a clean list (whitespace, commas and '+' tolerated). */
  val redditSubredditList: List<String>
    get() = redditSubreddits
      .split(',', ' ', '\n', '+')
      .map { it.trim().removePrefix("r/").removePrefix("/r/") }
      .filter { it.isNotEmpty() }

  /**
   * The check runs on the parsed list, not the raw text, so input like "r/ , +" counts as
   * unconfigured. After splitting and removing the prefix, every piece is empty and gets filtered
   * out.
   */
  val redditConfigured: Boolean
    get() = redditEnabled && redditSubredditList.isNotEmpty()

  /** Identifiers for sources the user has switched on and configured. */
  val enabledSourceIds: Set<String>
    get() = buildSet {
      // buildSet keeps insertion order, so the ids iterate as local, unsplash, reddit, or
      // whichever subset of those is configured.
      if (localSourceConfigured) add(SOURCE_LOCAL)
      if (unsplashConfigured) add(SOURCE_UNSPLASH)
      if (redditConfigured) add(SOURCE_REDDIT)
    }

  /** True if at least one image source is ready. */
  val anySourceConfigured: Boolean get() = enabledSourceIds.isNotEmpty()

  /**
   * All three conditions must hold. localSourceFolder is not checked, so a null folder still
   * counts as configured.
   */
  val localSourceConfigured: Boolean
    get() = localSourceEnabled && localSourceUrl.isNotBlank() && localSourceToken.isNotBlank()

  /**
   * The stored minutes are ignored while quiet hours are off. The zone default is evaluated on
   * each call, not captured once.
   */
  fun quietHours(zone: ZoneId = ZoneId.systemDefault()): QuietHours? {
    if (!quietHoursEnabled) return null
    // Start and end are passed as they are, with no ordering enforced. The defaults of 23:00 and
    // 07:00 give a start later than the end.
    return QuietHours(
      start = minutesToLocalTime(quietHoursStartMinutes),
      end = minutesToLocalTime(quietHoursEndMinutes),
      zone = zone,
    )
  }

  companion object {
    const val DEFAULT_ENABLED: Boolean = true
    const val DEFAULT_QUIET_HOURS_ENABLED: Boolean = false
    const val DEFAULT_RESPECT_DND: Boolean = true
    /**
     * 23 * 60 = 1380 and 7 * 60 = 420, both within 0..1439.
     */
    const val DEFAULT_QUIET_START_MINUTES: Int = 23 * 60  // 23:00
    const val DEFAULT_QUIET_END_MINUTES: Int = 7 * 60     // 07:00
    /**
     * 500 * 1024 * 1024 = 524,288,000 bytes.
     */
    const val DEFAULT_CACHE_MAX_BYTES: Long = 500L * 1024L * 1024L  // 500 MiB
    const val DEFAULT_PREFETCH_ON_MOBILE_DATA: Boolean = false
    const val DEFAULT_DYNAMIC_COLORS: Boolean = false
    const val DEFAULT_PREFETCH_TARGET: Int = 8

    // Values accepted by the respective API orientation / sort / window
    // parameters, kept as raw strings.
    val UNSPLASH_ORIENTATIONS: List<String> = listOf("portrait", "landscape", "squarish")
    /**
     * Each default string below appears in its matching list, but the constructor does not check
     * stored values against these lists.
     */
    val REDDIT_SORTS: List<String> = listOf("hot", "top", "new", "rising")
    val REDDIT_WINDOWS: List<String> = listOf("hour", "day", "week", "month", "year", "all")

    /**
     * These are the only ids enabledSourceIds can contain.
     */
    const val SOURCE_LOCAL = "local"
    const val SOURCE_UNSPLASH = "unsplash"
    const val SOURCE_REDDIT = "reddit"
    const val DEFAULT_UNSPLASH_ORIENTATION = "portrait"
    const val DEFAULT_REDDIT_SORT = "top"
    const val DEFAULT_REDDIT_WINDOW = "day"
    val DEFAULT_COOLDOWN_SIZE: Int = RotationPolicy.DEFAULT_COOLDOWN_SIZE
    // Bounds for the prefetch target.
    const val MIN_PREFETCH_TARGET: Int = 1
    /**
     * The constructor does not clamp prefetchTarget to these bounds. The default of 8 lies inside
     * 1..64.
     */
    const val MAX_PREFETCH_TARGET: Int = 64

    // Minutes in one day.
    const val MINUTES_PER_DAY: Int = 24 * 60

    /**
     * Shift a minute-of-day value by [deltaMinutes] with wrap-around that
     * handles negative deltas the way `(-5 + 1440) % 1440 = 1435` expects.
     * Pure-Kotlin `%` returns the dividend's sign, so `-1 % 1440 = -1` —
     * out of the 0..1439 range. `((n % m) + m) % m` is the standard fix.
     */
    fun shiftMinutes(minutes: Int, deltaMinutes: Int): Int =
      ((minutes + deltaMinutes) % MINUTES_PER_DAY + MINUTES_PER_DAY) % MINUTES_PER_DAY

    /** Minutes-since-midnight → [LocalTime]. Wraps values outside one day back into it. */
    fun minutesToLocalTime(minutes: Int): LocalTime {
      // For -90, -90 % 1440 = -90, then (-90 + 1440) % 1440 = 1350, which gives 22:30. For 1500
      // the result is 60, which gives 01:00.
      val wrapped = ((minutes % MINUTES_PER_DAY) + MINUTES_PER_DAY) % MINUTES_PER_DAY
      // Because wrapped is in 0..1439, the hour is 0..23 and the minute is 0..59, so LocalTime.of
      // gets valid arguments.
      return LocalTime.of(wrapped / 60, wrapped % 60)
    }
  }
}

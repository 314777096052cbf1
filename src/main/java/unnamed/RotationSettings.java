/*
 * Immutable snapshot of rotation preferences: scheduling (interval, quiet hours, do-not-disturb),
 * cache and prefetch limits, per-source settings for a local server, Unsplash and Reddit, and
 * update-check bookkeeping. getSources works out which sources are usable from each enabled flag
 * plus non-blank credentials. Reddit counts as usable only when parseSubreddits yields at least
 * one name. equals, hashCode and toString cover every field in constructor order, and the nullable
 * fields go through null-tolerant checks.
 */
package unnamed;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class RotationSettings {

    /**
     * Stored only; the source-activity checks below do not read this flag.
     */
    public final boolean enabled;
    /**
     * Must be non-null (the constructor checks this). DelayCalculator.coerceDelay derives a delay
     * from its duration.
     */
    public final ForegroundPolicy interval;
    public final CycleTarget target;
    public final boolean quietHoursEnabled;
    public final boolean respectDnd;
    /**
     * Quiet-hours bounds held as minute counts. No range or order check is made here, so an end
     * before the start is kept as passed.
     */
    public final int quietHoursStartMinutes;
    public final int quietHoursEndMinutes;
    /**
     * May be null; equals and hashCode both handle the null case.
     */
    public final Instant lastAppliedAt;
    /**
     * The local source is active only when this flag is set and both the URL and the token are
     * non-blank.
     */
    public final boolean localSourceEnabled;
    public final String localSourceUrl;
    public final String localSourceToken;
    public final long cacheMaxBytes;
    public final int prefetchTarget;
    public final boolean prefetchOnMobileData;
    public final int cooldownSize;
    public final boolean dynamicColors;
    public final boolean unsplashEnabled;
    public final String unsplashAccessKey;
    public final String unsplashQuery;
    /**
     * Not checked against ORIENTATIONS; any string is kept as given.
     */
    public final String unsplashOrientation;
    public final boolean redditEnabled;
    /**
     * Free-form list text that parseSubreddits splits on commas, spaces, newlines and plus signs.
     * equals calls String.equals on it, so it must be non-null there.
     */
    public final String redditSubreddits;
    /**
     * redditSort and redditWindow are not checked against REDDIT_SORTS or REDDIT_WINDOWS in this
     * class.
     */
    public final String redditSort;
    public final String redditWindow;
    public final boolean updateAutoCheck;
    /**
     * Each boxed update field may be null; equals and hashCode handle null for each one
     * separately.
     */
    public final Integer updateAvailableVersionCode;
    public final String updateAvailableVersion;
    public final Integer updateSkippedVersionCode;
    public final Long updateLastCheckAt;
    public final String updateLastEvent;

    /**
     * Lists of accepted values; nothing in this class checks the fields against them.
     */
    public static final List ORIENTATIONS = CollectionHelpers.listOf(new String[]{"portrait", "landscape", "squarish"});
    public static final List REDDIT_SORTS = CollectionHelpers.listOf(new String[]{"hot", "top", "new", "rising"});
    public static final List REDDIT_WINDOWS = CollectionHelpers.listOf(new String[]{"hour", "day", "week", "month", "year", "all"});

    
    /**
     * Takes every field in declaration order and stores it unchanged.
     */
    public RotationSettings(boolean enabled, ForegroundPolicy interval, CycleTarget target, 
                           boolean quietHoursEnabled, boolean respectDnd, 
                           int quietHoursStartMinutes, int quietHoursEndMinutes, 
                           Instant lastAppliedAt, boolean localSourceEnabled, 
                           String localSourceUrl, String localSourceToken, 
                           long cacheMaxBytes, int prefetchTarget, 
                           boolean prefetchOnMobileData, int cooldownSize, 
                           boolean dynamicColors, boolean unsplashEnabled, 
                           String unsplashAccessKey, String unsplashQuery, 
                           String unsplashOrientation, boolean redditEnabled, 
                           String redditSubreddits, String redditSort, 
                           String redditWindow, boolean updateAutoCheck, 
                           Integer updateAvailableVersionCode, 
                           String updateAvailableVersion, 
                           Integer updateSkippedVersionCode, 
                           Long updateLastCheckAt, String updateLastEvent) {
        // getClass on a null reference throws NullPointerException, so interval and target must be
        // non-null. Other reference parameters are not checked here, although equals and hashCode
        // later call methods on most of the String fields.
        interval.getClass();
        target.getClass();
        this.enabled = enabled;
        this.interval = interval;
        this.target = target;
        this.quietHoursEnabled = quietHoursEnabled;
        this.respectDnd = respectDnd;
        this.quietHoursStartMinutes = quietHoursStartMinutes;
        this.quietHoursEndMinutes = quietHoursEndMinutes;
        this.lastAppliedAt = lastAppliedAt;
        this.localSourceEnabled = localSourceEnabled;
        this.localSourceUrl = localSourceUrl;
        this.localSourceToken = localSourceToken;
        this.cacheMaxBytes = cacheMaxBytes;
        this.prefetchTarget = prefetchTarget;
        this.prefetchOnMobileData = prefetchOnMobileData;
        this.cooldownSize = cooldownSize;
        this.dynamicColors = dynamicColors;
        this.unsplashEnabled = unsplashEnabled;
        this.unsplashAccessKey = unsplashAccessKey;
        this.unsplashQuery = unsplashQuery;
        this.unsplashOrientation = unsplashOrientation;
        this.redditEnabled = redditEnabled;
        this.redditSubreddits = redditSubreddits;
        this.redditSort = redditSort;
        this.redditWindow = redditWindow;
        this.updateAutoCheck = updateAutoCheck;
        this.updateAvailableVersionCode = updateAvailableVersionCode;
        this.updateAvailableVersion = updateAvailableVersion;
        this.updateSkippedVersionCode = updateSkippedVersionCode;
        this.updateLastCheckAt = updateLastCheckAt;
        this.updateLastEvent = updateLastEvent;
    }

    /**
     * Returns the ids of the currently usable sources; when no source is active the collection
     * holds no ids.
     */
    public final CacheFilter getSources() {
        CacheFilter sources = new CacheFilter();
        // Ids are added in a fixed order: local, then unsplash, then reddit.
        if (isLocalSourceActive()) sources.add("local");
        if (isUnsplashActive()) sources.add("unsplash");
        if (isRedditActive()) sources.add("reddit");
        return SetUtils.build(sources);
    }

    /**
     * Needs all three conditions; a blank URL or blank token leaves the source inactive even when
     * it is enabled.
     */
    public final boolean isLocalSourceActive() {
        return this.localSourceEnabled 
                && !StringUtils.isBlank(this.localSourceUrl) 
                && !StringUtils.isBlank(this.localSourceToken);
    }

    public final boolean isRedditActive() {
        // Parses the subreddit text on every call. An entry such as "r/" on its own reduces to
        // nothing, so the source stays inactive.
        return this.redditEnabled && !this.parseSubreddits().isEmpty();
    }

    /**
     * Splits the text, trims each token, strips a leading "r/" and then a leading "/r/", and keeps
     * only non-empty names. For example "r/Art, /r/pics+cats" gives [Art, pics, cats].
     */
    public final ArrayList parseSubreddits() {
        Iterable tokens = StringUtils.split(this.redditSubreddits, 
                new char[]{',', ' ', '\n', '+'});
        // Initial capacity comes from the token-count helper and is only a sizing hint.
        ArrayList names = new ArrayList(CollectionHelpers.sizeOrDefault(tokens));
        
        Iterator iterator = tokens.iterator();
        while (iterator.hasNext()) {
            String token = (String) iterator.next();
            // Order matters: "r/" is tried first, so "/r/pics" passes that step untouched and
            // loses "/r/" in the second step, while "r//r/x" loses both prefixes and becomes "x".
            String name = StringUtils.removePrefix(StringUtils.trim(token).toString(), "r/");
            names.add(StringUtils.removePrefix(name, "/r/"));
        }
        
        ArrayList filteredNames = new ArrayList();
        Iterator nameIterator = names.iterator();
        while (nameIterator.hasNext()) {
            Object name = nameIterator.next();
            // Drops names that end up empty, such as a bare "r/" or "/r/" token, so they never
            // count toward Reddit being active.
            if (((String) name).length() > 0) {
                filteredNames.add(name);
            }
        }
        return filteredNames;
    }

    public final boolean isUnsplashActive() {
        // Only the access key has to be non-blank; the query and orientation may be empty.
        return this.unsplashEnabled && !StringUtils.isBlank(this.unsplashAccessKey);
    }

    /**
     * Compares fields in constructor order. interval and target are compared by reference. String
     * fields without null handling use String.equals, so they must be non-null on this instance.
     * Nullable fields go through ObjectEquals.areEqual.
     */
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof RotationSettings)) return false;
        RotationSettings settings = (RotationSettings) other;
        return this.enabled == settings.enabled 
                && this.interval == settings.interval 
                && this.target == settings.target 
                && this.quietHoursEnabled == settings.quietHoursEnabled 
                && this.respectDnd == settings.respectDnd 
                && this.quietHoursStartMinutes == settings.quietHoursStartMinutes 
                && this.quietHoursEndMinutes == settings.quietHoursEndMinutes 
                && ObjectEquals.areEqual(this.lastAppliedAt, settings.lastAppliedAt) 
                && this.localSourceEnabled == settings.localSourceEnabled 
                && this.localSourceUrl.equals(settings.localSourceUrl) 
                && this.localSourceToken.equals(settings.localSourceToken) 
                && this.cacheMaxBytes == settings.cacheMaxBytes 
                && this.prefetchTarget == settings.prefetchTarget 
                && this.prefetchOnMobileData == settings.prefetchOnMobileData 
                && this.cooldownSize == settings.cooldownSize 
                && this.dynamicColors == settings.dynamicColors 
                && this.unsplashEnabled == settings.unsplashEnabled 
                && this.unsplashAccessKey.equals(settings.unsplashAccessKey) 
                && this.unsplashQuery.equals(settings.unsplashQuery) 
                && this.unsplashOrientation.equals(settings.unsplashOrientation) 
                && this.redditEnabled == settings.redditEnabled 
                && this.redditSubreddits.equals(settings.redditSubreddits) 
                && this.redditSort.equals(settings.redditSort) 
                && this.redditWindow.equals(settings.redditWindow) 
                && this.updateAutoCheck == settings.updateAutoCheck 
                && ObjectEquals.areEqual(this.updateAvailableVersionCode, settings.updateAvailableVersionCode) 
                && ObjectEquals.areEqual(this.updateAvailableVersion, settings.updateAvailableVersion) 
                && ObjectEquals.areEqual(this.updateSkippedVersionCode, settings.updateSkippedVersionCode) 
                && ObjectEquals.areEqual(this.updateLastCheckAt, settings.updateLastCheckAt) 
                && ObjectEquals.areEqual(this.updateLastEvent, settings.updateLastEvent);
    }

    public final int hashCode() {
        // Starts from the enabled flag and folds in every other field with multiplier 31, in the
        // same order as equals, so equal settings hash equally. The HashCombiner and StringFormat
        // helpers fold each value by its type.
        int result = Boolean.hashCode(this.enabled);
        result = result * 31 + this.interval.hashCode();
        result = result * 31 + this.target.hashCode();
        result = HashCombiner.combineBoolean(result * 31, 31, this.quietHoursEnabled);
        result = HashCombiner.combineBoolean(result, 31, this.respectDnd);
        result = StringFormat.combineInt(this.quietHoursStartMinutes, result, 31);
        result = StringFormat.combineInt(this.quietHoursEndMinutes, result, 31);
        // A null lastAppliedAt contributes 0, matching the null-tolerant comparison in equals.
        int hash = (this.lastAppliedAt == null) ? 0 : this.lastAppliedAt.hashCode();
        result = HashCombiner.combineBoolean((result + hash) * 31, 31, this.localSourceEnabled);
        result = HashCombiner.combineString(this.localSourceUrl, result, 31);
        result = HashCombiner.combineString(this.localSourceToken, result, 31);
        result = StringFormat.combineLong(result, 31, this.cacheMaxBytes);
        result = StringFormat.combineInt(this.prefetchTarget, result, 31);
        result = HashCombiner.combineBoolean(result, 31, this.prefetchOnMobileData);
        result = StringFormat.combineInt(this.cooldownSize, result, 31);
        result = HashCombiner.combineBoolean(result, 31, this.dynamicColors);
        result = HashCombiner.combineBoolean(result, 31, this.unsplashEnabled);
        result = HashCombiner.combineString(this.unsplashAccessKey, result, 31);
        result = HashCombiner.combineString(this.unsplashQuery, result, 31);
        result = HashCombiner.combineString(this.unsplashOrientation, result, 31);
        result = HashCombiner.combineBoolean(result, 31, this.redditEnabled);
        result = HashCombiner.combineString(this.redditSubreddits, result, 31);
        result = HashCombiner.combineString(this.redditSort, result, 31);
        result = HashCombiner.combineString(this.redditWindow, result, 31);
        result = HashCombiner.combineBoolean(result, 31, this.updateAutoCheck);
        Integer availableVersionCode = this.updateAvailableVersionCode;
        // Each nullable update field adds 0 when null before the next multiply by 31; the last
        // field is added without a trailing multiply.
        result = (result + ((availableVersionCode == null) ? 0 : availableVersionCode.hashCode())) * 31;
        String availableVersion = this.updateAvailableVersion;
        result = (result + ((availableVersion == null) ? 0 : availableVersion.hashCode())) * 31;
        Integer skippedVersionCode = this.updateSkippedVersionCode;
        result = (result + ((skippedVersionCode == null) ? 0 : skippedVersionCode.hashCode())) * 31;
        Long lastCheckAt = this.updateLastCheckAt;
        result = (result + ((lastCheckAt == null) ? 0 : lastCheckAt.hashCode())) * 31;
        String lastEvent = this.updateLastEvent;
        return result + ((lastEvent == null) ? 0 : lastEvent.hashCode());
    }

    public final String toString() {
        // Lists every field in constructor order. Pairs of string fields are written through
        // StringFormat.appendPairs.
        StringBuilder sb = new StringBuilder();
        sb.append("RotationSettings(enabled=").append(this.enabled);
        sb.append(", interval=").append(this.interval);
        sb.append(", target=").append(this.target);
        sb.append(", quietHoursEnabled=").append(this.quietHoursEnabled);
        sb.append(", respectDnd=").append(this.respectDnd);
        sb.append(", quietHoursStartMinutes=").append(this.quietHoursStartMinutes);
        sb.append(", quietHoursEndMinutes=").append(this.quietHoursEndMinutes);
        sb.append(", lastAppliedAt=").append(this.lastAppliedAt);
        sb.append(", localSourceEnabled=").append(this.localSourceEnabled);
        sb.append(", localSourceUrl=").append(this.localSourceUrl);
        sb.append(", localSourceToken=").append(this.localSourceToken);
        sb.append(", cacheMaxBytes=").append(this.cacheMaxBytes);
        sb.append(", prefetchTarget=").append(this.prefetchTarget);
        sb.append(", prefetchOnMobileData=").append(this.prefetchOnMobileData);
        sb.append(", cooldownSize=").append(this.cooldownSize);
        sb.append(", dynamicColors=").append(this.dynamicColors);
        sb.append(", unsplashEnabled=").append(this.unsplashEnabled);
        sb.append(", unsplashAccessKey=").append(this.unsplashAccessKey);
        StringFormat.appendPairs(sb, ", unsplashQuery=", this.unsplashQuery, ", unsplashOrientation=", this.unsplashOrientation);
        sb.append(", redditEnabled=").append(this.redditEnabled);
        sb.append(", redditSubreddits=").append(this.redditSubreddits);
        StringFormat.appendPairs(sb, ", redditSort=", this.redditSort, ", redditWindow=", this.redditWindow);
        sb.append(", updateAutoCheck=").append(this.updateAutoCheck);
        sb.append(", updateAvailableVersionCode=").append(this.updateAvailableVersionCode);
        sb.append(", updateAvailableVersion=").append(this.updateAvailableVersion);
        sb.append(", updateSkippedVersionCode=").append(this.updateSkippedVersionCode);
        sb.append(", updateLastCheckAt=").append(this.updateLastCheckAt);
        sb.append(", updateLastEvent=").append(this.updateLastEvent);
        sb.append(")");
        return sb.toString();
    }
}

/*
 * Runs one of four suspendable bodies chosen by the variant byte: applying a wallpaper image,
 * uploading a file to a server, recording the last applied wallpaper in preferences, or launching
 * two background tasks in a scope. invoke builds a fresh copy through create, bound to the given
 * continuation, and runs that copy's invokeSuspend with the unit value. create carries over the
 * three captured arguments and decides where the receiver comes from. Each body casts first,
 * second and third to types that depend on the variant, and rethrows any failure passed in as the
 * previous result before doing its work.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.evtavio.wallpaperswitcher.R;

import java.io.File;
import java.io.IOException;
import java.time.Instant;
import java.util.Locale;

public final class WallpaperTask extends SuspendLambdaBase implements SuspendAction
{
    /**
     * Selects the body: 0 launches tasks, 1 uploads, 2 writes preferences, and any other value
     * (create uses 3) applies a wallpaper. The same value decides how first, second and third are
     * cast.
     */
    public final byte switchingField;
    /**
     * Target object for the body: a scope, server client, preference editor or wallpaper applier.
     * It is not final because create assigns it after construction for variants 0 and 2.
     */
    public Object receiver;
    public final Object first;
    public final Object second;
    public final Object third;

    /**
     * Used when the receiver is already known; create rebuilds variants 1 and 3 through this
     * constructor so that the existing receiver carries over.
     */
    public WallpaperTask(Object receiver, Object first, Object second, Object third, CoroutineContinuation continuation, byte variant) {
        super(2, continuation);
        this.switchingField = variant;
        this.receiver = receiver;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public final Object invoke(final Object p1, final Object p2) {
        byte switchingField = this.switchingField;
        final UnitValue unit = UnitValue.INSTANCE;
        switch (switchingField) {
            default: {
                final ScopeProvider scopeProvider = (ScopeProvider)p1;
                return ((WallpaperTask)this.create((CoroutineContinuation)p2, scopeProvider)).invokeSuspend(unit);
            }
            case 2: {
                final PreferenceEditor preferences = (PreferenceEditor)p1;
                ((WallpaperTask)this.create((CoroutineContinuation)p2, preferences)).invokeSuspend(unit);
                return unit;
            }
            case 1: {
                final ScopeProvider scopeProvider2 = (ScopeProvider)p1;
                return ((WallpaperTask)this.create((CoroutineContinuation)p2, scopeProvider2)).invokeSuspend(unit);
            }
            case 0: {
                final ScopeProvider scopeProvider3 = (ScopeProvider)p1;
                ((WallpaperTask)this.create((CoroutineContinuation)p2, scopeProvider3)).invokeSuspend(unit);
                return unit;
            }
        }
    }

    @Override
    public final CoroutineContinuation create(final CoroutineContinuation continuation, final Object newReceiver) {
        final byte switchingField = this.switchingField;
        final Object third = this.third;
        final Object second = this.second;
        final Object first = this.first;
        switch (switchingField) {
            default: {
                return new WallpaperTask(this.receiver, first, second, third, continuation, (byte)3);
            }
            case 2: {
                final WallpaperTask wallpaperTask = new WallpaperTask((Integer)first, (String)second, (Instant)third, continuation, (byte)2);
                wallpaperTask.receiver = newReceiver;
                return wallpaperTask;
            }
            case 1: {
                return new WallpaperTask(this.receiver, first, second, third, continuation, (byte)1);
            }
            case 0: {
                final WallpaperTask wallpaperTask2 = new WallpaperTask((WallpaperRepository)first, (SettingsStore)second, (ImageProcessor)third, continuation, (byte)0);
                wallpaperTask2.receiver = newReceiver;
                return wallpaperTask2;
            }
        }
    }

    @Override
    public final Object invokeSuspend(final Object previousResult) {
        final byte switchingField = this.switchingField;
        final UnitValue unit = UnitValue.INSTANCE;
        final Object third = this.third;
        final Object second = this.second;
        final Object first = this.first;
        Bitmap scaledBitmap = null;
        switch (switchingField) {
            default: {
                // Rethrows a failure carried in previousResult before any work starts, so a failed
                // resume never reaches the wallpaper code.
                ResultSupport.throwOnFailure(previousResult);
                final WallpaperApplier wallpaperApplier = (WallpaperApplier)this.receiver;
                Object result;
                // Support and permission are checked before decoding, so a device that cannot take
                // a wallpaper gets a failure result without the image being read.
                if (!wallpaperApplier.wallpaperManager.isWallpaperSupported()) {
                    result = WallpaperApplier.failureResult(ApplyStatus.UNSUPPORTED, "l'appareil ne g\u00e8re pas les fonds d'\u00e9cran");
                }
                else if (!wallpaperApplier.wallpaperManager.isSetWallpaperAllowed()) {
                    result = WallpaperApplier.failureResult(ApplyStatus.NOT_ALLOWED, "\u00e9criture interdite par le syst\u00e8me");
                }
                else {
                    final ImageSource imageSource = (ImageSource)first;
                    final CycleTarget cycleTarget = (CycleTarget)second;
                    final TargetSize targetSize = (TargetSize)third;
                    final Context context = wallpaperApplier.context;
                    final BitmapFactory.Options options = new BitmapFactory.Options();
                    // The first pass reads only the image dimensions, without allocating pixels,
                    // so that a sample size can be chosen.
                    options.inJustDecodeBounds = true;
                    // The bundled sample drawable and a file path are the two accepted sources;
                    // any other ImageSource type ends the body with null.
                    if (imageSource instanceof ResourceSource) {
                        BitmapFactory.decodeResource(context.getResources(), R.drawable.m1_sample_wallpaper, options);
                    }
                    else {
                        if (!(imageSource instanceof FileSource)) {
                            Checks.unreachable();
                            result = null;
                            return result;
                        }
                        BitmapFactory.decodeFile(((FileSource)imageSource).file.getAbsolutePath(), options);
                    }
                    Bitmap bitmap;
                    // Zero or negative bounds mean the first pass could not read the image, and
                    // that case leads to the DECODE_FAILED result below.
                    if (options.outWidth > 0 && options.outHeight > 0) {
                        final BitmapFactory.Options options2 = new BitmapFactory.Options();
                        final int outWidth = options.outWidth;
                        final int outHeight = options.outHeight;
                        final int targetWidth = targetSize.width;
                        final int targetHeight = targetSize.height;
                        if (outWidth <= 0 || outHeight <= 0) {
                            Checks.fail("source size must be positive");
                            result = null;
                            return result;
                        }
                        if (targetWidth <= 0 || targetHeight <= 0) {
                            Checks.fail("target size must be positive");
                            result = null;
                            return result;
                        }
                        // largest power of two (at most 8) that keeps the decoded image at least the target size
                        int sampleSize = 1;
                        // Integer division is used. Example: a 4000x3000 source for a 900x700
                        // target goes from 1 to 2 (2000x1500 still fits) and then to 4 (1000x750
                        // fits). It stops there because 500x375 at 8 would be smaller than the
                        // target.
                        while (sampleSize < 8 && outWidth / (sampleSize * 2) >= targetWidth && outHeight / (sampleSize * 2) >= targetHeight) {
                            sampleSize *= 2;
                        }
                        options2.inSampleSize = sampleSize;
                        // The second pass decodes the pixels at the chosen sample size with four
                        // bytes per pixel.
                        options2.inPreferredConfig = Bitmap.Config.ARGB_8888;
                        if (imageSource instanceof ResourceSource) {
                            bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.m1_sample_wallpaper, options2);
                        }
                        else {
                            if (!(imageSource instanceof FileSource)) {
                                Checks.unreachable();
                                result = null;
                                return result;
                            }
                            bitmap = BitmapFactory.decodeFile(((FileSource)imageSource).file.getAbsolutePath(), options2);
                        }
                    }
                    else {
                        bitmap = null;
                    }
                    // A null bitmap covers both cases: bounds that could not be read and a full
                    // decode that failed.
                    if (bitmap == null) {
                        result = WallpaperApplier.failureResult(ApplyStatus.DECODE_FAILED, "image introuvable ou illisible");
                    }
                    else {
                        try {
                            // cropAndScale may return its input unchanged. scaledBitmap is set
                            // only when a separate bitmap comes back, so the finally block never
                            // recycles one object through both variables.
                            final Bitmap cropAndScale = WallpaperApplier.cropAndScale(bitmap, targetSize);
                            if (cropAndScale != bitmap) {
                                scaledBitmap = cropAndScale;
                            }
                            final byte[] encodeJpeg = WallpaperApplier.encodeJpeg(cropAndScale);
                            if (encodeJpeg == null) {
                                result = WallpaperApplier.failureResult(ApplyStatus.ENCODE_FAILED, "encodage JPEG impossible");
                            }
                            else {
                                final int width = cropAndScale.getWidth();
                                final int height = cropAndScale.getHeight();
                                result = wallpaperApplier.applyJpeg(encodeJpeg, cycleTarget, width, height);
                            }
                        }
                        catch (final OutOfMemoryError outOfMemoryError) {
                            Log.w("WallpaperSwitcher", "m\u00e9moire insuffisante pendant le traitement de l'image", (Throwable)outOfMemoryError);
                            result = WallpaperApplier.failureResult(ApplyStatus.DECODE_FAILED, "m\u00e9moire insuffisante");
                        }
                        finally {
                            // Both bitmaps are released whether applying succeeded, failed or
                            // threw. The isRecycled check skips the source bitmap if it was
                            // already recycled.
                            if (scaledBitmap != null) {
                                scaledBitmap.recycle();
                            }
                            if (!bitmap.isRecycled()) {
                                bitmap.recycle();
                            }
                        }
                    }
                }
                return result;
            }
            case 2: {
                ResultSupport.throwOnFailure(previousResult);
                // Variant 2: the receiver is a preference editor, first is the wallpaper index,
                // second its name and third the moment it was applied.
                final PreferenceKey nameKey = PreferenceKeys.LAST_NAME;
                final PreferenceKey indexKey = PreferenceKeys.LAST_INDEX;
                final PreferenceEditor preferences = (PreferenceEditor)this.receiver;
                final Integer index = (Integer)first;
                final String name = (String)second;
                final Instant instant = (Instant)third;
                // A null index clears both the index and the name, so the two keys never disagree.
                // With an index present, a null name is stored as an empty string.
                if (index == null) {
                    preferences.remove(indexKey);
                    preferences.remove(nameKey);
                }
                else {
                    preferences.set(indexKey, index);
                    preferences.set(nameKey, name != null ? name : "");
                }
                // The timestamp is written in epoch milliseconds in both branches, so third must
                // not be null here.
                preferences.set(PreferenceKeys.LAST_APPLIED_AT, new Long(instant.toEpochMilli()));
                return unit;
            }
            case 1: {
                // Variant 1: first is the upload name, second the file to send and third an
                // optional description.
                final String name = (String)first;
                ResultSupport.throwOnFailure(previousResult);
                final ServerClient serverClient = (ServerClient)this.receiver;
                // The upload path is appended to the client's base URL. If the result cannot be
                // parsed, the method returns an error naming serverAddress instead of throwing.
                final String uploadUrl = (String)serverClient.baseUrl + "/upload";
                RequestUrl request;
                try {
                    final RequestBuilder requestBuilder = new RequestBuilder();
                    requestBuilder.parse(null, uploadUrl);
                    request = requestBuilder.build();
                }
                catch (final IllegalArgumentException ex) {
                    request = null;
                }
                UploadResult uploadResult;
                if (request == null) {
                    uploadResult = new ErrorResult("adresse de serveur invalide : ".concat((String)serverClient.serverAddress));
                    return uploadResult;
                }
                final RequestBuilder urlBuilder = request.newBuilder();
                urlBuilder.addQueryParameter("name", name);
                final String description = (String)third;
                // A null or blank description is left out of the query rather than being sent
                // empty.
                if (description != null && !StringUtils.isBlank(description)) {
                    urlBuilder.addQueryParameter("description", description);
                }
                final RequestUrl url = urlBuilder.build();
                final HeadersBuilder headersBuilder = new HeadersBuilder((byte)4);
                headersBuilder.url = url;
                // Every request carries the client's token as a bearer credential and asks for a
                // JSON reply.
                headersBuilder.header("Authorization", "Bearer ".concat((String)serverClient.token));
                headersBuilder.header("Accept", "application/json");
                final File file = (File)second;
                // The content type comes from the text after the name's last dot, lower-cased with
                // the root locale so that the match does not depend on the device language.
                final String lowerCase = StringUtils.substringAfterLast(name, '.', "").toLowerCase(Locale.ROOT);
                final int hashCode = lowerCase.hashCode();
                String mimeType;
                // Each hash comparison is confirmed with equals, so only webp, png and bmp get
                // their own types; any other extension, for example jpg or heic, is sent as
                // image/jpeg. Example: photo.PNG yields png and image/png.
                if (hashCode != 97669) {
                    if (hashCode != 111145) {
                        if (hashCode == 3645340 && lowerCase.equals("webp")) {
                            mimeType = "image/webp";
                        }
                        else {
                            mimeType = "image/jpeg";
                        }
                    }
                    else if (lowerCase.equals("png")) {
                        mimeType = "image/png";
                    }
                    else {
                        mimeType = "image/jpeg";
                    }
                }
                else if (lowerCase.equals("bmp")) {
                    mimeType = "image/bmp";
                }
                else {
                    mimeType = "image/jpeg";
                }
                ContentType contentType = null;
                try {
                    // If the type string cannot be parsed, contentType stays null and the file
                    // body is still sent.
                    contentType = MediaTypeParser.parse(mimeType);
                }
                catch (final IllegalArgumentException ex2) {}
                headersBuilder.method("POST", new FileRequestBody(contentType, file));
                final RequestWrapper requestWrapper = new RequestWrapper(headersBuilder);
                try {
                    // A new client is built from a builder derived from the server client's one,
                    // with read and write timeouts of 60 seconds and an overall call limit of 75
                    // seconds.
                    final HttpClientBuilder clientBuilder = ((HttpClient)serverClient.httpClient).newBuilder();
                    clientBuilder.readTimeout = TimeoutUtils.fromSeconds(60L);
                    clientBuilder.writeTimeout = TimeoutUtils.fromSeconds(60L);
                    clientBuilder.callTimeout = TimeoutUtils.fromSeconds(75L);
                    final HttpResponse response = new HttpCall(new HttpClient(clientBuilder), requestWrapper).execute();
                    try {
                        // The status code and body text are parsed together with the name. If
                        // parsing throws, the response is closed with that throwable attached and
                        // the throwable is rethrown; otherwise the response is closed after
                        // parsing.
                        uploadResult = ServerClient.parseResponse(response.code, response.body.string(), name);
                    }
                    catch (final Throwable t) {
                        Closeables.closeFinally(response, t);
                        throw t;
                    }
                    response.close();
                }
                catch (final IOException ex3) {
                    // I/O failures become an error result whose message is built from the
                    // exception, while exceptions of other kinds propagate.
                    uploadResult = new ErrorResult(ServerClient.errorMessage(ex3));
                }
                return uploadResult;
            }
            case 0: {
                ResultSupport.throwOnFailure(previousResult);
                // Variant 0: the receiver is a scope. Both tasks get the repository; one also gets
                // the settings store and the other the image processor.
                final ScopeProvider scopeProvider = (ScopeProvider)this.receiver;
                final WallpaperRepository repository = (WallpaperRepository)first;
                final RepositoryTask repositoryTask = new RepositoryTask(repository, (SettingsStore)second, null, (byte)0);
                // Both launches use the undispatched start mode, and the body returns unit without
                // waiting for either task.
                final StartMode start = StartMode.UNDISPATCHED;
                CoroutineBuilders.launch(scopeProvider, null, start, repositoryTask, 1);
                CoroutineBuilders.launch(scopeProvider, null, start, new ProcessorTask(repository, (ImageProcessor)third, null, (byte)12), 1);
                return unit;
            }
        }
    }

    public WallpaperTask(Object first, Object second, Object third, CoroutineContinuation continuation, byte variant) {
        super(2, continuation);
        this.switchingField = variant;
        this.first = first;
        this.second = second;
        this.third = third;
    }
}

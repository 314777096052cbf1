/*
 * Crops, scales and JPEG-encodes bitmaps, and writes encoded bytes through WallpaperManager to the
 * home screen, the lock screen or both. applyWithContext runs a WallpaperTask over the applier,
 * source, target and size on a background context, so the caller suspends until the task
 * completes. Write results come back as an ApplySuccess or an ApplyFailure. I/O, permission and
 * argument errors from the write are logged and turned into failures rather than thrown.
 */
package unnamed;

import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

public final class WallpaperApplier {
    public final WallpaperManager wallpaperManager;
    public final Context context;

    public WallpaperApplier(Context context) {
        this.context = context;
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(context);
        // Fails fast with a NullPointerException if getInstance returned null.
        wallpaperManager.getClass();
        this.wallpaperManager = wallpaperManager;
    }

    public static Object applyWithContext(WallpaperApplier wallpaperApplier, ImageSource imageSource, CycleTarget cycleTarget, TargetSize targetSize, Continuation2 continuation) {
        ExecutionContext defaultContext = ContextDefaults.standard;
        // withContext runs the task on BackgroundContext.instance, and the caller's continuation
        // resumes with the task's result.
        return CoroutineLauncher.withContext(BackgroundContext.instance, new WallpaperTask(wallpaperApplier, imageSource, cycleTarget, targetSize, null, (byte) 3), continuation);
    }

    public static byte[] encodeJpeg(Bitmap bitmap) {
        try {
            // The buffer is presized to an eighth of the pixel count. 1080x2400 gives 324,000,
            // which is raised to the 524,288 floor, while 4000x3000 gives 1,500,000. The stream
            // still grows if the JPEG output is larger.
            int i = bitmap.getWidth() * bitmap.getHeight() / 8;
            // initial buffer of at least 512 KiB
            if (i < 524288) {
                i = 524288;
            }
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(i);
            byte[] byteArray;
            try {
                // Quality is 92, already inside 60..100. When compress returns false the result is
                // null rather than partial bytes.
                byteArray = bitmap.compress(Bitmap.CompressFormat.JPEG, Ranges.coerceIn(92, 60, 100), byteArrayOutputStream) ? byteArrayOutputStream.toByteArray() : null;
            } catch (Throwable th) {
                try {
                    throw th;
                } catch (Throwable th2) {
                    // The stream is closed with the original throwable attached before that
                    // throwable is rethrown.
                    ResourceCloser.closeFinally(byteArrayOutputStream, th);
                    throw th2;
                }
            }
            try {
                byteArrayOutputStream.close();
            } catch (IOException ignored) {
                // closing a ByteArrayOutputStream has no effect
            }
            return byteArray;
        } catch (OutOfMemoryError e) {
            Log.w("WallpaperSwitcher", "mémoire insuffisante pendant l'encodage JPEG", e);
            return null;
        }
    }

    public static ApplyFailure failureResult(ApplyStatus applyStatus, String message) {
        // The placeholder is used only in the log; the ApplyFailure keeps the original message,
        // which may be null.
        String detail = message == null ? "sans détail" : message;
        Log.w("WallpaperSwitcher", "échec de l'application du fond d'écran : " + applyStatus + " (" + detail + ")");
        return new ApplyFailure(applyStatus, message);
    }

    public static Bitmap cropAndScale(Bitmap bitmap, TargetSize targetSize) {
        String s;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int targetWidth = targetSize.width;
        int targetHeight = targetSize.height;
        // A non-positive source size or target size goes to Failures.invalidArgument with its own
        // message.
        if (width <= 0 || height <= 0) {
            s = "source size must be positive";
        } else {
            if (targetWidth > 0 && targetHeight > 0) {
                // vertical position of the crop window, 0.5 keeps it centred
                float anchor = Ranges.coerceIn(0.5f, 0.0f, 1.0f);
                float targetRatio = (float) targetWidth / targetHeight;
                float sourceWidth = width;
                float sourceHeight = height;
                float sourceRatio = sourceWidth / sourceHeight;
                Region region = null;
                // A source wider than the target keeps its full height and centres a narrower
                // window. For 4000x3000 to 1080x2400 the ratio is 0.45, so the crop width is
                // round(0.45*3000)=1350, the spare width is 2650 and x is 1325.
                if (sourceRatio > targetRatio) {
                    int cropWidth = Ranges.coerceIn(Rounding.roundToInt(targetRatio * sourceHeight), 1, width);
                    int spareWidth = width - cropWidth;
                    region = new Region(spareWidth / 2, 0, cropWidth, height);
                } else if (sourceRatio < targetRatio) {
                    int cropHeight = Ranges.coerceIn(Rounding.roundToInt(sourceWidth / targetRatio), 1, height);
                    int spareHeight = height - cropHeight;
                    region = new Region(0, Ranges.coerceIn(Rounding.roundToInt(spareHeight * anchor), 0, spareHeight), width, cropHeight);
                }
                // Equal ratios leave region null, so the whole bitmap is used.
                if (region == null) {
                    region = new Region(0, 0, width, height);
                }
                int regionHeight = region.height;
                int regionWidth = region.width;
                int regionY = region.y;
                int regionX = region.x;
                Bitmap cropped;
                // A whole-bitmap region skips createBitmap and reuses the input object.
                if (regionX == 0 && regionY == 0 && regionWidth == bitmap.getWidth() && regionHeight == bitmap.getHeight()) {
                    cropped = bitmap;
                } else {
                    Bitmap created = Bitmap.createBitmap(bitmap, regionX, regionY, regionWidth, regionHeight);
                    created.getClass();
                    cropped = created;
                }
                // When the crop is already at the target size it is returned unscaled, and it may
                // be the caller's own bitmap.
                if (cropped.getWidth() == targetWidth && cropped.getHeight() == targetHeight) {
                    return cropped;
                }
                Bitmap scaled = Bitmap.createScaledBitmap(cropped, targetWidth, targetHeight, true);
                scaled.getClass();
                // Only an intermediate crop is recycled, never the caller's bitmap or the returned
                // one.
                if (scaled != cropped && cropped != bitmap) {
                    cropped.recycle();
                }
                return scaled;
            }
            s = "target size must be positive";
        }
        Failures.invalidArgument(s);
        return null;
    }

    public final EncodeResult applyToDevice(byte[] bArr, CycleTarget cycleTarget, int i, int i2) {
        WallpaperManager wallpaperManager = this.wallpaperManager;
        // WallpaperManager flags: system, lock, or both
        int which;
        switch (cycleTarget) {
            case HOME:
                which = 1;
                break;
            case LOCK:
                which = 2;
                break;
            case BOTH:
                which = 3;
                break;
            default:
                Failures.noBranchMatched();
                return null;
        }
        try {
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(bArr);
            try {
                // The crop hint is null and allowBackup is true; which selects the destinations.
                wallpaperManager.setStream(byteArrayInputStream, null, true, which);
            } catch (Throwable th) {
                try {
                    throw th;
                } catch (Throwable th2) {
                    ResourceCloser.closeFinally(byteArrayInputStream, th);
                    throw th2;
                }
            }
            byteArrayInputStream.close();
            // Both ids are read back after the write, only for the log line and the lock check
            // below.
            int wallpaperId = wallpaperManager.getWallpaperId(1);
            int wallpaperId2 = wallpaperManager.getWallpaperId(2);
            // The size is logged in whole KiB by integer division, so 900,000 bytes logs as 878.
            Log.i("WallpaperSwitcher", "fond d'écran appliqué : " + i + "x" + i2 + ", cible=" + cycleTarget + ", " + (bArr.length / 1024) + " Ko (ids écrits : accueil=" + wallpaperId + ", verrouillage=" + wallpaperId2 + ")");
            // A lock-only write that leaves the lock id at zero or below is reported as
            // LOCK_NOT_SUPPORTED, even though setStream did not throw.
            if (cycleTarget == CycleTarget.LOCK && wallpaperId2 <= 0) {
                return failureResult(ApplyStatus.LOCK_NOT_SUPPORTED, "après écriture, l'id du fond de verrouillage reste " + wallpaperId2);
            }
            return new ApplySuccess(i, i2, cycleTarget);
        } catch (IOException e) {
            return failureResult(ApplyStatus.WRITE_FAILED, e.getMessage());
        } catch (SecurityException e2) {
            return failureResult(ApplyStatus.NOT_ALLOWED, e2.getMessage());
        } catch (IllegalArgumentException e3) {
            return failureResult(ApplyStatus.WRITE_FAILED, e3.getMessage());
        }
    }
}

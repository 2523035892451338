// Stand-in for KMagick's MagickWand (com.ralnelio.kmagick, the renamed com.cherryleafroad.kmagick),
// doing the work with android.graphics: decode (BitmapFactory: JPEG, PNG, WEBP, GIF first frame,
// BMP, HEIF where the platform has it), resize (filtered scaling), Gaussian blur (on the pixels),
// and encode with quality. Android encodes only JPEG, PNG and WEBP: asking for any other format
// (BMP, TIF, GIF, AVIF, AAI, APR, AVS, ...) fails with "no encode delegate", as ImageMagick does
// for a format it has no coder for.
package com.ralnelio.kmagick;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

public class MagickWand {

    private static final int DEFAULT_QUALITY = 92;

    private final long id;

    private String sourcePath;
    private byte[] sourceBlob;
    private Bitmap bitmap;
    private int width;
    private int height;

    private String imageFormat;
    private long imageCompressionQuality;
    private String format;
    private long compressionQuality;

    private NativeMagickException exception;

    public MagickWand() {
        id = Magick.register(this);
    }

    public long getId() {
        return id;
    }

    // ---- read ----

    public void readImage(String path) throws NativeMagickException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        if (path != null && new File(path).isFile()) {
            BitmapFactory.decodeFile(path, options);
        }
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            throw fail("unable to open or decode image `" + path + "'");
        }
        release();
        sourcePath = path;
        takeBounds(options, extensionOf(path), head(path));
    }

    public void readImageBlob(byte[] blob) throws NativeMagickException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        if (blob != null && blob.length > 0) {
            BitmapFactory.decodeByteArray(blob, 0, blob.length, options);
        }
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            throw fail("no decode delegate for this image blob");
        }
        release();
        sourceBlob = blob;
        takeBounds(options, format, blob);
    }

    /**
     * The format is what the decoder reports, else what the leading bytes show (as ImageMagick
     * finds it), else the fallback (the file's extension, or the format set before reading).
     */
    private void takeBounds(BitmapFactory.Options options, String fallbackFormat, byte[] head) {
        width = options.outWidth;
        height = options.outHeight;
        String decoded = formatOfMime(options.outMimeType);
        if (decoded == null) {
            decoded = formatOfMagic(head);
        }
        imageFormat = decoded != null ? decoded : upper(fallbackFormat);
    }

    private static byte[] head(String path) {
        byte[] head = new byte[12];
        try (java.io.FileInputStream input = new java.io.FileInputStream(path)) {
            return input.read(head) == head.length ? head : null;
        } catch (IOException e) {
            return null;
        }
    }

    private static String formatOfMagic(byte[] b) {
        if (b == null || b.length < 12) {
            return null;
        }
        if ((b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8 && (b[2] & 0xff) == 0xff) {
            return "JPEG";
        }
        if ((b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G') {
            return "PNG";
        }
        if (b[0] == 'R' && b[1] == 'I' && b[2] == 'F' && b[3] == 'F' && b[8] == 'W' && b[9] == 'E' && b[10] == 'B' && b[11] == 'P') {
            return "WEBP";
        }
        if (b[0] == 'G' && b[1] == 'I' && b[2] == 'F') {
            return "GIF";
        }
        if (b[0] == 'B' && b[1] == 'M') {
            return "BMP";
        }
        return null;
    }

    private Bitmap pixels() throws NativeMagickException {
        if (bitmap == null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            if (sourceBlob != null) {
                bitmap = BitmapFactory.decodeByteArray(sourceBlob, 0, sourceBlob.length, options);
            } else if (sourcePath != null) {
                bitmap = BitmapFactory.decodeFile(sourcePath, options);
            }
            if (bitmap == null) {
                throw fail("no image in wand");
            }
            sourceBlob = null;
            width = bitmap.getWidth();
            height = bitmap.getHeight();
        }
        return bitmap;
    }

    // ---- properties ----

    public long getImageWidth() {
        return width;
    }

    public long getImageHeight() {
        return height;
    }

    public String getImageFormat() {
        return imageFormat == null ? "" : imageFormat;
    }

    public void setImageFormat(String imageFormat) {
        this.imageFormat = upper(imageFormat);
    }

    /**
     * After reading a JPEG, this stub still returns 0, or the last value set, because reading
     * never touches this field. ImageMagick instead reports the quality it estimated from the file
     * it read.
     */
    public long getImageCompressionQuality() {
        return imageCompressionQuality;
    }

    public void setImageCompressionQuality(long quality) {
        this.imageCompressionQuality = quality;
    }

    public String getFormat() {
        return format == null ? "" : format;
    }

    public void setFormat(String format) {
        this.format = upper(format);
    }

    public long getCompressionQuality() {
        return compressionQuality;
    }

    public void setCompressionQuality(long quality) {
        this.compressionQuality = quality;
    }

    public void setCompressionQuality(int quality) {
        this.compressionQuality = quality;
    }

    // ---- transforms ----

    /**
     * A decoded bitmap carries no profiles or comments; re-encoding writes none, so there is
     * nothing left to remove.
     */
    public void stripImage() throws NativeMagickException {
        if (sourcePath == null && sourceBlob == null && bitmap == null) {
            throw fail("no image in wand");
        }
    }

    /**
     * The filter argument is ignored in this stub. Scaling is always Android's bilinear filtered
     * scaling, unlike ImageMagick, which resamples with whatever filter it is given, such as
     * Lanczos, Box or Mitchell.
     */
    public void resizeImage(long newWidth, long newHeight, FilterType filter) throws NativeMagickException {
        if (newWidth <= 0 || newHeight <= 0 || newWidth > Integer.MAX_VALUE || newHeight > Integer.MAX_VALUE) {
            throw fail("negative or zero image size `" + newWidth + "x" + newHeight + "'");
        }
        Bitmap source = pixels();
        if (source.getWidth() == newWidth && source.getHeight() == newHeight) {
            return;
        }
        Bitmap scaled = Bitmap.createScaledBitmap(source, (int) newWidth, (int) newHeight, true);
        replace(scaled);
    }

    /**
     * This stub treats an adaptive resize as a plain resize through resizeImage, so the result is
     * the same bilinear scaling. ImageMagick instead resizes adaptively with data-dependent
     * triangulation.
     */
    public void adaptiveResizeImage(long newWidth, long newHeight) throws NativeMagickException {
        resizeImage(newWidth, newHeight, FilterType.LanczosFilter);
    }

    /**
     * Gaussian blur of standard deviation sigma; a radius of 0 or less picks about three sigmas.
     */
    public void blurImage(double radius, double sigma) throws NativeMagickException {
        Bitmap source = pixels();
        if (sigma <= 0) {
            return;
        }
        int r = radius > 0 ? (int) Math.ceil(radius) : (int) Math.ceil(3 * sigma);
        r = Math.max(1, r);
        float[] kernel = new float[2 * r + 1];
        float sum = 0;
        for (int i = -r; i <= r; i++) {
            float v = (float) Math.exp(-(i * i) / (2 * sigma * sigma));
            kernel[i + r] = v;
            sum += v;
        }
        for (int i = 0; i < kernel.length; i++) {
            kernel[i] /= sum;
        }
        int w = source.getWidth();
        int h = source.getHeight();
        int[] in = new int[w * h];
        source.getPixels(in, 0, w, 0, 0, w, h);
        int[] tmp = new int[w * h];
        convolve(in, tmp, w, h, kernel, r, true);
        convolve(tmp, in, w, h, kernel, r, false);
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        out.setPixels(in, 0, w, 0, 0, w, h);
        replace(out);
    }

    private static void convolve(int[] src, int[] dst, int w, int h, float[] kernel, int r, boolean horizontal) {
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                float a = 0, red = 0, green = 0, blue = 0;
                for (int k = -r; k <= r; k++) {
                    int sx = horizontal ? Math.min(w - 1, Math.max(0, x + k)) : x;
                    int sy = horizontal ? y : Math.min(h - 1, Math.max(0, y + k));
                    int c = src[sy * w + sx];
                    float f = kernel[k + r];
                    a += ((c >>> 24) & 0xff) * f;
                    red += ((c >> 16) & 0xff) * f;
                    green += ((c >> 8) & 0xff) * f;
                    blue += (c & 0xff) * f;
                }
                dst[y * w + x] = (clamp(a) << 24) | (clamp(red) << 16) | (clamp(green) << 8) | clamp(blue);
            }
        }
    }

    private static int clamp(float v) {
        return Math.min(255, Math.max(0, Math.round(v)));
    }

    // ---- write ----

    public byte[] writeImageBlob(String outputFormat) throws NativeMagickException {
        Bitmap.CompressFormat compressFormat = encoderFor(outputFormat);
        if (compressFormat == null) {
            throw fail("no encode delegate for this image format `" + upper(outputFormat) + "'");
        }
        Bitmap source = pixels();
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // Android ignores the quality value for PNG, since that encoding is lossless. In
        // ImageMagick, the quality value for PNG output chooses the zlib compression level and the
        // row filter.
        if (!source.compress(compressFormat, quality(), output)) {
            throw fail("unable to encode image as `" + upper(outputFormat) + "'");
        }
        return output.toByteArray();
    }

    /**
     * The format follows the file's extension when it names one, otherwise the image format.
     */
    public void writeImage(String path) throws NativeMagickException {
        String ext = extensionOf(path);
        String outputFormat = isImageFormat(ext) ? ext : getImageFormat();
        byte[] bytes = writeImageBlob(outputFormat);
        try (FileOutputStream output = new FileOutputStream(path)) {
            output.write(bytes);
        } catch (IOException e) {
            throw fail("unable to open image `" + path + "': " + e.getMessage());
        }
    }

    // ---- errors ----

    public NativeMagickException getException() {
        return exception;
    }

    public void clearException() {
        exception = null;
    }

    private NativeMagickException fail(String message) {
        exception = new NativeMagickException(message);
        return exception;
    }

    // ---- helpers ----

    void destroy() {
        release();
    }

    private void release() {
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
        sourceBlob = null;
        sourcePath = null;
    }

    private void replace(Bitmap next) {
        if (bitmap != null && bitmap != next) {
            bitmap.recycle();
        }
        bitmap = next;
        width = next.getWidth();
        height = next.getHeight();
    }

    /**
     * With no quality set, this stub always falls back to the fixed 92. For JPEG output,
     * ImageMagick first uses the quality it estimated from the JPEG it read, and only when that is
     * unknown does it fall back to 92.
     */
    private int quality() {
        long q = imageCompressionQuality > 0 ? imageCompressionQuality
                : compressionQuality > 0 ? compressionQuality : DEFAULT_QUALITY;
        return (int) Math.max(1, Math.min(100, q));
    }

    @SuppressWarnings("deprecation")
    private static Bitmap.CompressFormat encoderFor(String outputFormat) {
        String f = upper(outputFormat);
        if (f == null) {
            return null;
        }
        switch (f) {
            case "JPG":
            case "JPEG":
            case "JPE":
            case "PJPEG":
                return Bitmap.CompressFormat.JPEG;
            case "PNG":
            case "PNG8":
            case "PNG24":
            case "PNG32":
                return Bitmap.CompressFormat.PNG;
            case "WEBP":
                return Build.VERSION.SDK_INT >= 30 ? Bitmap.CompressFormat.WEBP_LOSSY : Bitmap.CompressFormat.WEBP;
            default:
                return null;
        }
    }

    private static boolean isImageFormat(String ext) {
        String f = upper(ext);
        if (f == null) {
            return false;
        }
        switch (f) {
            case "BMP":
            case "GIF":
            case "TIF":
            case "TIFF":
            case "HEIC":
            case "AVIF":
            case "AAI":
            case "APR":
            case "AVS":
                return true;
            default:
                return encoderFor(f) != null;
        }
    }

    private static String formatOfMime(String mime) {
        if (mime == null) {
            return null;
        }
        switch (mime.toLowerCase(Locale.ROOT)) {
            case "image/jpeg":
            case "image/jpg":
                return "JPEG";
            case "image/png":
                return "PNG";
            case "image/webp":
                return "WEBP";
            case "image/gif":
                return "GIF";
            case "image/bmp":
            case "image/x-ms-bmp":
                return "BMP";
            case "image/heif":
            case "image/heic":
                return "HEIC";
            case "image/avif":
                return "AVIF";
            default:
                return null;
        }
    }

    private static String extensionOf(String path) {
        if (path == null) {
            return null;
        }
        int slash = path.lastIndexOf(File.separatorChar);
        int dot = path.lastIndexOf('.');
        return dot > slash && dot < path.length() - 1 ? path.substring(dot + 1) : null;
    }

    private static String upper(String s) {
        if (s == null) {
            return null;
        }
        String t = s.startsWith(".") ? s.substring(1) : s;
        return t.toUpperCase(Locale.ROOT);
    }
}

/*
 * Stand-in for Luban (top.zibin:Luban 1.1.x, not served by any registry here), the image
 * compressor. get() works on the calling thread: a file at or under the ignoreBy size comes back
 * as it is; a larger one is decoded at a reduced size (halved as long as its long side stays at
 * least 1280 px), turned upright by its EXIF orientation and written as a JPEG into the target
 * folder under its renamed name.
 */
package top.zibin.luban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Luban {

    private static final int MIN_LONG_SIDE = 1280;
    private static final int JPEG_QUALITY = 60;

    public static Builder with(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context context;
        private final List<File> mFiles = new ArrayList<>();
        private String mTargetDir;
        private int mLeastCompressSize = 100;
        private OnRenameListener mRenameListener;

        Builder(Context context) {
            this.context = context;
        }

        /**
         * Adds files to compress; get() takes them all.
         */
        public Builder load(List<File> files) {
            mFiles.addAll(files);
            return this;
        }

        public Builder setTargetDir(String targetDir) {
            mTargetDir = targetDir;
            return this;
        }

        public Builder setRenameListener(OnRenameListener listener) {
            mRenameListener = listener;
            return this;
        }

        /**
         * @param size in KB; files up to this size are not compressed
         */
        public Builder ignoreBy(int size) {
            mLeastCompressSize = size;
            return this;
        }

        /**
         * Compresses the loaded files, in order, and forgets them.
         */
        public List<File> get() throws IOException {
            List<File> results = new ArrayList<>();
            List<File> files = new ArrayList<>(mFiles);
            mFiles.clear();
            for (File file : files) {
                if (file.exists() && file.length() > ((long) mLeastCompressSize << 10)) {
                    results.add(compress(file));
                } else {
                    results.add(file);
                }
            }
            return results;
        }

        private File compress(File source) throws IOException {
            String dir = mTargetDir != null ? mTargetDir : context.getCacheDir().getAbsolutePath();
            String name = mRenameListener != null
                    ? mRenameListener.rename(source.getPath())
                    : System.currentTimeMillis() + ".jpg";
            File target = new File(dir, name);

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(source.getPath(), options);
            int longSide = Math.max(options.outWidth, options.outHeight);
            int sampleSize = 1;
            while (longSide / (sampleSize * 2) >= MIN_LONG_SIDE) {
                sampleSize *= 2;
            }
            options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize;
            Bitmap bitmap = BitmapFactory.decodeFile(source.getPath(), options);
            if (bitmap == null) {
                throw new IOException("cannot decode " + source);
            }

            int degrees = rotation(source);
            if (degrees != 0) {
                Matrix matrix = new Matrix();
                matrix.postRotate(degrees);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            }

            FileOutputStream out = new FileOutputStream(target);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
            } finally {
                out.close();
                bitmap.recycle();
            }
            return target;
        }

        /**
         * Degrees to turn the picture upright, from its EXIF orientation (0 for non-JPEG files).
         */
        private static int rotation(File source) {
            try {
                int orientation = new ExifInterface(source.getPath()).getAttributeInt(
                        ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        return 90;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        return 180;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        return 270;
                    default:
                        return 0;
                }
            } catch (IOException e) {
                return 0;
            }
        }
    }
}

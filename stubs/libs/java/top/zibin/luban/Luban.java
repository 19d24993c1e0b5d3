// Stand-in for Luban (top.zibin.luban), which the package registry does not serve.
// get() decodes each image (downsampled, EXIF rotation applied) and writes it as a JPEG into the
// target dir (or the cache dir), in input order; a file that is not an image is copied unchanged.
package top.zibin.luban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class Luban {
    private static final int MAX_SIDE = 1920;
    private static final int QUALITY = 60;

    private Luban() {
    }

    public static Builder with(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context context;
        private final List<String> paths = new ArrayList<>();
        private String targetDir;

        Builder(Context context) {
            this.context = context;
        }

        public Builder load(String path) {
            paths.add(path);
            return this;
        }

        /**
         * Any item that is not a File is added as its toString() text, and a null list or item is
         * skipped. Luban throws IllegalArgumentException for types other than String, File and
         * Uri.
         */
        public <T> Builder load(List<T> list) {
            if (list == null) return this;
            for (T item : list) {
                if (item instanceof File) paths.add(((File) item).getPath());
                else if (item != null) paths.add(item.toString());
            }
            return this;
        }

        public Builder setTargetDir(String targetDir) {
            this.targetDir = targetDir;
            return this;
        }

        /**
         * Every loaded path is decoded and rewritten, or copied, into the directory, however small
         * the file is. Luban by default returns a file under 100 KB unchanged.
         */
        public List<File> get() throws IOException {
            File dir = targetDir != null ? new File(targetDir) : context.getCacheDir();
            if (!dir.isDirectory() && !dir.mkdirs()) throw new IOException("cannot create " + dir);
            List<File> result = new ArrayList<>();
            for (int i = 0; i < paths.size(); i++) {
                result.add(compress(new File(paths.get(i)), dir, System.currentTimeMillis() + "_" + i));
            }
            return result;
        }
    }

    private static File compress(File source, File dir, String name) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(source.getPath(), options);
        int width = options.outWidth, height = options.outHeight;
        Bitmap bitmap = null;
        if (width > 0 && height > 0) {
            options.inJustDecodeBounds = false;
            options.inSampleSize = 1;
            while (Math.max(width, height) / options.inSampleSize > MAX_SIDE) options.inSampleSize *= 2;
            bitmap = BitmapFactory.decodeFile(source.getPath(), options);
        }
        if (bitmap == null) {
            String ext = source.getName().contains(".") ? source.getName().substring(source.getName().lastIndexOf('.')) : "";
            File copy = new File(dir, name + ext);
            try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(copy)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            }
            return copy;
        }
        int degrees = rotation(source.getPath());
        if (degrees != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(degrees);
            Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            if (rotated != bitmap) bitmap.recycle();
            bitmap = rotated;
        }
        File out = new File(dir, name + ".jpg");
        try (OutputStream os = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, os);
        } finally {
            bitmap.recycle();
        }
        return out;
    }

    private static int rotation(String path) {
        try {
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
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

package com.solvalor.videoback.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers of the editors; init() hands out the one shared instance.
 */
public class FileUtils {

    private static FileUtils sInstance;

    /**
     * Holds no state, so one shared instance serves every caller.
     */
    public static FileUtils init() {
        if (sInstance == null) {
            sInstance = new FileUtils();
        }
        return sInstance;
    }

    public void creatDirIfNotExist(String path) {
        File dir = new File(path);
        if (!dir.exists()) {
            // Creates missing parents too. The result is not checked.
            dir.mkdirs();
        }
    }

    public void deleteFile(String path) {
        // The result is ignored, so a missing file is not an error.
        new File(path).delete();
    }

    /**
     * Deletes every file in the folder and keeps the folder.
     */
    public void delAllFile(String folder) {
        // listFiles returns null when the path is not a folder or cannot be read. File.delete
        // fails on non-empty subfolders, so those remain.
        File[] files = new File(folder).listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    public void copyFile(String from, String to) {
        // Both streams are closed in every case. On an error the trace is printed and a partial
        // target may remain.
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void convertToJpg(String from, String to) {
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            // The target is already opened, so an undecodable source leaves an empty target file.
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap != null) {
                // Quality 100 is the highest JPEG quality, with the least loss.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Tells the media store of a new file, so the gallery lists it.
     */
    public static void updateFileFromDatabase(Context context, File file) {
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
    }

    /**
     * The size of a file or of everything in a folder, rounded to two decimals.
     *
     * @param sizeType 1 bytes, 2 KB, 3 MB, 4 GB
     */
    public static double getFileOrFilesSize(String path, int sizeType) {
        // For example, 3145728 bytes with sizeType 3 is 3145728 / 1024² = 3.0, and 1536 bytes with
        // sizeType 2 is 1.5.
        double size = sizeOf(new File(path)) / Math.pow(1024, sizeType - 1);
        // Two decimals: 1.23456 becomes 123 / 100.0 = 1.23.
        return Math.round(size * 100) / 100.0;
    }

    private static long sizeOf(File file) {
        File[] children = file.listFiles();
        // A plain file gives its own length. A missing path gives 0.
        if (children == null) {
            return file.length();
        }
        long size = 0;
        for (File child : children) {
            size += sizeOf(child);
        }
        return size;
    }
}

/*
 * Recursively copies a folder from the app's assets to external storage. copyAssetsToSD resolves
 * the target folder, and copy walks the asset tree. A path that lists children is treated as a
 * folder and any other path as a file.
 */
package com.welreren.prison.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 把 assets 里的文件复制到存储卡
 */
public class FileUtils {

    private Context context;

    private FileUtils(Context context) {
        this.context = context;
    }

    /**
     * Each call builds a new object holding the given context; nothing is cached.
     */
    public static FileUtils getInstance(Context context) {
        return new FileUtils(context);
    }

    /**
     * Copies the assets folder srcAssetsPath ("" is the whole assets root) into the folder sdPath
     * of the external storage root, before returning. An entry that cannot be copied is skipped.
     */
    public void copyAssetsToSD(String srcAssetsPath, String sdPath) {
        copy(context.getAssets(), srcAssetsPath, new File(Environment.getExternalStorageDirectory(), sdPath));
    }

    private void copy(AssetManager assets, String assetPath, File target) {
        try {
            String[] names = assets.list(assetPath);
            // An empty asset folder lists no names and so is treated as a file; assets.open then
            // fails, and the IOException is caught.
            if (names != null && names.length > 0) {
                // 目录
                for (String name : names) {
                    // Example: with srcAssetsPath "" an entry "a" gives path "a", and its child
                    // "b.txt" gives "a/b.txt", copied to target/a/b.txt.
                    copy(assets, assetPath.isEmpty() ? name : assetPath + "/" + name, new File(target, name));
                }
                return;
            }
            // Parent folders are created only when a file is actually written, so empty asset
            // folders leave no folder behind.
            target.getParentFile().mkdirs();
            InputStream in = assets.open(assetPath);
            OutputStream out = new FileOutputStream(target);
            Net.copy(in, out);
            in.close();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}

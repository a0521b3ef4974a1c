/*
 * Downloads images over HTTP or HTTPS, saves bitmaps as JPEG files, copies asset images into the
 * cache, and turns file paths into shareable URIs. downloadImageAndSave runs the
 * download-then-save path on a worker thread. getHttpBitmapNoChangeSize fetches and decodes the
 * image, and saveImageToPublicGallery writes it. Saving branches on API level: before Android 10
 * it writes a file and sends a media scan broadcast; from Android 10 on it inserts into MediaStore
 * and uses getRealPathFromUri to turn the content URI back into a path. Either branch falls back
 * to the app cache directory when it yields nothing. Every method reads the shared context from
 * XUtils.getContext().
 */
package com.rallanex.xsdk.utils;

import android.content.ContentValues;
import android.content.Intent;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.lorlenix.sdk.utils.TlsSocketFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class XImgUtils {


    /**
     * Returns at once because all work runs on a new thread, which keeps network and disk I/O off
     * the caller's thread. No result, callback or exception reaches the caller. Each outcome is
     * passed to L.de, and most of them are posted to the main looper.
     */
    public static void downloadImageAndSave(final String imageUrl) {
        L.de("正在下载图片...");

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // 1. Download the image
                    Bitmap bitmap = getHttpBitmapNoChangeSize(imageUrl);
                    if (bitmap != null) {
                        // 2. Save image to public Pictures directory
                        final String localImagePath = saveImageToPublicGallery(bitmap);
                        L.de("保存图片返回路径: " + localImagePath);

                        // A null or empty path means every save strategy failed, including the
                        // cache fallback.
                        if (localImagePath != null && !localImagePath.isEmpty()) {
                            File imageFile = new File(localImagePath);
                            // The file is checked again because on Android 10+ the path can come
                            // from a MediaStore DATA query or a directory scan, not from the file
                            // that was written.
                            if (imageFile.exists()) {
                                L.de("图片文件存在，大小: " + imageFile.length() + " bytes, 可读: " + imageFile.canRead());

                                // 3. Log the path on the main thread
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        L.de("图片路径: " + localImagePath);
                                    }
                                });
                            } else {
                                L.de("图片文件不存在: " + localImagePath);
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        L.de("图片文件不存在，无法分享");
                                    }
                                });
                            }
                        } else {
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    L.de("图片保存失败，无法分享");
                                }
                            });
                        }

                        // Clean up bitmap
                        if (!bitmap.isRecycled()) {
                            // The bitmap is recycled whether or not saving worked, since nothing
                            // uses it afterwards. The isRecycled check keeps recycle from running
                            // on an already freed bitmap.
                            bitmap.recycle();
                        }
                    } else {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                L.de("图片下载失败，无法分享");
                            }
                        });
                    }
                } catch (Exception e) {
                    // Catches anything thrown by the download or the save, so the worker thread
                    // ends without crashing. e is effectively final, so the posted Runnable can
                    // capture it.
                    e.printStackTrace();
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            L.de("图片处理失败：" + e.getMessage());
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Save image to public Pictures directory
     * Compatible with Android 10+
     */
    public static String saveImageToPublicGallery(Bitmap bitmap) {
        // Returns the absolute path of the saved JPEG, or null. A null bitmap returns null before
        // any I/O takes place.
        if (bitmap == null) {
            return null;
        }

        // Android 9及以下版本使用传统方式
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            // Before Android 10 the image is written straight into Pictures/<package name>. The
            // mkdirs results are not checked, so a directory that can't be created shows up as an
            // exception from FileOutputStream, and the method then falls through to the cache
            // fallback.
            try {
                // 获取公共图片目录
                File publicDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                if (!publicDir.exists()) {
                    publicDir.mkdirs();
                }

                // 创建应用专属目录
                File appDir = new File(publicDir, XUtils.getContext().getPackageName());
                if (!appDir.exists()) {
                    appDir.mkdirs();
                }

                // 创建文件
                String fileName = "acmeplay_" + System.currentTimeMillis() + ".jpg";
                File imageFile = new File(appDir, fileName);
                FileOutputStream fos = new FileOutputStream(imageFile);

                // 压缩并保存
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
                fos.close();

                // 通知媒体库更新
                try {
                    // The scan broadcast lets gallery apps see the new file. Its failure is caught
                    // separately, so the saved path is still returned.
                    Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    mediaScanIntent.setData(Uri.fromFile(imageFile));
                    XUtils.getContext().sendBroadcast(mediaScanIntent);
                } catch (Exception e) {
                    L.de("通知媒体库更新失败: " + e.getMessage());
                }

                String savedPath = imageFile.getAbsolutePath();
                L.de("Android 9及以下 图片保存成功，路径: " + savedPath);
                return savedPath;
            } catch (Exception e) {
                L.de("Android 9及以下 保存图片到公共目录失败: " + e.getMessage());
                e.printStackTrace();
            }
        } else {
            // Android 10+ 使用MediaStore API
            try {
                // From Android 10 on, the file is created through MediaStore with a display name,
                // a MIME type and a relative path of Pictures/<package name>. This needs no direct
                // file access and returns a content URI.
                String fileName = "acmeplay_" + System.currentTimeMillis() + ".jpg";
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/" + XUtils.getContext().getPackageName());

                Uri uri = XUtils.getContext().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                // If the insert gives no URI or no output stream, nothing is returned here, and
                // control falls through to the cache fallback below.
                if (uri != null) {
                    OutputStream outputStream = XUtils.getContext().getContentResolver().openOutputStream(uri);
                    if (outputStream != null) {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                        outputStream.close();

                        // 获取真实路径（如果可能）
                        String realPath = getRealPathFromUri(uri);
                        if (realPath != null && !realPath.isEmpty()) {
                            L.de("Android 10+ 图片保存成功，路径: " + realPath);
                            return realPath;
                        } else {
                            // 如果无法获取真实路径，尝试构建可能的路径
                            String possiblePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" +
                                    Environment.DIRECTORY_PICTURES + "/" + XUtils.getContext().getPackageName() + "/" + fileName;
                            File checkFile = new File(possiblePath);
                            if (checkFile.exists()) {
                                L.de("Android 10+ 图片保存成功（构建路径），路径: " + possiblePath);
                                return possiblePath;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                L.de("Android 10+ 使用MediaStore API保存图片失败: " + e.getMessage());
                e.printStackTrace();
            }
        }

        // 如果上述方法都失败，尝试保存到应用缓存目录，作为备选方案
        try {
            // Reached when the chosen branch throws or returns nothing, on both API levels. The
            // external cache directory is used, or the internal one when getExternalCacheDir
            // returns null because external storage is unavailable.
            File cacheDir = XUtils.getContext().getExternalCacheDir();
            if (cacheDir == null) {
                cacheDir = XUtils.getContext().getCacheDir();
            }
            if (cacheDir != null) {
                String fileName = "acmeplay_" + System.currentTimeMillis() + ".jpg";
                File imageFile = new File(cacheDir, fileName);
                FileOutputStream fos = new FileOutputStream(imageFile);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
                fos.close();
                String savedPath = imageFile.getAbsolutePath();
                L.de("图片保存到cache目录成功，路径: " + savedPath);
                return savedPath;
            }
        } catch (Exception e) {
            L.de("保存图片到cache目录也失败: " + e.getMessage());
        }

        return null;
    }

    /**
     * 从Uri获取真实路径
     */
    public static String getRealPathFromUri(Uri uri) {
        try {
            // 先从媒体库查询文件路径，部分设备上可能查不到
            String[] projection = {MediaStore.Images.Media.DATA};
            Cursor cursor = XUtils.getContext().getContentResolver().query(uri, projection, null, null, null);
            if (cursor != null) {
                try {
                    int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    if (cursor.moveToFirst()) {
                        String path = cursor.getString(columnIndex);
                        if (path != null && !path.isEmpty()) {
                            return path;
                        }
                    }
                } finally {
                    // The finally block closes the cursor even when a path is returned early from
                    // inside the try.
                    cursor.close();
                }
            }

            // 尝试从Uri中提取ID并构建路径
            String uriString = uri.toString();
            if (uriString.contains("content://media/external/images/media/")) {
                String id = uriString.substring(uriString.lastIndexOf("/") + 1);
                // 构建可能的路径（这只是一个猜测，可能不准确）
                String possiblePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" +
                        Environment.DIRECTORY_PICTURES + "/" + XUtils.getContext().getPackageName();
                File dir = new File(possiblePath);
                if (dir.exists()) {
                    File[] files = dir.listFiles();
                    if (files != null && files.length > 0) {
                        // 返回目录中最新修改的文件（刚保存的图片）
                        File latestFile = files[0];
                        for (File file : files) {
                            if (file.lastModified() > latestFile.lastModified()) {
                                latestFile = file;
                            }
                        }
                        return latestFile.getAbsolutePath();
                    }
                }
            }
        } catch (Exception e) {
            L.de("从URI获取路径失败: " + e.getMessage());
        }
        return null;
    }



    /**
     * Decodes the full-size image with no sampling, so memory use grows with the pixel count.
     * Returns null on any failure: a malformed URL, a network error, or a body that isn't an
     * image, for which decodeStream returns null. Any protocol other than exactly "https" takes
     * the else branch and is cast to HttpURLConnection. Only a 6000 ms connect timeout is set.
     */
    public static Bitmap getHttpBitmapNoChangeSize(String url) {
        URL imageUrl = null;
        Bitmap bitmap = null;
        InputStream is = null;
        try {
            imageUrl = new URL(url);
            if("https".equals(imageUrl.getProtocol())){
                HttpsURLConnection con = (HttpsURLConnection) imageUrl.openConnection();
                con.setConnectTimeout(6000);
                // On API level 19 and lower, the HTTPS connection gets a TlsSocketFactory built
                // around the system default trust manager.
                if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                    con.setSSLSocketFactory(new TlsSocketFactory(getDefaultTrustManager()));
                }
                con.setDoInput(true);
                con.setUseCaches(false);
                is = con.getInputStream();
                bitmap = BitmapFactory.decodeStream(is);
                is.close();
            }else{
                HttpURLConnection con = (HttpURLConnection) imageUrl.openConnection();
                con.setConnectTimeout(6000);
                con.setDoInput(true);
                con.setUseCaches(false);
                is = con.getInputStream();
                bitmap = BitmapFactory.decodeStream(is);
                is.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    // 使用系统默认的证书校验
    private static X509TrustManager getDefaultTrustManager() throws GeneralSecurityException {
        // Initializing with a null KeyStore makes the factory use the system's default trusted
        // certificates. The first X509TrustManager found is returned; if there is none, a
        // GeneralSecurityException is thrown and the download's catch returns null.
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        factory.init((KeyStore) null);
        for (TrustManager manager : factory.getTrustManagers()) {
            if (manager instanceof X509TrustManager) {
                return (X509TrustManager) manager;
            }
        }
        throw new GeneralSecurityException("No X509TrustManager available");
    }

    /**
     * Copies the named asset into the external cache directory, or the internal one, and returns
     * the absolute path, or null on IOException. The target name is always share_1.png, whatever
     * the asset's name or format, so each call overwrites the previous copy.
     */
    public static String copyAssetsImageToLocal(String fileName) {
        AssetManager assetManager = XUtils.getContext().getAssets();
        InputStream is = null;
        OutputStream os = null;
        try {
            is = assetManager.open(fileName);
            // 保存到应用缓存目录（外部缓存目录，用于分享）
            File cacheDir = XUtils.getContext().getExternalCacheDir();
            if (cacheDir == null) {
                cacheDir = XUtils.getContext().getCacheDir();
            }
            File file = new File(cacheDir, "share_" + 1 + ".png");
            os = new FileOutputStream(file);

            byte[] buffer = new byte[1024];
            int length;
            // read returns -1 at end of stream, which ends the loop. The loop also stops if a read
            // returns 0.
            while ((length = is.read(buffer)) > 0) {
                os.write(buffer, 0, length);
            }
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (is != null) is.close();
                if (os != null) os.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static Uri getLocalImageUri(String imagePath) {
        File file = new File(imagePath);
        if (file.exists() && file.isFile()) {
            final Uri localImageUri;
            // 根据Android版本适配URI获取方式
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // Android 7.0及以上版本使用FileProvider
                localImageUri = FileProvider.getUriForFile(
                        XUtils.getContext(),
                        XUtils.getContext().getPackageName() + ".fileprovider",
                        file
                );
                // 添加URI权限
                XUtils.getContext().grantUriPermission("*", localImageUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                // 低版本使用 Uri.fromFile
                localImageUri = Uri.fromFile(file);
            }
            return localImageUri;
        }
        return null;
    }
}

// Stand-in for MobTech ShareSDK's Platform (not served by any registry): hands the share to the
// platform's own app with an Android share intent and reports whether an app took it.
package cn.sharesdk.framework;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.mob.MobSDK;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class Platform {
    public static final int ACTION_SHARE = 9;

    private final String name;
    private final String packageName;
    private PlatformActionListener listener;

    Platform(String name, String packageName) {
        this.name = name;
        this.packageName = packageName;
    }

    public String getName() {
        return name;
    }

    /**
     * Always answers on the main looper, and reports false when MobSDK has no context.
     */
    public void isClientValid(ShareSDKCallback<Boolean> callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            Context context = MobSDK.getContext();
            boolean installed = false;
            if (context != null) {
                try {
                    context.getPackageManager().getPackageInfo(packageName, 0);
                    installed = true;
                } catch (PackageManager.NameNotFoundException e) {
                    installed = false;
                }
            }
            callback.onCallback(installed);
        });
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /**
     * Only onComplete or onError is ever called here, never onCancel, because handing off an
     * intent cannot tell whether the user backed out.
     */
    public void share(ShareParams params) {
        new Handler(Looper.getMainLooper()).post(() -> {
            Throwable error = send(params);
            if (listener == null) {
                return;
            }
            if (error == null) {
                listener.onComplete(this, ACTION_SHARE, new HashMap<>());
            } else {
                listener.onError(this, ACTION_SHARE, error);
            }
        });
    }

    private Throwable send(ShareParams params) {
        if (!MobSDK.isPolicyGranted()) {
            return new Throwable("the privacy policy has not been granted");
        }
        Context context = params.activity != null ? params.activity : MobSDK.getContext();
        if (context == null) {
            return new Throwable("no context to share from");
        }
        ArrayList<Uri> images = new ArrayList<>();
        if (params.imageArray != null) {
            for (String path : params.imageArray) {
                images.add(Uri.fromFile(new File(path)));
            }
        } else if (params.imagePath != null) {
            images.add(Uri.fromFile(new File(params.imagePath)));
        }
        StringBuilder text = new StringBuilder();
        for (String part : new String[]{params.title, params.url, params.imageUrl}) {
            if (part != null) {
                text.append(text.length() > 0 ? "\n" : "").append(part);
            }
        }
        if (params.hashtags != null) {
            for (String tag : params.hashtags) {
                text.append(" #").append(tag);
            }
        }
        Intent intent = new Intent(images.size() > 1 ? Intent.ACTION_SEND_MULTIPLE : Intent.ACTION_SEND).setPackage(packageName);
        intent.setType(images.isEmpty() ? "text/plain" : "image/*");
        if (text.length() > 0) {
            intent.putExtra(Intent.EXTRA_TEXT, text.toString());
        }
        if (images.size() == 1) {
            intent.putExtra(Intent.EXTRA_STREAM, images.get(0));
        } else if (images.size() > 1) {
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, images);
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            return new Throwable(name + " app is not installed");
        }
        try {
            context.startActivity(intent);
            return null;
        } catch (ActivityNotFoundException e) {
            return new Throwable(name + " app is not installed");
        } catch (RuntimeException e) {
            return new Throwable(name + " share failed: " + e);
        }
    }

    public static class ShareParams {
        private String imagePath;
        private String imageUrl;
        private String url;
        private String title;
        private String[] hashtags;
        private Activity activity;
        private String[] imageArray;

        // The intent's type follows from whether images are given.
        public void setShareType(int shareType) {
        }

        public void setImagePath(String imagePath) {
            this.imagePath = imagePath;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setHashtags(String[] hashtags) {
            this.hashtags = hashtags;
        }

        public void setActivity(Activity activity) {
            this.activity = activity;
        }

        public void setImageArray(String[] imageArray) {
            this.imageArray = imageArray;
        }
    }
}

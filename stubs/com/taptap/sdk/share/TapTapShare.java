// Stand-in for the TapTap SDK's built share request (not served by any registry): hands the share to the
// TapTap app with an Android share intent. share answers 0 when the app took it, -1 when TapTap is not
// installed and -2 when the installed app takes no such share.
package com.taptap.sdk.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.util.ArrayList;

public class TapTapShare {
    private static final String TAPTAP_PACKAGE = "com.taptap";

    private final String title;
    private final String contents;
    private final ArrayList<Uri> images;

    TapTapShare(String title, String contents, ArrayList<Uri> images) {
        this.title = title;
        this.contents = contents;
        this.images = images != null ? images : new ArrayList<>();
    }

    public int share(Activity activity) {
        try {
            activity.getPackageManager().getPackageInfo(TAPTAP_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
        Intent intent = new Intent(images.size() > 1 ? Intent.ACTION_SEND_MULTIPLE : Intent.ACTION_SEND).setPackage(TAPTAP_PACKAGE);
        intent.setType(images.isEmpty() ? "text/plain" : "image/*");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, contents);
        if (images.size() == 1) {
            intent.putExtra(Intent.EXTRA_STREAM, images.get(0));
        } else if (images.size() > 1) {
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, images);
        }
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            activity.startActivity(intent);
            return 0;
        } catch (ActivityNotFoundException e) {
            return -2;
        }
    }
}

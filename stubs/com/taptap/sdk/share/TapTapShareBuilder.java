// Stand-in for the TapTap SDK's TapTapShareBuilder (not served by any registry): collects a share for the
// TapTap app. A plain share intent has no place for topic ids, group labels or a fail URL, so those are
// not passed on.
package com.taptap.sdk.share;

import android.net.Uri;

import java.util.ArrayList;

public class TapTapShareBuilder {
    private String title;
    private String contents;
    private ArrayList<Uri> footerImageUrls;

    public TapTapShareBuilder addTitle(String title) {
        this.title = title;
        return this;
    }

    public TapTapShareBuilder addContents(String contents) {
        this.contents = contents;
        return this;
    }

    public TapTapShareBuilder addHashtagIds(String hashtagIds) {
        return this;
    }

    public TapTapShareBuilder addGroupLabelId(String groupLabelId) {
        return this;
    }

    public TapTapShareBuilder addFailUrl(String failUrl) {
        return this;
    }

    public TapTapShareBuilder addFooterImageUrls(ArrayList<Uri> footerImageUrls) {
        this.footerImageUrls = footerImageUrls;
        return this;
    }

    public TapTapShare build() {
        return new TapTapShare(title, contents, footerImageUrls);
    }
}

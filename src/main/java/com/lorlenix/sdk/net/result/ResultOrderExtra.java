/*
 * Reply with an extra popup for an order. The popup holds a url, flags for alpha, close button,
 * shade close and back, and a style with width, height and landscape. It has the same shape as
 * ResultInit's popup, with landscape added to the style.
 */
package com.lorlenix.sdk.net.result;

public class ResultOrderExtra {
    public static class ResultOrderExtraBody {
        private String status = "";
        private String errmsg = "";
        private ResultOrderExtraPopup popup;

        public String getStatus() { return status; }

        public String getErrmsg() { return errmsg; }

        public ResultOrderExtraPopup getPopup() { return popup; }
    }

    public static class ResultOrderExtraPopup {
        private String url = "";
        private String is_alpha = "";
        /**
         * url, is_alpha and close_button default to ""; shade_close, is_can_back, style and all
         * its fields are null when unset.
         */
        private String close_button = "";
        private String shade_close;
        private String is_can_back;
        private ResultOrderExtraPopupStyle style;

        public String getUrl() { return url; }

        public String getIs_alpha() { return is_alpha; }

        public String getClose_button() { return close_button; }

        public String getShade_close() { return shade_close; }

        public String getIs_can_back() { return is_can_back; }

        public ResultOrderExtraPopupStyle getStyle() { return style; }
    }

    /**
     * width and height are integer strings in dp.
     */
    public static class ResultOrderExtraPopupStyle {
        private String width;
        private String height;
        private String landscape;

        public String getWidth() { return width; }

        public String getHeight() { return height; }

        public String getLandscape() { return landscape; }
    }
}

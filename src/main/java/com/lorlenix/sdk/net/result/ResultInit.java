/*
 * Shapes the init reply: status and errmsg, a raw Gson JsonObject of settings, a popup action and
 * the login skin. The settings stay a JsonObject so each key can be read with its own type instead
 * of being bound to fixed fields. Any nested part may be absent, so actions, popup, style, skin,
 * login and the login map can each be null and must be read step by step.
 */
package com.lorlenix.sdk.net.result;

import com.google.gson.JsonObject;

import java.util.Map;

public class ResultInit {
    /**
     * config: keys are base.SdkConfig field names, values their settings (strings, booleans,
     * integers); actions.popup: the before-login popup; skin.login: the login methods to show.
     */
    public static class ResultInitBody {
        private String status = "";
        private String errmsg = "";
        /**
         * Read values through the JsonObject getters; get returns null for a missing key, so check
         * has first.
         */
        private JsonObject config;
        private ResultInitActions actions;
        private ResultInitConfigAdaptionSkin skin;

        public String getStatus() { return status; }

        public String getErrmsg() { return errmsg; }

        public JsonObject getConfig() { return config; }

        public ResultInitActions getActions() { return actions; }

        public ResultInitConfigAdaptionSkin getSkin() { return skin; }
    }

    public static class ResultInitActions {
        private ResultInitActionsPopup popup;

        public ResultInitActionsPopup getPopup() { return popup; }
    }

    /**
     * is_alpha and close_button must be present; style width and height are integer strings in dp.
     */
    public static class ResultInitActionsPopup {
        /**
         * url, is_alpha and close_button default to "", while shade_close, is_can_back and style
         * are null when unset, so compare those flags from a string literal.
         */
        private String url = "";
        private String is_alpha = "";
        private String close_button = "";
        private String shade_close;
        private String is_can_back;
        private ResultInitActionsPopupStyle style;

        public String getUrl() { return url; }

        public String getIs_alpha() { return is_alpha; }

        public String getClose_button() { return close_button; }

        public String getShade_close() { return shade_close; }

        public String getIs_can_back() { return is_can_back; }

        public ResultInitActionsPopupStyle getStyle() { return style; }
    }

    /**
     * Both sizes are strings: "320" means 320 dp, and parsing needs a fallback for null or
     * non-numeric text.
     */
    public static class ResultInitActionsPopupStyle {
        private String width;
        private String height;

        public String getWidth() { return width; }

        public String getHeight() { return height; }
    }

    public static class ResultInitConfigAdaptionSkin {
        private ResultInitSkinLogin login;

        public ResultInitSkinLogin getLogin() { return login; }

        /**
         * Login methods keyed by type (e.g. "visitor", "phone", "one_click").
         */
        public static class ResultInitSkinLogin {
            /**
             * The getter for this map is named getAllLoginConfig, not getConfig; the map is null
             * when no login config is sent.
             */
            private Map<String, ConfigMap> config;

            public Map<String, ConfigMap> getAllLoginConfig() { return config; }

            /**
             * Public fields with no defaults, so text, type, image or color is null when absent.
             */
            public static class ConfigMap {
                public String text;
                public String type;
                public String image;
                public String color;
            }
        }
    }
}

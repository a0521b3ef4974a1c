/*
 * Nests the oauth request shapes. ReqLoginOauth groups an app (its app_id), a user (uid, token and
 * an optional extend) and a source string. Each value is set only through a constructor and has no
 * getter, so an instance is fixed once built.
 */
package com.lorlenix.sdk.net.req;

public class ReqLogin {
    /**
     * Third-party login data sent as "oauth" in the login request.
     */
    public static class Oauth {
        public static class ReqLoginOauth {
            private ReqLoginOauthApp app;
            private ReqLoginOauthUser user;
            private String source;

            public ReqLoginOauth(ReqLoginOauthApp app, ReqLoginOauthUser user, String source) {
                this.app = app;
                this.user = user;
                this.source = source;
            }
        }

        public static class ReqLoginOauthApp {
            private String app_id;

            public ReqLoginOauthApp(String appId) {
                this.app_id = appId;
            }
        }

        public static class ReqLoginOauthUser {
            private String uid;
            private String token;
            /**
             * Declared as the base type, so an instance of a subclass can be passed to carry
             * channel fields; the constructor also accepts null.
             */
            private ReqLoginOauthUserExtend extend;

            public ReqLoginOauthUser(String uid, String token, ReqLoginOauthUserExtend extend) {
                this.uid = uid;
                this.token = token;
                this.extend = extend;
            }
        }

        /**
         * Channel-specific extra data; subclasses add their fields.
         */
        public static class ReqLoginOauthUserExtend {
        }
    }
}

package com.welsavel.ignite.aidl.sdk;

/**
 * Resource ids of the Ignite client SDK (its bool and integer flags sent with install requests and
 * the base URL of the service's APK API). Like the app's own R, no field is final.
 */
public final class R {

    private R() {
    }

    public static final class bool {
        private bool() {
        }

        /** Whether installs started through the SDK need attribution. */
        public static int a = 0x7f050000;
    }

    public static final class integer {
        private integer() {
        }

        /** The SDK flow type sent with install requests. */
        public static int a = 0x7f0b0000;
    }

    public static final class string {
        private string() {
        }

        public static int serviceApiApkFetchUrl = 0x7f120362;
    }
}

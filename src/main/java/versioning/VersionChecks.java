package versioning;

import kotlin.KotlinVersion;
import kotlin.internal.PlatformImplementations;

public abstract class VersionChecks {
    public static final PlatformImplementations platform = new PlatformImplementations();

    /**
     * This delegates to KotlinVersion.CURRENT, with arguments in major, minor, patch order.
     */
    public static final boolean apiVersionIsAtLeast(int major, int minor, int patch) {
        return KotlinVersion.CURRENT.isAtLeast(major, minor, patch);
    }
}

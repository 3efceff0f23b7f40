package versioning;

import Bb.DefaultPlatform;

import qb.LibraryVersion;

public abstract class VersionChecks {
    public static final Platform platform = new DefaultPlatform();

    /**
     * This delegates to LibraryVersion.current, with arguments in major, minor, patch order.
     */
    public static final boolean apiVersionIsAtLeast(int major, int minor, int patch) {
        return LibraryVersion.current.isAtLeast(major, minor, patch);
    }
}

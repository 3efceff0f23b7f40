/*
 * A concrete VideoTrackingDelegate that declares no members of its own.
 */
package tracking

class VideoTrackingDelegateImpl : VideoTrackingDelegate

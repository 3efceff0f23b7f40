/* Stand-in for the Usercentrics UI's BannerSettings (com.usercentrics.sdk): a plain local replacement written from this app's calls; no network. */
/* (only passed as null to UsercentricsBanner, so no settings are held) */
package com.usercentrics.sdk

class BannerSettings

/*
 * Stand-in for the ShareSDK share service's Platform type (cn.sharesdk.framework), which no
 * registry serves. The app only receives it in PlatformActionListener callbacks, so it has no
 * members.
 */
package cn.sharesdk.framework;

/**
 * ShareSDK's Platform has share and authorize calls; this one has none.
 */
public class Platform {
}

/*
 * Stand-in for Fabric's Kit base type (io.fabric.sdk.android), which no registry serves. A kit is
 * just something Fabric.with keeps.
 */
package io.fabric.sdk.android;

public abstract class Kit {
}

// Stand-in for the Fabric crash-reporting SDK's kit type (no registry serves it).
package io.fabric.sdk.android;

public abstract class Kit {
}

// Stand-in for the Leia display service's reason of a backlight change (a device service, not rebuilt here).
package com.leia.android.lights;

public enum BacklightModeChangedReason {
    REQUESTED
}

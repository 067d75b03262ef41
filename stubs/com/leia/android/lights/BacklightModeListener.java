// Stand-in for the Leia display service's backlight listener (a device service, not rebuilt here).
package com.leia.android.lights;

public interface BacklightModeListener {
    void onBacklightModeChanged(LeiaDisplayManager.BacklightMode mode, BacklightModeChangedReason reason);
}

/*
 * Declares one callback that receives a boolean enabled flag.
 */
package com.mitarix.mp3tageditor;

public interface ToggleListener {
    void onToggled(boolean enabled);
}

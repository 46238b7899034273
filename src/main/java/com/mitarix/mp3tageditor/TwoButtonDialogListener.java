package com.mitarix.mp3tageditor;

/**
 * Receives the choice made in CustomDialogTwoButtons: o() for the first button (buttonOk), n()
 * for the second (buttonCancel).
 */
public interface TwoButtonDialogListener {
    void o();

    void n();
}

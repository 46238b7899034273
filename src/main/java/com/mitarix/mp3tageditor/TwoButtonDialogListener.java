/*
 * Callback contract between the two-button dialog and its caller; each implementation, such as
 * UnsavedChangesListener, decides what either choice does.
 */
package com.mitarix.mp3tageditor;

/**
 * Receives the choice made in CustomDialogTwoButtons: onFirstButtonClick() for the first button
 * (buttonOk), onSecondButtonClick() for the second (buttonCancel).
 */
public interface TwoButtonDialogListener {
    void onFirstButtonClick();

    void onSecondButtonClick();
}

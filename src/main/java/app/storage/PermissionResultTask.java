/*
 * Captures the request and the grant result when built, and on run passes that result to the
 * request's listener through onToggled.
 */
package app.storage;

import permissions.PermissionRequest;

/**
 * Delivers a permission result to the request's listener; posted to the UI thread by
 * ReceiverDispatcher.
 */
public final class PermissionResultTask implements Runnable {

    public final PermissionRequest request;
    public final boolean granted;

    public PermissionResultTask(PermissionRequest request, boolean granted, int kind) {
        this.request = request;
        this.granted = granted;
    }

    @Override
    public void run() {
        request.listener.onToggled(granted);
    }
}

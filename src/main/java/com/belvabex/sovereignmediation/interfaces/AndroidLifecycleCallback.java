/*
 * Resume, pause and destroy hooks for forwarding an activity's lifecycle.
 */
package com.belvabex.sovereignmediation.interfaces;

public interface AndroidLifecycleCallback {
    void onResume();
    void onPause();
    void onDestroy();
}

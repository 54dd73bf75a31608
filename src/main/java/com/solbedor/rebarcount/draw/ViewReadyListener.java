/*
 * Callbacks from DrawView: the view was measured, and the current circle count.
 */
package com.solbedor.rebarcount.draw;

public interface ViewReadyListener {
    void onViewReady();

    void setTotal(int total);
}

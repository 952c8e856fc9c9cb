/*
 * Callback type for tag taps, given the FlowTagLayout, tapped view and position.
 */
package com.zensarel.itrack.flowtaglayout;

import android.view.View;

public interface OnTagClickListener {

    void onItemClick(FlowTagLayout parent, View view, int position);

}

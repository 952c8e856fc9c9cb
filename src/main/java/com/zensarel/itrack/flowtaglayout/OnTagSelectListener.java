/*
 * Callback type reporting a FlowTagLayout's selection as a list of integer positions.
 */
package com.zensarel.itrack.flowtaglayout;

import java.util.List;

public interface OnTagSelectListener {

    public void onItemSelect(FlowTagLayout parent, List<Integer> selectedList);
}

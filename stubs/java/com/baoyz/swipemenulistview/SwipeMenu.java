/*
 * Stand-in for SwipeMenuListView's com.baoyz.swipemenulistview.SwipeMenu, which no registry
 * serves. The buttons revealed when a row is swiped to the left, filled by a SwipeMenuCreator.
 */
package com.baoyz.swipemenulistview;

import java.util.ArrayList;
import java.util.List;

public class SwipeMenu {

    final List<SwipeMenuItem> items = new ArrayList<>();

    public void addMenuItem(SwipeMenuItem item) {
        items.add(item);
    }
}

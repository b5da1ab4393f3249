// Stand-in for the sticky list header library's group listener (the library is not served): names
// the group of a list position and gives the view that heads it.
package com.gavin.com.library.listener;

import android.view.View;

public interface PowerGroupListener {
    String getGroupName(int position);

    View getGroupView(int position);
}

/*
 * Base for fragments, each of which opts into adding items to its host activity's options menu.
 */
package com.fenmedex.app.component;

import android.os.Bundle;
import android.support.v4.app.Fragment;

public abstract class BaseFragment extends Fragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }
}

package com.wellaren.forum;

import android.support.v4.app.Fragment;

/**
 * The support fragment that the forum screens extend.
 */
public abstract class BaseFragment extends Fragment {
}

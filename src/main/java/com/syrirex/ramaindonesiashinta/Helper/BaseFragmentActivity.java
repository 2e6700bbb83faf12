package com.syrirex.ramaindonesiashinta.Helper;

import androidx.fragment.app.FragmentActivity;

/**
 * Base of the screens that only host fragments (the map screen), giving them the support
 * fragment manager.
 */
public class BaseFragmentActivity extends FragmentActivity {
}

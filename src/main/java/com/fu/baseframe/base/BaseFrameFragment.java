/*
 * Empty support-library Fragment base class for framework fragments to extend.
 */
package com.fu.baseframe.base;

import android.support.v4.app.Fragment;

public class BaseFrameFragment extends Fragment {

}

/*
 * Empty Fragment subclass with no layout, state or overridden callbacks.
 */
package com.brarovex.recorder.fragments;

import androidx.fragment.app.Fragment;

public class AboutFragment extends Fragment {

}

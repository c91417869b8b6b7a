/*
 * An empty support-library fragment with no layout or behavior of its own.
 */
package fr.valtavik.mcasino.fragment.user;

import android.support.v4.app.Fragment;

public class CreateFidAccountFragment extends Fragment {
}

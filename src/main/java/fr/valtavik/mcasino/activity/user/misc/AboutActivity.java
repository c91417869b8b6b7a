/*
 * Shows a SettingsFragment inside the casino fragment activity shell, creating a new one on each
 * onCreate and handing it to setFragment after the base setup.
 */
package fr.valtavik.mcasino.activity.user.misc;

import android.os.Bundle;

import fr.valtavik.mcasino.activity.parent.CasinoFragmentActivity;
import fr.valtavik.mcasino.fragment.settings.SettingsFragment;

public class AboutActivity extends CasinoFragmentActivity {

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    SettingsFragment fragment = new SettingsFragment();
    setFragment(fragment);
  }
}

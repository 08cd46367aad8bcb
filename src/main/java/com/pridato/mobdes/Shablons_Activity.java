/*
 * Shows the preference screen from R.xml.shablons; PreferenceActivity stores edits in default
 * shared preferences.
 */
package com.pridato.mobdes;

import android.os.Bundle;
import android.preference.PreferenceActivity;

public class Shablons_Activity extends PreferenceActivity {
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    addPreferencesFromResource(R.xml.shablons);
  }
}

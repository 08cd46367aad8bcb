package com.pridato.mobdes;

import android.os.Bundle;
import android.preference.PreferenceActivity;

public class Preferences extends PreferenceActivity {
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Shows the preference screen defined in R.xml.preferences.
    addPreferencesFromResource(R.xml.preferences);
  }
}

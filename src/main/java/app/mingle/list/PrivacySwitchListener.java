package app.mingle.list;

import android.widget.CompoundButton;

/**
 * Sends "1" when the box is checked and "0" when unchecked, for the item at position.
 */
public final class PrivacySwitchListener implements CompoundButton.OnCheckedChangeListener {

  public final PrivacySettingsAdapter owner;
  public final int position;

  public PrivacySwitchListener(PrivacySettingsAdapter settingsAdapter, int i) {
    this.owner = settingsAdapter;
    this.position = i;
  }

  @Override
  public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
    // Only presses by the user count. This keeps checks set in code, such as during binding, from
    // sending updates.
    if (compoundButton.isPressed()) {
      if (z) {
        PrivacySettingsAdapter.updateStatus(this.owner, "1", this.position);
      } else {
        PrivacySettingsAdapter.updateStatus(this.owner, "0", this.position);
      }
    }
  }

}

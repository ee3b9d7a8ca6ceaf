/*
 * Carries a fixed position from the bind that made it and, on a user press, passes the new on or
 * off state for that row to updateStatus.
 */
package app.mingle.list;

import android.widget.CompoundButton;

/**
 * Sends "1" when the box is checked and "0" when unchecked, for the item at position.
 */
public final class PrivacySwitchListener implements CompoundButton.OnCheckedChangeListener {

  public final PrivacySettingsAdapter owner;
  public final int position;

  /**
   * onBindViewHolder makes a new listener on every bind, so position stays the row's current one
   * until the next rebind.
   */
  public PrivacySwitchListener(PrivacySettingsAdapter adapter, int position) {
    this.owner = adapter;
    this.position = position;
  }

  @Override
  public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
    // Only presses by the user count. This keeps checks set in code, such as during binding, from
    // sending updates.
    if (compoundButton.isPressed()) {
      if (isChecked) {
        PrivacySettingsAdapter.updateStatus(this.owner, "1", this.position);
      } else {
        PrivacySettingsAdapter.updateStatus(this.owner, "0", this.position);
      }
    }
  }

}

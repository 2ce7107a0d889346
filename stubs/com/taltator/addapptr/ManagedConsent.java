// Stand-in for the ad SDK (AATKit): consent that the SDK manages, asking its delegate when it needs the user's answer and
// asking the user through a plain dialog.
package com.taltator.addapptr;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

public class ManagedConsent extends ConsentImplementation {

  public interface ManagedConsentDelegate {
    void managedConsentNeedsUserInterface(ManagedConsent managedConsent);
  }

  private final ManagedConsentDelegate delegate;
  private AATKit.Consent answer;

  public ManagedConsent(ManagedConsentDelegate delegate) {
    this.delegate = delegate;
  }

  /** Called by the SDK when it holds no answer from the user yet. */
  void requestUserInterfaceIfNeeded() {
    if (answer == null && delegate != null) {
      delegate.managedConsentNeedsUserInterface(this);
    }
  }

  public void presentConsentDialog(Activity activity, DialogInterface.OnDismissListener onDismiss) {
    AlertDialog dialog = new AlertDialog.Builder(activity)
        .setTitle("Consent")
        .setMessage("May ad networks use data about this device to show personalised ads?")
        .setPositiveButton("Accept", new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface d, int which) {
            answer = AATKit.Consent.OBTAINED;
          }
        })
        .setNegativeButton("Decline", new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface d, int which) {
            answer = AATKit.Consent.WITHHELD;
          }
        })
        .create();
    dialog.setOnDismissListener(onDismiss);
    dialog.show();
  }

  @Override
  AATKit.Consent getConsentForNetwork(AdNetwork network) {
    return answer;
  }
}

/*
 * Builds the Guardian dialog for GuardianTileActivity from a source code: ERROR shows a message
 * with a Cancel button, and FAMILY shows a titled grid of two choices plus Cancel. Source and
 * message travel in the fragment arguments, while the ProtectionInfo goes through a static field
 * that onCreate reads to name the grid's image resource. Every button and grid click casts the
 * host activity to GuardianTileActivity, so only that activity can host it.
 */
package com.evdaro.zone.lib.guardian;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.evdaro.zone.lib.guardian.data.GuardianImageAdapter;
import com.evdaro.zone.lib.guardian.protection.ProtectionInfo;

public class GuardianTileFragment extends DialogFragment {

  private AlertDialog.Builder mAlertBuilder;
  /**
   * Static, so it holds whatever the most recent newInstance call passed and is shared by all
   * instances; it is not kept in the arguments.
   */
  private static ProtectionInfo sInfo;
  private String mResourceName;
  protected View mView;
  protected ImageView mImageViewNormal;
  AlertDialog mDialog;
  private final int ERROR = -1;
  private final int FAMILY = 2;


  public static GuardianTileFragment newInstance(int source, ProtectionInfo info, String errorMsg) {
    GuardianTileFragment guardianFragment = new GuardianTileFragment();
    
    Bundle args = new Bundle();
    args.putInt("guardian_source", source);
    args.putString("guardian_error", errorMsg);
    guardianFragment.setArguments(args);
    sInfo = info;
    return guardianFragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (sInfo != null) {
      // Example: package name a.b.c gives sq_device_guardian_a_b_c. With sInfo null the name stays
      // null, and that null reaches the adapter.
      mResourceName = "sq_device_guardian_" + sInfo.getPackageName().replace(".", "_");
    }
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {

    mView = getActivity().getLayoutInflater().inflate(R.layout.guardian_tile_fragment,
        (ViewGroup) getActivity().findViewById(R.id.gv_guardian_frag));
    GridView gridView = (GridView) mView.findViewById(R.id.gv_guardian_frag);
    // Must match the activity's ERROR and FAMILY values; any other value leaves the builder
    // unconfigured, so the dialog has no message, view or buttons.
    int source = getArguments().getInt("guardian_source");
    String errorMsg = getArguments().getString("guardian_error");
    mAlertBuilder = new AlertDialog.Builder(getActivity());
    switch (source) {
      case ERROR:
        mAlertBuilder.setMessage(errorMsg);
        mAlertBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            ((GuardianTileActivity) getActivity()).doCancelClick();
          }
        });
        break;
      case FAMILY:
        gridView.setAdapter(new GuardianImageAdapter(getActivity().getApplicationContext(), mResourceName));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
          public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            // Position 0 opens family safety and position 1 launches device protection. Any other
            // position is ignored, and the dialog is not dismissed by either choice.
            switch (position) {
              case 0:
                ((GuardianTileActivity) getActivity()).doFamilySafetyClick();
                break;
              case 1:
                ((GuardianTileActivity) getActivity()).doProtectionClick();
                break;
            }
          }
        });
        mAlertBuilder.setView(mView);
        mAlertBuilder.setCancelable(false);
        mAlertBuilder.setTitle(R.string.guardian_chooser);
        mAlertBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            ((GuardianTileActivity) getActivity()).doCancelClick();
          }
        });
        break;
    }
    return mAlertBuilder.create();
  }
}

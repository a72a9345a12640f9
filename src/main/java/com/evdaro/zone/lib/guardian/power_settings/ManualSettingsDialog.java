/*
 * Shows a list of manual instructions in a dialog and starts an instruction's intent when its row
 * is tapped. Tapped rows leave the list, and the owner activity is finished once the list is empty
 * or when the dialog is cancelled.
 */
package com.evdaro.zone.lib.guardian.power_settings;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.evdaro.zone.lib.core.PageActivity;
import com.evdaro.zone.lib.guardian.R;

import java.util.List;

public class ManualSettingsDialog extends Dialog implements DialogInterface.OnCancelListener, View.OnClickListener, AdapterView.OnItemClickListener
{
    private ArrayAdapter<PowerSetting.ManualInstruction> mAdapter;
    private List<PowerSetting.ManualInstruction> mManualInstructions;

    public ManualSettingsDialog(PageActivity ctx,
                                List<PowerSetting.ManualInstruction> manualInstructions)
    {
        super(ctx);
        mManualInstructions = manualInstructions;
        // A cancel, such as the back key, goes to onCancel(), which finishes the owner activity
        // rather than only closing the dialog.
        setCancelable(true);
        setOnCancelListener(this);
        // Must come before setContentView(), because Android rejects window features requested
        // after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.manual_settings_dialog);

        ListView lv = (ListView)findViewById(R.id.instruction_list);

        // Without the list view no adapter is created, and no item click listener is registered.
        if (lv != null)
        {
            // Each row's text comes from ManualInstruction.toString(), which is the message with
            // its HTML markup rendered to plain text.
            mAdapter = new ArrayAdapter<PowerSetting.ManualInstruction>(ctx,
                                                                        R.layout.manual_instruction_item,
                                                                        R.id.manual_instruction_text,
                                                                        mManualInstructions);

            lv.setAdapter(mAdapter);
            lv.setOnItemClickListener(this);
        }
    }

    public void onCancel(DialogInterface dialog)
    {
        finishParent();
    }

    public void onClick(View view)
    {
        finishParent();
    }

    private void finishParent()
    {
        Activity activity = getOwnerActivity();

        if (activity != null)
        {
            activity.finish();
        }
    }

    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
    {
        // Removes the row before starting its intent, so on return only the instructions not yet
        // chosen remain. Tapping the last row launches its intent and then finishes the owner
        // activity.
        PowerSetting.ManualInstruction manual = mAdapter.getItem(i);

        if (manual != null)
        {
            mAdapter.remove(manual);

            Intent intent = manual.getIntent();

            if (intent != null)
            {
                Activity activity = getOwnerActivity();

                if (activity != null)
                {
                    activity.startActivity(intent);
                }
            }

            if (mAdapter.isEmpty())
            {
                finishParent();
            }
            else
            {
                mAdapter.notifyDataSetChanged();
            }
        }
    }
}

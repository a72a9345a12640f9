/*
 * Dashboard diagnostic entry for voice service that reads operator and signal state from the
 * shared VoiceNetwork and VoiceSignal singletons and redraws its row when they report changes. It
 * always subscribes to signal updates, but subscribes to network updates only when isSprint() is
 * true. Listeners are added in onCreate and onResume and removed in onPause and onDestroy, with
 * the same isSprint() check on both sides so adds and removes pair up. The DiagnosticItem base
 * fills the row through the get* hooks below, and getView returns null when voice is not
 * supported.
 */
package com.evdaro.zone.lib.selfcare.core.dashboard;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.evdaro.zone.lib.core.DisplayableActivity;
import com.evdaro.zone.lib.core.data.Item;
import com.evdaro.zone.lib.core.data.Page;
import com.evdaro.zone.lib.guardian.connections.SignalState;
import com.evdaro.zone.lib.guardian.data.GuardianData;
import com.evdaro.zone.lib.selfcare.R;
import com.evdaro.zone.lib.selfcare.core.voice.VoiceNetwork;
import com.evdaro.zone.lib.selfcare.core.voice.VoiceSignal;
import com.evdaro.zone.lib.selfcare.utils.Utils;

public class VoiceItem extends DiagnosticItem  implements VoiceNetwork.Listener,
        VoiceSignal.Listener {

    public static final String TEMPLATE_TYPE = "voice";

    private VoiceNetwork mVoiceNetwork = null;
    private VoiceSignal mVoiceSignal = null;

    protected VoiceItem(Page page, Item item) {
        super(page, item);
        // Both singletons are captured here and dereferenced later without null checks in the
        // lifecycle methods, so they must already exist when an item is built.
        mVoiceNetwork = VoiceNetwork.instance;
        mVoiceSignal = VoiceSignal.instance;
    }

    @Override
    public void onNetworkUpdate() {
        // Each update only asks the activity to redraw this item's row; the values are read again
        // through the hooks during that redraw.
        getContext().updateItemView(this);
    }

    @Override
    public void onSignalUpdate() {
        getContext().updateItemView(this);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Hide the item if voice calls are not available
        return GuardianData.instance().isVoiceSupported() ?
                super.getView(position, convertView, parent) : null;
    }

    @Override
    public void onCreate(DisplayableActivity context, Bundle savedInstanceState) {
        super.onCreate(context, savedInstanceState);
        mVoiceSignal.addListener(this);
        // Network updates are wired only under isSprint(); every matching remove below repeats
        // this check.
        if (mVoiceNetwork.isSprint()) {
            mVoiceNetwork.addListener(this);
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        mVoiceSignal.removeListener(this);
        if (mVoiceNetwork.isSprint()) {
            mVoiceNetwork.removeListener(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removing the listeners on pause stops redraws while paused, and onResume adds them back.
        mVoiceSignal.removeListener(this);
        if (mVoiceNetwork.isSprint()) {
            mVoiceNetwork.removeListener(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mVoiceSignal.addListener(this);
        if (mVoiceNetwork.isSprint()) {
            mVoiceNetwork.addListener(this);
        }
    }

    @Override
    protected int getStatusLineIndicator(Item item) {
        return 0;
    }

    @Override
    protected int getIconIndicator(Item item) {
        return mVoiceSignal.getStateIcon();
    }

    @Override
    protected String getItemDatetime(Item item) {
        // The time shown is always the current time, so it reflects when the row was drawn;
        // promotedDateString picks between the two patterns using the 86400000L argument.
        return Utils.promotedDateString(System.currentTimeMillis(), 86400000L, "h:mm a", "MM/dd h:mm");
    }

    @Override
    protected int getIconSummary(Item item) {
        int icon_summary = R.drawable.ic_voice_network;
        return icon_summary;
    }

    @Override
    protected String getStatusLine(Item item) {
        // Priority runs operator name first, then the voice_test string if the signal state is
        // SIGNAL_FAILED, then "Unavailable" if the result is null or empty. For example, an empty
        // operator name with a non-failed signal gives "Unavailable".
        String statusLine = null;
        if (mVoiceNetwork != null) {
            statusLine = mVoiceNetwork.getOperatorName();
        }
        if (mVoiceSignal.getState() == SignalState.SIGNAL_FAILED) {
            statusLine = getContext().getString(R.string.voice_test);
        }
        if (statusLine == null || statusLine.length() <= 0) {
            statusLine = "Unavailable";
        }
        return statusLine;
    }

    @Override
    protected String getStateLine(Item item) {
        // "Unavailable" is returned only when mVoiceSignal is null; otherwise the signal's
        // description is returned as is, even if it is null.
        String stateLine = "Unavailable";
        if (mVoiceSignal != null) {
            stateLine = mVoiceSignal.getStateDescription();
        }
        return stateLine;
    }

    @Override
    protected int updateNotificationBadge() {
        return 0;
    }
}

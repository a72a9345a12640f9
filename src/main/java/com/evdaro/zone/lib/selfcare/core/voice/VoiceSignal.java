package com.evdaro.zone.lib.selfcare.core.voice;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.evdaro.zone.lib.core.ZoneApplication;
import com.evdaro.zone.lib.guardian.connections.SignalState;
import com.evdaro.zone.lib.selfcare.R;
import com.evdaro.zone.lib.selfcare.core.data.DiagnosticSnapshot;
import com.evdaro.zone.lib.selfcare.core.testcases.TestCase1003;

import java.util.LinkedHashSet;
import java.util.Set;

import org.json.JSONObject;

/**
 * Listens to voice signal strength changes and notifies registered
 * listeners.
 * 
 * It is singleton since only one voice stack (and one voice signal) on the
 * device. Listening starts with the first {@link #addListener(Listener)} and
 * stops when the last listener is removed with
 * {@link #removeListener(Listener)}.
 * 
 */
public class VoiceSignal extends PhoneStateListener {
	/**
	 * Built when the class loads. The field initializers below call ZoneApplication.getContext()
	 * at that moment.
	 */
	public static final VoiceSignal instance = new VoiceSignal();

	private VoiceNetwork mVoiceNetwork = VoiceNetwork.instance;
	/**
	 * A set ignores duplicate adds and keeps notification in registration order.
	 */
	private Set<Listener> mListeners = new LinkedHashSet<VoiceSignal.Listener>();
	private TelephonyManager mTelephonyManager = (TelephonyManager) ZoneApplication
			.getContext().getSystemService(Context.TELEPHONY_SERVICE);
	private SignalState mState = SignalState.NOT_APPLICABLE;
	private SignalStrength mStrength;
	// last generate test case timestamp
	private Long mLastLoggedTimestamp=(long) 0;

	/**
	 * Application UI usually implements this interface.
	 * 
	 */
	public interface Listener {
		/**
		 * Callback is called as next voice signal strength arrived.
		 */
		void onSignalUpdate();
	}

	/**
	 * Just don't allows to make instances of this class in any other way than
	 * through this only instance
	 */
	private VoiceSignal() {
	}

	public void addListener(Listener listener) {
		mListeners.add(listener);
		// Only the first listener starts telephony listening. Re-adding the sole listener
		// registers again with the same mask.
		if (mListeners.size() == 1) {
			mTelephonyManager.listen(this, getStateEvents());
		}
	}

	public void removeListener(Listener listener) {
		mListeners.remove(listener);
		// Listening stops once no listener is left, including after removing one that was never
		// added.
		if (mListeners.size() == 0) {
			mTelephonyManager.listen(this, PhoneStateListener.LISTEN_NONE);
		}
	}

	public SignalStrength getStrength() {
		return mStrength;
	}

	public String getStrengthDescription() {
		Context context = ZoneApplication.getContext();
		String state;
		// STRONG and GOOD share one text. Every other state, including the initial NOT_APPLICABLE,
		// reads as failed.
		switch (mState) {
		case SIGNAL_STRONG:
		case SIGNAL_GOOD:
			state = context.getString(R.string.voice_good);
			break;
		case SIGNAL_WEAK:
			state = context.getString(R.string.voice_signal_weak);
			break;
		default:
			state = context.getString(R.string.voice_signal_failed);
			break;
		}
		return state;
	}

	private void setStrength(SignalStrength strength) {
		mStrength = strength;
		// The state is recomputed from every strength update.
		setState(SignalState.getSignalStrengthLevel(mStrength));
	}

	public SignalState getState() {
		return mState;
	}

	private void setState(SignalState state) {
		mState = state;
	}

	/**
	 * 
	 * @return Description which better describes current voice state.
	 */
	public String getStateDescription() {
		Context context = ZoneApplication.getContext();
		String state;
		// Check non Sprint network
		if (!mVoiceNetwork.isSprint()) {
			state = getStrengthDescription();
		} else {
			String ticketCodes = mVoiceNetwork.getCode();
			if (mState == SignalState.SIGNAL_FAILED) {
				state = context.getString(R.string.voice_signal_failed);
			} else if (mVoiceNetwork.hasOpenTickets()) {
				state = context.getString(R.string.voice_open_tickets);
			} else if (ticketCodes.contains("1") || ticketCodes.contains("2")) {
				state = context.getString(R.string.voice_performance);
			} else if (mState == SignalState.SIGNAL_WEAK) {
				state = context.getString(R.string.voice_signal_weak);
			} else {
				state = getStrengthDescription();
			}
		}
		return state;
	}

	public int getStateIcon() {
		int icon;
		// Check non Sprint network
		if (!mVoiceNetwork.isSprint()) {
			icon = getDefaultStateIcon();
		} else {
			// Failed keeps its own icon. Any other degraded condition shows the weak icon.
			if (mState == SignalState.SIGNAL_FAILED) {
				icon = mState.getIconId();
			} else {
				String ticketCodes = mVoiceNetwork.getCode();
				if (mVoiceNetwork.hasOpenTickets()
						|| ticketCodes.contains("1")
						|| ticketCodes.contains("2")
						|| mState == SignalState.SIGNAL_WEAK) {
					icon = SignalState.SIGNAL_WEAK.getIconId();
				} else {
					icon = getDefaultStateIcon();
				}
			}
		}
		return icon;
	}

	private int getDefaultStateIcon() {
		int icon;
		switch (mState) {
		case SIGNAL_STRONG:
		case SIGNAL_GOOD:
		case SIGNAL_WEAK:
		case SIGNAL_FAILED:
			icon = mState.getIconId();
			break;
		// States without an icon of their own, such as NOT_APPLICABLE before the first update,
		// show the weak icon.
		default:
			icon = SignalState.SIGNAL_WEAK.getIconId();
			break;
		}
		return icon;
	}

	/**
	 * Puts into detailed Voice block.
	 */
	public int getStrengthIcon() {
		int icon;
		switch (mState) {
		case SIGNAL_STRONG:
			icon = R.drawable.ic_ov_voice_network_strong;
			break;
		case SIGNAL_GOOD:
			icon = R.drawable.ic_ov_voice_network_good;
			break;
		// Failed and NOT_APPLICABLE also show the weak drawable here.
		default:
			icon = R.drawable.ic_ov_voice_network_weak;
			break;
		}
		return icon;
	}

	/**
	 * 
	 * @return Mask of {@link PhoneStateListener}s which intrested by changing
	 *         current voice state.
	 */
	private int getStateEvents() {
		int events = PhoneStateListener.LISTEN_SIGNAL_STRENGTHS;
		return events;
	}

	@Override
	public void onSignalStrengthsChanged(SignalStrength signalStrength) {
		// The state is stored before listeners run, so callbacks read the new values. Diagnostics
		// run last.
		setStrength(signalStrength);
		notifyListeners();
		logDiagnostics();
	}

	private void notifyListeners() {
		// Adding or removing listeners from inside onSignalUpdate would change the set while it is
		// being iterated.
		for (Listener listener : mListeners) {
			listener.onSignalUpdate();
		}
	}

	/**
	 * Hook to check if snapshot diagnostics is enabled and save diagnostics test data if so.
	 */
	private void logDiagnostics() {
		// Log diagnostics in a new thread
		new Thread(new Runnable() {
			// Runs on a new thread for each update. It reads mState when it runs, not when the
			// update arrived.
			@Override
			public void run() {
				final DiagnosticSnapshot snapshot = DiagnosticSnapshot
						.instance();
				if (snapshot.isEnabled()) {
					// Only SIGNAL_FAILED is recorded as test case 1003. A value of 0 means nothing
					// has been logged yet. A later snapshot timestamp allows a new entry.
					long timeStamp = snapshot.getSnapshotTimestamp();
					// Do not log twice in the same timeStamp
					if (mState == SignalState.SIGNAL_FAILED
							&& (mLastLoggedTimestamp == 0 || mLastLoggedTimestamp < timeStamp)) {
						// Generate param object
						JSONObject paramObj = TestCase1003.buildParamObject(
								timeStamp, mState.getSignalLevel(),
								mVoiceNetwork.getOperatorName());
						// Call post proccess testcase in the same timestamp
						snapshot.pushTestCaseResults(
								ZoneApplication.getContext(),
								"1003", paramObj);
						// Stored only after the push, so a skipped or failed state leaves the
						// marker unchanged.
						mLastLoggedTimestamp = timeStamp;
					}
				}
			}
		}).start();
	}
}

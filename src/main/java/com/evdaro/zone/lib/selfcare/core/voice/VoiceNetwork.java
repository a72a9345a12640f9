/*
 * Keeps one shared record of the voice network state that a remote status service reports, along
 * with operator details read from TelephonyManager. Adding the first listener calls refresh(),
 * which runs RefreshTask. The task's background step posts the cached MDN to the cached status
 * URL, reads attributes and tickets from the XML response element, and stores them, putting
 * failure defaults in place of anything it could not get. The main-thread step then notifies every
 * listener and starts logDiagnostics on a new thread. Code, message and status are written off the
 * main thread and read by listeners after each task finishes.
 */
package com.evdaro.zone.lib.selfcare.core.voice;

import android.content.Context;
import android.os.AsyncTask;
import android.telephony.TelephonyManager;

import com.evdaro.psdg.android.commons.Prefs;
import com.evdaro.psdg.android.commons.xml.DomParser;
import com.evdaro.zone.lib.core.ZoneApplication;
import com.evdaro.zone.lib.selfcare.R;
import com.evdaro.zone.lib.selfcare.core.data.DiagnosticSnapshot;
import com.evdaro.zone.lib.selfcare.core.testcases.TestCase1004;

import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.log4j.Logger;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class VoiceNetwork {

    public static final String STATUS_SUCCESS = "Success";
    public static final String STATUS_FAILURE = "Failure";
    public static final int ERROR_CODE = R.string.voice_network_error_code;
    public static final int ERROR_MESSAGE = R.string.voice_network_error_message;
    public static final String MARBLE_GRAY = "0";
    public static final String MARBLE_RED = "1";
    public static final String MARBLE_YELLOW = "2";
    public static final String MARBLE_GREEN = "3";


    /**
     * Created eagerly, and the constructor is private, so this is the only instance and every
     * listener shares its state.
     */
    public static final VoiceNetwork instance = new VoiceNetwork();
    private static Logger sLog = Logger.getLogger(VoiceNetwork.class);
    private static final String NODE_RESPONSE = "response";
    private static final String ATTR_ST_STATUS = "serviceTrenderStatus";
    private static final String ATTR_NEB_STATUS = "nebStatus";
    private static final String ATTR_ST_CODE = "serviceTrenderCode";
    private static final String ATTR_ST_MESSAGE = "serviceTrenderMessage";
    private static final int OPERATOR = R.string.voice_network_operator;
    private TelephonyManager mTelephonyManager;
    /**
     * Stays empty until a refresh completes; addListener treats a non-empty code as a sign that
     * data is ready to deliver at once.
     */
    private String mCode = "";
    private String mMessage = "";
    private String mStatus = "";
    private String mServiceAlertStatus = "";
    private String mURL = null;
    private String mMDN = null;
    private Long mRefreshRate = 0L;
    private Long mLastRefresh = 0L;
    /**
     * Snapshot timestamp of the last diagnostic push, kept so that each snapshot is logged at most
     * once.
     */
    private Long mLastLoggedTimestamp = 0L;
    private List<VoiceNetworkTicket> mTickets = new LinkedList<VoiceNetworkTicket>();

    /**
     * An insertion-ordered set, so adding the same listener twice keeps one entry and
     * notifications follow registration order.
     */
    private Set<Listener> mListeners = new LinkedHashSet<Listener>();

    private VoiceNetwork() {}

    public void addListener(Listener listener) {
        mListeners.add(listener);
        // Only the first registration starts a network refresh; later ones reuse the stored
        // result. Example: item A is added, the size becomes 1, and a refresh starts; item B is
        // added after that task has finished, the size becomes 2 and the code is set, so B is
        // updated at once without a new request. A listener added while the first refresh is
        // running gets its update when the task notifies everyone.
        if (mListeners.size() == 1) {
            refresh();
        } else if (!mCode.isEmpty()) {
            listener.onNetworkUpdate();
        }
    }

    public void removeListener(Listener listener) {
        mListeners.remove(listener);
    }

    private void notifyListeners() {
        for (Iterator<Listener> iterator = mListeners.iterator(); iterator.hasNext();) {
            Listener listener = iterator.next();
            listener.onNetworkUpdate();
        }
    }

    public Context getContext() {
        return ZoneApplication.getContext();
    }

    /**
     * Looked up the first time it is needed and then cached; it may stay null if the system
     * returns no service, which the callers below check for.
     */
    private TelephonyManager getTelephonyManager() {
        if (mTelephonyManager == null) {
            mTelephonyManager = (TelephonyManager) getContext().getSystemService(
                    Context.TELEPHONY_SERVICE);
        }
        return mTelephonyManager;
    }

    public String getOperatorName() {
        String name = null;

        if (getTelephonyManager() != null) {
            name = mTelephonyManager.getNetworkOperatorName();
        }
        // If no operator name is reported, the resource string is returned instead, so the
        // operator comparison below also passes on devices that report an empty name.
        if (name == null || name.length() <= 0) {
            name = getContext().getString(OPERATOR);
        }
        return name;
    }

    public int getType() {
        int type = TelephonyManager.NETWORK_TYPE_UNKNOWN;

        if (getTelephonyManager() != null) {
            type = mTelephonyManager.getNetworkType();
        }
        return type;
    }

    /**
     * True when the reported name matches the operator resource string exactly, and also when no
     * name is reported, because of the fallback in getOperatorName.
     */
    public boolean isSprint() {
        return getOperatorName().equals(getContext().getString(OPERATOR));
    }

    public boolean isCDMA() {
        boolean cdma = false;

        if (getTelephonyManager() != null) {
            cdma = mTelephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA;
        }
        return cdma;
    }

    public String getCode() {
        return mCode;
    }

    void setCode(String code) {
        this.mCode = code;
    }

    public String getMessage() {
        return mMessage;
    }

    private void setMessage(String message) {
        this.mMessage = message;
    }

    public String getStatus() {
        return mStatus;
    }

    private void setStatus(String status) {
        this.mStatus = status;
    }

    public String getServiceAlertStatus() {
        return mServiceAlertStatus;
    }

    private void setServiceAlertStatus(String serviceAlertStatus) {
        this.mServiceAlertStatus = serviceAlertStatus;
    }

    public List<VoiceNetworkTicket> getTickets() {
        return mTickets;
    }

    /**
     * The old list is cleared before it is replaced, so a list obtained earlier from getTickets()
     * ends up empty instead of keeping old tickets.
     */
    private void setTickets(List<VoiceNetworkTicket> tickets) {
        if (mTickets != null) {
            mTickets.clear();
        }
        this.mTickets = tickets;
    }

    /**
     * Scans the list and stops at the first ticket whose status is exactly "O"; an empty list
     * gives false.
     */
    public boolean hasOpenTickets() {
        boolean found = false;
        for (int i = 0; i < mTickets.size(); i += 1) {
            if (mTickets.get(i).getStatus().equals("O")) {
                found = true;
                break;
            }
        }
        return found;
    }

    public String getMDN() {
        // Read from preferences on first use and cached for the life of the process, so later
        // changes to the preference are not picked up.
        if (mMDN == null) {
            Prefs prefs = new Prefs(getContext());
            mMDN = prefs.getMdn();
        }
        return mMDN;
    }

    private String getURL() {
        // Built once from the base URL preference with "/getstatus" appended, then cached the same
        // way as the MDN.
        if (mURL == null) {
            com.evdaro.zone.lib.core.Prefs prefs = new com.evdaro.zone.lib.core.Prefs(getContext());
            mURL = prefs.getTrenderBaseUrl() + "/getstatus";
        }
        return mURL;
    }

    public Long getRefreshRate() {
        return mRefreshRate;
    }

    public void setRefreshRate(Long refreshRate) {
        this.mRefreshRate = refreshRate;
    }

    public Long getLastRefresh() {
        return mLastRefresh;
    }

    private void setLastRefresh(Long lastRefresh) {
        this.mLastRefresh = lastRefresh;
    }

    /**
     * Each call starts its own task; when two overlap, whichever finishes last leaves its values
     * in place.
     */
    public void refresh() {
        new RefreshTask().execute();
    }

    private class RefreshTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... facilities) {
            String status = null;
            String serviceAlertStatus = null;
            String code = null;
            String message = null;
            try {
                // Stamped before the request is sent, so the refresh time records the attempt even
                // when the attempt fails.
                setLastRefresh(new Date().getTime());
                // The MDN goes in the query string; the POST carries no body.
                String url = getURL() + "?mdn=" + getMDN();
                HttpPost method = new HttpPost(url);
                HttpClient httpClient = new DefaultHttpClient();
                HttpResponse response = httpClient.execute(method);
                int responseCode = response.getStatusLine().getStatusCode();
                // Any status other than 200 leaves all four values null, so the finally block
                // stores the failure defaults; the tickets are not touched and keep their previous
                // contents.
                if (responseCode == 200) {
                    HttpEntity entity = response.getEntity();
                    InputStream inputStream = entity.getContent();
                    DomParser parser = new DomParser();
                    Document document = parser.getDocument(inputStream);
                    // Uses the first response element; if there is none, item(0) gives null and
                    // the following getAttribute throws the NullPointerException caught below.
                    Element element = (Element) document.getElementsByTagName(NODE_RESPONSE).item(
                            0);
                    // DOM returns an empty string, not null, for a missing attribute, so the
                    // failure defaults do not replace it.
                    status = element.getAttribute(ATTR_ST_STATUS);
                    serviceAlertStatus = element.getAttribute(ATTR_NEB_STATUS);
                    code = element.getAttribute(ATTR_ST_CODE);
                    message = element.getAttribute(ATTR_ST_MESSAGE);
                    setTickets(VoiceNetworkTicket.parseTickets(document));
                }
            } catch (ClientProtocolException e) {
                sLog.debug("\n\n===== VoiceNetwork ClientProtocolException: "
                        + e.getMessage()
                        + "\n\n\n");
            } catch (IOException e) {
                sLog.debug("\n\n===== VoiceNetwork IOException: "
                        + e.getMessage()
                        + "\n\n\n");
            } catch (NullPointerException e) {
                sLog.debug("\n\n===== VoiceNetwork NullPointerException: "
                        + e.getMessage()
                        + "\n\n\n");
            } catch (Exception e) {
                sLog.debug("\n\n===== VoiceNetwork Exception: "
                        + e.getMessage()
                        + "\n\n\n");
            } finally {
                // Runs on success and on failure, so every refresh overwrites the shared state.
                // Any value still null gets the failure status or the error code and message
                // resources, and the page item compares against these to decide whether to show
                // its alert.
                if (status == null) {
                    status = STATUS_FAILURE;
                }
                if (serviceAlertStatus == null) {
                    serviceAlertStatus = STATUS_FAILURE;
                }
                if (code == null) {
                    code = getContext().getString(ERROR_CODE);
                }
                if (message == null) {
                    message = getContext().getString(ERROR_MESSAGE);
                }
                setCode(code);
                setMessage(message);
                setStatus(status);
                setServiceAlertStatus(serviceAlertStatus);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // onPostExecute runs on the main thread, so listeners can update views directly;
            // diagnostics then run on their own thread.
            notifyListeners();
            logDiagnostics();
        }

    }

    /**
     * Pushes test case 1004 with the current numeric code, at most once per diagnostic snapshot.
     */
    private void logDiagnostics() {
        Thread task = new Thread(new Runnable() {
            @Override
            public void run() {
                DiagnosticSnapshot snapshot = DiagnosticSnapshot.instance();
                Context context = getContext();
                if (!snapshot.isEnabled() || context == null) {
                    return;
                }
                long timestamp = snapshot.getSnapshotTimestamp();
                String codeText = getCode();
                if (codeText == null) {
                    return;
                }
                // A code that is not numeric leaves 0 here, which is skipped just like a real
                // zero. Example: the code "12" parses to 12 and is logged.
                int code = 0;
                try {
                    code = Integer.parseInt(codeText);
                } catch (NumberFormatException e) {
                }
                if (code == 0) {
                    return;
                }
                // Logs only when the snapshot timestamp is newer than the last one pushed.
                // Example: after a push for snapshot 500, later refreshes log nothing until the
                // snapshot timestamp rises above 500.
                if (mLastLoggedTimestamp == 0 || mLastLoggedTimestamp < timestamp) {
                    JSONObject paramObj = TestCase1004.buildParamObject(timestamp,
                            code);
                    snapshot.pushTestCaseResults(context, "1004",
                            paramObj);
                    mLastLoggedTimestamp = timestamp;
                }
            }
        });
        task.start();
    }

    /**
     * Called on the main thread after each refresh, and called right away for a listener added
     * once data already exists.
     */
    public interface Listener {
        void onNetworkUpdate();
    }
}

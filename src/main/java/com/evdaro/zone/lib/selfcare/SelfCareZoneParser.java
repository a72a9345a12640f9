/*
 * Adds the self-care diagnostics to the host's XML request and clears them once the server accepts
 * that request. createXmlRequest writes a zone element with a logging child only when snapshots
 * are enabled, the user allows diagnostics logging, and no earlier results are marked sent.
 * Afterwards it records a sent flag and timestamp in Prefs. xmlRequestAccepted uses the Prefs
 * instance made in createXmlRequest to reset the flag and purge results using that timestamp, so
 * createXmlRequest must run first. begin, rollback and commit do nothing.
 */
package com.evdaro.zone.lib.selfcare;

import android.content.Context;

import com.evdaro.zone.lib.core.ZoneParser;
import com.evdaro.zone.lib.core.ZoneParserFactory;
import com.evdaro.zone.lib.selfcare.core.Prefs;
import com.evdaro.zone.lib.selfcare.core.data.DiagnosticSnapshot;

import java.io.IOException;

import org.json.JSONObject;
import org.xmlpull.v1.XmlSerializer;

/**
 * ZoneParser developed for sending DiagnosticSnapshot results to server when enabled
 */
public class SelfCareZoneParser extends ZoneParser {
    /**
     * An empty namespace makes the serializer write unqualified tag and attribute names.
     */
    public static final String XML_NAMESPACE = "";

    private Prefs mPrefs = null;

    public SelfCareZoneParser(Context context, String type) {
        super(context, type);
    }

    @Override
    public void begin() {
    }

    @Override
    public void rollback() {
    }

    @Override
    public void commit() {
    }

    @Override
    public void createXmlRequest(XmlSerializer s) throws IOException {
        Context context = this.getContext();
        mPrefs = new Prefs(context);
        boolean gotDiagnostics = false;

        // stop if diagnostic snapshots are disabled
        boolean isEnabled = DiagnosticSnapshot.instance().isEnabled();
        if (isEnabled) {
            // stop if results have already been reported, or results can't be reported due to user preference
            if (mPrefs.isDiagnosticsLoggingAllowed() && !mPrefs.isDiagnosticLoggingSent()) {
                try {
                    DiagnosticSnapshot sync = DiagnosticSnapshot.instanceSync();
                    JSONObject jResult = sync.queryTriageTestResults(context);
                    // A null query result writes nothing and leaves the sent flag untouched, so
                    // the next request tries again.
                    if (jResult != null) {
                        gotDiagnostics = true;

                        // push to server if we got results
                        s.startTag(XML_NAMESPACE, "zone");
                        s.attribute(XML_NAMESPACE, "type", SelfCareZone.TYPE_SELFCARE);

                        s.startTag(XML_NAMESPACE, "logging");
                        // The whole JSON result goes into one attribute value, which the
                        // XmlSerializer escapes as attribute text.
                        s.attribute(XML_NAMESPACE, "diagnostics", jResult.toString());
                        s.endTag(XML_NAMESPACE, "logging");

                        s.endTag(XML_NAMESPACE, "zone");
                    }
                } finally {
                    // Results are marked sent as soon as they were obtained, even if a serializer
                    // call then threw an IOException.
                    if (gotDiagnostics) {
                        // remember that results were sent and when
                        mPrefs.setDiagnosticLoggingSent(true);
                        mPrefs.setDiagnosticLoggingSentTimestamp(System.currentTimeMillis());
                    }
                }

            }
        }
    }

    @Override
    public void xmlRequestAccepted() {
        // on acceptance clean up previously stored data
        if (mPrefs.isDiagnosticLoggingSent()) {
            mPrefs.setDiagnosticLoggingSent(false);
            long sentTimestamp = mPrefs.getDiagnosticLoggingSentTimestamp();
            DiagnosticSnapshot.instanceSync().purgeTriageTestResults(getContext(), sentTimestamp);
        }
    }

    /**
     * Registered by SelfCareZone.onCreate only when diagnostic logging is enabled; each call
     * creates a new parser.
     */
    public static class Factory implements ZoneParserFactory {
        @Override
        public ZoneParser createZoneParser(Context context, String type) {
            return new SelfCareZoneParser(context, type);
        }
    }
}

/*
 * Uploads the app's selfcare.db database file to a results server when the service receives an
 * intent. It does so only if diagnostics logging is allowed, the device is not in its
 * factory-default state and the reseller is supported. While the upload runs it holds a partial
 * wake lock. The file is sent as the raw body of an HTTP POST, with make, model, software version
 * and an identifier as URL-encoded query parameters. Failures are logged and not retried, and the
 * wake lock is released on both the success and the error paths.
 */
package com.evdaro.zone.lib.selfcare.core.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PowerManager;

import com.evdaro.zone.lib.carrier.CarrierZone;
import com.evdaro.zone.lib.core.deviceauth.Util;
import com.evdaro.zone.lib.selfcare.R;
import com.evdaro.zone.lib.selfcare.core.Prefs;
import com.evdaro.zone.lib.selfcare.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.FileEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.log4j.Logger;

public class DTCResultsService extends IntentService {

  private static Logger log = Logger.getLogger(DTCResultsService.class);

  public DTCResultsService() {
    super("DTCResultsService");
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    log.debug("DTCResultsService:onHandle() Intent called.");
    Context context = getApplicationContext();
    boolean factoryDefault = CarrierZone.isFactoryDefault(context);
    boolean resellerSupported = CarrierZone.isResellerSupported(context);
    PowerManager.WakeLock pwrWakeLock = null;

    Prefs prefs = new Prefs(context);

    // If any of the three conditions fails, the intent is dropped with no wake lock taken and
    // nothing sent.
    if (prefs.isDiagnosticsLoggingAllowed() && !factoryDefault && resellerSupported) {
      try {
        // Obtaining wake lock to scheduled DTC Reporting via alarm to ensure
        // execution
        PowerManager pwrMgr =
            (PowerManager) getSystemService(Context.POWER_SERVICE);
        // A partial wake lock keeps the CPU running with the screen off, so an upload started from
        // an alarm can finish before the device sleeps again.
        pwrWakeLock = pwrMgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "");
        pwrWakeLock.acquire();

        // The inner try absorbs any upload failure so that the release below still runs; the outer
        // catch only handles failures around getting or holding the lock.
        try {
          String nai = Util.getEncryptionKey(context);
          StringBuilder sb = new StringBuilder();
          List<BasicNameValuePair> queryPars =
              new ArrayList<BasicNameValuePair>(4);
          queryPars.add(new BasicNameValuePair("make", Build.MANUFACTURER));
          queryPars.add(new BasicNameValuePair("model", Build.MODEL));
          queryPars.add(new BasicNameValuePair("swVer", Build.DISPLAY));
          queryPars.add(new BasicNameValuePair("nai", nai));
          // The pairs are joined as name=value separated by '&' and percent-encoded in UTF-8, in
          // insertion order: make, model, swVer, nai.
          String queryString = URLEncodedUtils.format(queryPars, "UTF-8");

          String dtcResultsUrl =
              prefs.getBaseDTCResultsUrl(R.string.base_dtc_results_url);
          String dateString =
              Utils.dateString(System.currentTimeMillis(), "dd-MM-yy");

          String baseDTCResultsURL =
              prefs.getBaseDTCResultsUrl(R.string.base_dtc_results_url);
          // subList(0, 3) keeps only make, model and swVer, so the nai value is left out of this
          // log line.
          log.debug("dtc<results> URL=" + baseDTCResultsURL + "?"
              + URLEncodedUtils.format(queryPars.subList(0, 3), "UTF-8"));

          // The parent of the files directory is the app's data directory, so the path resolves to
          // its databases/selfcare.db.
          File dtfDbDir = context.getFilesDir().getParentFile();
          File dtfDBfile =
              new File(dtfDbDir, "databases" + File.separator
                  + "selfcare.db");
          // isFile() is false both when the file is missing and when the path is a directory; in
          // either case nothing is posted.
          if (dtfDBfile.isFile()) {

            sb.append(dateString);
            sb.append(".");
            sb.append(Build.MANUFACTURER);
            sb.append(".");
            sb.append(Build.MODEL);
            sb.append(".");
            sb.append(Build.DISPLAY);
            sb.append(".");
            sb.append(nai);
            sb.append(".dtc.db");
            log.info("DTC Results file: " + dateString + "." + Build.MANUFACTURER + "."
                + Build.MODEL + "." + Build.DISPLAY + ".dtc.db");

            log.info("DTC Results file size: " + dtfDBfile.length() / 1000
                + "bytes");

            HttpClient httpClient = new DefaultHttpClient();
            HttpPost httpPost =
                new HttpPost(dtcResultsUrl + "?" + queryString);
            // The whole database file becomes the request body, with no multipart wrapping.
            httpPost.setEntity(new FileEntity(dtfDBfile,
                "application/octet-stream"));
            HttpResponse response = httpClient.execute(httpPost);
            // The status code is only logged, so a non-success response is treated the same as
            // success.
            int status = response.getStatusLine().getStatusCode();
            log.info("HTTP Status:" + status + ".. while sending results.db");
          } else {
            log.info("Selfcare.db file is not available!!!");
          }
        } catch (Throwable t) {
          log.error("DTFResultsService failed to tranfer results.db file to Server", t);
        }
        // This point is reached after a successful upload, a missing file or a failure caught by
        // the inner catch.
        pwrWakeLock.release();
      } catch (Throwable e) {
        log.error("DTCResultsService Error:", e);
        // pwrWakeLock is still null if the failure came before newWakeLock returned, and isHeld()
        // stops a release of a lock that was never acquired.
        if (pwrWakeLock != null && pwrWakeLock.isHeld())
          pwrWakeLock.release();
      }
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
  }

}

/*
 * Checks that the media store holds at least one image and reports the latest image's file size
 * and pixel resolution. runTestInBackground runs on a worker thread and calls testPictures.
 * testPictures queries the external and then the internal image collections, takes the last row,
 * records its size and passes its file path to getImageMeta. getImageMeta reads only the image
 * bounds into mImageWidth and mImageHeight. These fields become an HTML result text; a missing
 * size or resolution lowers the run status to a warning while the test still passes.
 */
package com.evdaro.zone.lib.guardian.diagnostic;

import android.content.ContentProviderClient;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.format.Formatter;

import com.evdaro.zone.lib.guardian.R;

import java.io.File;
import java.io.InputStream;

import org.apache.log4j.Logger;

public class CameraDiagnostic  extends AsyncDiagnosticTest {
    public static final String TEMPLATE_TYPE = "camera";
    private Logger log = Logger.getLogger(CameraDiagnostic.class);
    /**
     * Stored as both width and height when reading an image fails before any bounds were found, so
     * the resolution check treats it as not found.
     */
    private static final int ERROR_SIZE = -1;
    /**
     * Pixel count of a 4096 by 4096 image.
     */
    public static final int MAX_IMAGE_THRESHOLD = 16777216; // 4096x4096
    private Context mContext;
    private int mImageWidth = 0;
    private int mImageHeight = 0;
    private long mFileSize = 0;

    @Override
    protected void runTestInBackground(Context context, DiagnosticListener listener) {
        mContext = context;
        RunStatus runStatus = RunStatus.RUNNING;
        TestStatus testStatus = TestStatus.NOT_RUN;
        String testText;

        // Any exception here, such as a failed provider query, turns the whole test into FAIL with
        // RUN_ERROR.
        try {
            testPictures();
            runStatus = RunStatus.RUN_OKAY;
            testStatus = TestStatus.PASS;

            StringBuilder sb = new StringBuilder();
            if (mFileSize > 0) {
                sb.append(mContext.getString(R.string.camera_photo_size, Formatter.formatFileSize(mContext, mFileSize)));
            } else {
                sb.append(mContext.getString(R.string.camera_photo_size_notfound));
                runStatus = RunStatus.RUN_WARN;
            }
            // The page item renders the description through Html.fromHtml, so this tag is the line
            // break between size and resolution.
            sb.append("<br/>");
            if (mImageWidth > 0) {
                sb.append(mContext.getString(R.string.camera_photo_resolution, mImageWidth, mImageHeight));
            } else {
                sb.append(mContext.getString(R.string.camera_photo_resolution_notfound));
                runStatus = RunStatus.RUN_WARN;
            }

            testText = sb.toString();
        } catch (Exception e){
            log.error("Exception: ", e);
            testStatus = TestStatus.FAIL;
            runStatus = RunStatus.RUN_ERROR;
            testText = mContext.getString(R.string.camera_status_unavailable);
        }

        listener.updateTestResult(new TestResult(testStatus, runStatus, testText));
    }

    public boolean testPictures() throws Exception {
        final ContentProviderClient client =
            mContext.getContentResolver().acquireContentProviderClient(MediaStore.AUTHORITY);
        final Uri[] uris = {
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            MediaStore.Images.Media.INTERNAL_CONTENT_URI,
        };
        // If the newest image of one collection yields no metadata, the next collection is tried;
        // the size of the last row read stays in mFileSize either way.
        for (int i = 0; i < uris.length; i++) {
            Uri uri = uris[i];
            log.debug("CameraDiagnostic.testPictures(): Uri: " + uri);
            final Cursor cursor =
                client.query(uri, null, null, null, null);
            if (cursor != null) {
                log.debug("Cursor count: " + cursor.getCount());
                if (cursor.moveToLast()) {
                    mFileSize = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.ImageColumns.SIZE));
                    String imageURI = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
                    boolean success = getImageMeta(imageURI);
                    if (success) {
                        cursor.close();
                        return true;
                    }
                }
                cursor.close();
            }
        }

        return false;
    }

    public boolean getImageMeta(String filePath) {
        InputStream in = null;
        boolean success = true;
        try{
            Uri uri = Uri.fromFile(new File(filePath));
            log.debug("CameraDiagnostic: "+uri.toString());

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPurgeable = true;
            // With inJustDecodeBounds set, decodeStream normally returns null and only fills
            // outWidth and outHeight, so the image pixels are not loaded.
            options.inJustDecodeBounds = true;
            in = mContext.getContentResolver().openInputStream(uri);
            log.debug("CameraDiagnostic: "+in.available()+", "+in.toString());
            log.debug("CameraDiagnostic opened inputstream");

            Bitmap decodeResult = BitmapFactory.decodeStream(in, null, options);
            log.debug("CameraDiagnostic decoded stream");
            mImageWidth = options.outWidth;
            mImageHeight = options.outHeight;

            // A non-null bitmap appears only if a full decode happened; its own dimensions then
            // replace the bounds.
            if (decodeResult != null) {
                mImageWidth = decodeResult.getWidth();
                mImageHeight = decodeResult.getHeight();
                log.debug("CameraDiagnostic: Camera image: " + mImageWidth + " x " + mImageHeight);
            }
        } catch (Throwable ex) {
            log.error("Error reading image: " + filePath, ex);
            success = false;
            // Bounds already read before the failure are kept.
            if (mImageWidth == 0 && mImageHeight == 0) {
                mImageWidth = ERROR_SIZE;
                mImageHeight = ERROR_SIZE;
            }
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignore) {
                    // Ignore
                }
            }
        }

        return success;
    }
}

/*
 * Sends test SMS and MMS messages to the number from Prefs.getMdn(), and keeps the PNG attachment
 * that the MMS test needs in the public Downloads directory. The SMS path goes straight through
 * SmsManager, with broadcast PendingIntents for the sent and delivered reports. The MMS path
 * instead opens the messaging compose activity that the static initializer picks once per process.
 * Call checkMmsTestImageAvailable before sendMmsMessage, because the MMS intent points at that
 * image file by path.
 */
package com.evdaro.zone.lib.core;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.telephony.SmsManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.log4j.Logger;

/**
 * Manages SMS/MMS messaging
 */
public class MessagingManager {

	/*
	 * SMS Messages
	 */
	public static final String SMS_URI = "content://sms";

	public static final String SMS_ADDRESS_COLUMN = "address";
	public static final String SMS_BODY_COLUMN = "body";

	/**
	 * Action strings for the broadcasts that the PendingIntents in sendSmsMessage fire; a receiver
	 * must register for these same actions to learn how a send went.
	 */
	public static final String SMS_DELIVERED = "SMS_DELIVERED";
	public static final String SMS_SENT = "SMS_SENT";

	public static final String SMS_RECEIVE_INTENT = "android.provider.Telephony.SMS_RECEIVED";
	public static final String SMS = "SMS";

	public static final String SMS_BODY_TEST = "sms test message";

	/*
	 * MMS Messages
	 */
	public static final String MMS_URI = "content://mms";
	public static final String MMS = "MMS";
	public static final String MESSAGING_ID_COLUMN = "_id";

	// Progress BAR INTENT
	public static final String MMS_PROGRESS_STATUS_ACTION = "com.android.mms.PROGRESS_STATUS";

	public static final String MMS_MESSAGING_CLASS = "com.android.mms.ui.ComposeMessageActivity";
	public static final String MMS_MESSAGING_CLASS_SAMSUNG = "com.android.mms.ui.ConversationComposer";
	public static final String MMS_MESSAGING_PACKAGE = "com.android.mms";
	public static final String WAP_TYPE = "application/vnd.wap.mms-message";

	/**
	 * Compose-activity target used by sendMmsMessage; the static initializer sets className from
	 * the device manufacturer before any method of the class can run.
	 */
	public static String className = MMS_MESSAGING_CLASS;
	public static String packageName = MMS_MESSAGING_PACKAGE;

	public static final String MMS_RECEIVE_INTENT = "android.provider.Telephony.MMS_RECEIVED";
	public static final String WAP_RECEIVE_INTENT = "android.provider.Telephony.WAP_PUSH_RECEIVED";
	public static final String SAMSUNG = "samsung";
	/*
	 * MMS Headers
	 */
	public final static String MMS_HEADER_ADDRESS = "address";
	public final static String MMS_HEADER_SUBJECT = "subject";

	public final static String MMS_HEADER_BODY = "sms_body";
	public final static String MMS_SUB_COLUMN = "sub";
	

	public static final String MMS_TEST_IMAGE_NAME = "ic_mms_test_image.png";
	public static final String MMS_MIME_TYPE = "image/png";
	
	public static final String MMS_BODY_TEST = "mms test message";
	public static final String MMS_SUBJECT_TEST = "mms test subject";

	public final static String MMS_EXTRA_EXIT = "exit_on_sent";

	/**
	 * The two negative values can never collide with a percentage from 0 to PROGRESS_COMPLETE, so
	 * start and abort can travel in the same int as progress.
	 */
	public static final int PROGRESS_START = -1;
	public static final int PROGRESS_ABORT = -2;
	public static final int PROGRESS_COMPLETE = 100;

	private final static Logger log = Logger.getLogger(MessagingManager.class);

	// Samsung devices use a different compose activity
	static {
		// Calling equalsIgnoreCase on the constant matches any capitalisation of
		// Build.MANUFACTURER and does not throw if that field is null.
		if (SAMSUNG.equalsIgnoreCase(Build.MANUFACTURER)) {
			className = MMS_MESSAGING_CLASS_SAMSUNG;
		} else {
			className = MMS_MESSAGING_CLASS;
		}

	}

	/**
	 * Only queues SMS_BODY_TEST for sending; the outcome arrives later as the SMS_SENT and
	 * SMS_DELIVERED broadcasts.
	 */
	public static void sendSmsMessage(Context context) {

		Prefs prefs = new Prefs(context);

		SmsManager smsManager = SmsManager.getDefault();

		// Both PendingIntents use request code 0, but their actions differ, so they stay two
		// distinct broadcasts and one does not replace the other.
		PendingIntent sentPI = PendingIntent.getBroadcast(context, 0, new Intent(SMS_SENT), 0);
		PendingIntent deliveredPI = PendingIntent.getBroadcast(context, 0, new Intent(SMS_DELIVERED), 0);

		// A null service center address makes SmsManager use the default one.
		smsManager.sendTextMessage(prefs.getMdn(), null, SMS_BODY_TEST, sentPI, deliveredPI);

	}

	/**
	 * Builds an ACTION_SEND intent aimed explicitly at packageName/className, so the compose
	 * screen opens with recipient, subject, body and image already filled in.
	 */
	public static void sendMmsMessage(Context context) {

		Prefs prefs = new Prefs(context);

		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.setClassName(packageName, className);

		intent.putExtra(MMS_HEADER_ADDRESS, prefs.getMdn());
		intent.putExtra(MMS_HEADER_SUBJECT, MMS_SUBJECT_TEST);
		intent.putExtra(MMS_HEADER_BODY, MMS_BODY_TEST);

		// The attachment URI uses the same Downloads directory and file name that
		// checkMmsTestImageAvailable writes to.
		intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(Environment
				.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), MMS_TEST_IMAGE_NAME)));

		intent.setType(MMS_MIME_TYPE);
		intent.putExtra(MMS_EXTRA_EXIT, true);
		context.startActivity(intent);
	}

	/**
	 * Checks if the test image exists in the Downloads directory. If not,
	 * copies it there.
	 */

	synchronized public static void checkMmsTestImageAvailable(Context mContext) {

		// The method is synchronized on the class, so two callers cannot both find the file
		// missing and write it at the same time.
		File mmsTestImageFile = null;
		FileOutputStream fos = null;
		File downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
		// If the Downloads directory does not exist, nothing happens; the directory is never
		// created here.
		if (downloadDir.exists()) {
			mmsTestImageFile = new File(downloadDir, MMS_TEST_IMAGE_NAME);
			// An existing file is left as is, so the image is written only by the first call that
			// finds it missing.
			if (!mmsTestImageFile.exists()) {
				try {
					fos = new FileOutputStream(mmsTestImageFile);
					Bitmap bmp = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_mms_test_image);
					// PNG is lossless, so the quality value 100 is ignored; re-encoding as PNG
					// keeps the file in line with MMS_MIME_TYPE.
					bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
				} catch (FileNotFoundException e) {
					// Errors are printed and swallowed, so callers get no signal that the image
					// was not written.
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// fos stays null when the FileOutputStream constructor itself failed, and then
					// the close is skipped.
					if (fos != null) {
						try {
							fos.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}

			}

		}

	}

}

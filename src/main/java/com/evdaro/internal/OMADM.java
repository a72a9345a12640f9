/*
 * Keeps a context and offers four start operations; the constructor and each start method only log
 * their call, and nothing reads the stored context.
 */
package com.evdaro.internal;

import android.content.Context;
import android.util.Log;

public class OMADM {
	
	private Context myctx;
	
	public OMADM(Context ctx) throws OMADMException {
		Log.v("OMADM", "Constructor");
		myctx = ctx;
	}

	public void startCIDC() throws OMADMException {
		Log.v("OMADM", "startCIDC");
	}

	public void startCIFUMO() throws OMADMException {
		Log.v("OMADM", "startCIFUMO");
	}
	
	public void startCIPRL() throws OMADMException {
		Log.v("OMADM", "startCIPRL");
	}
	
	public void startHFA() throws OMADMException {
		Log.v("OMADM", "startHFA");
	}
}

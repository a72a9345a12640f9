/*
 * Contract for an object that keeps a list of test case IDs, supports membership checks and
 * additions, and carries a settable Android Handler.
 */
package com.evdaro.zone.lib.selfcare.core.service;

import android.os.Handler;

import java.util.ArrayList;

public interface DTCUpdateListener {

  public ArrayList<String> getCaseIdList();

  public void setCaseIdList(ArrayList<String> caseIdList);

  public boolean hasCaseId(String caseId);

  public void addCaseId(String caseId);

  public Handler getHandler();

  public void setHandler(Handler handler);

}

/*
 * Callback that receives each new or replayed test result.
 */
package com.evdaro.zone.lib.guardian.diagnostic;

public interface DiagnosticListener {
    public void updateTestResult(TestResult result);
}

/*
 * A host implements this contract so callers can ask which tests are done and request the next
 * calculator step.
 */
package com.telderel.nestle.nhs.interfaces;

import java.util.List;

public interface TestsCallbacks {

    public boolean someTestDone();

    public boolean isTestDone(String testId);

    public List<String> getTestsDone();

    public void showNextCalculatorStep(int requestCode, String testId);

}

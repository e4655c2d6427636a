// Stand-in for the iFlytek speech SDK (closed speech service): the spoken text comes from the system property bbcall.speech.
package com.iflytek.cloud;

/**
 * Stand-in for the iFlytek speech SDK (a closed speech service): one recognition result as JSON,
 * {"ws":[{"cw":[{"w":"<text>"}]}],"ls":<last>}.
 */
public class RecognizerResult {

    private final String resultString;

    public RecognizerResult(String resultString) {
        this.resultString = resultString;
    }

    public String getResultString() {
        return resultString;
    }
}

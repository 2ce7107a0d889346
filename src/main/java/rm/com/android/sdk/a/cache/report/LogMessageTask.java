/*
 * A Runnable that ReportSender.logMessage starts on a new thread; it sends one message through
 * ResponseDecoder.postMessage with an empty second argument, and with no catch an exception ends
 * that thread.
 */
package rm.com.android.sdk.a.cache.report;

import rm.com.android.sdk.ad.service.ResponseDecoder;

class LogMessageTask implements Runnable {

    final ReportSender owner;
    final String message;

    LogMessageTask(ReportSender owner, String message) {
        this.owner = owner;
        this.message = message;
    }

    @Override
    public void run() {
        ResponseDecoder.postMessage(message, "");
    }
}

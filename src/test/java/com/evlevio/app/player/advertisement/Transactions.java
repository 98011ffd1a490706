/*
 * JUnit listener for HttpTransactionHandler that keeps each finished response and each canceled
 * request in thread-safe lists and lets the test thread block until onComplete. send wraps a
 * single request: it starts it, waits, and returns the first recorded response. onComplete notes
 * how many results had arrived by then, so tests can check callback order.
 */
package com.evlevio.app.player.advertisement;

import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/** Records what an HttpTransactionHandler reports. */
class Transactions implements HttpTransactionHandler.TransactionFinishedListener {
    final List<Response> responses = new CopyOnWriteArrayList<>();
    final List<Request> canceled = new CopyOnWriteArrayList<>();
    final AtomicInteger completions = new AtomicInteger();
    volatile int finishedBeforeComplete = -1;
    private final CountDownLatch done = new CountDownLatch(1);

    static Response send(Context context, Request request) throws Exception {
        Transactions transactions = new Transactions();
        HttpTransactionHandler.startRequest(context, transactions, request);
        transactions.await();
        // If the request ended in onCancel instead of onFinish, the list is empty and get(0)
        // throws.
        return transactions.responses.get(0);
    }

    void await() throws InterruptedException {
        // Fails the test after 60 seconds instead of hanging when onComplete never comes.
        assertTrue("onComplete was not reported", done.await(60, TimeUnit.SECONDS));
    }

    @Override
    public void onFinish(Request request, Response response) {
        responses.add(response);
    }

    @Override
    public void onCancel(Request request) {
        canceled.add(request);
    }

    @Override
    public void onComplete() {
        finishedBeforeComplete = responses.size() + canceled.size();
        completions.incrementAndGet();
        done.countDown();
    }
}

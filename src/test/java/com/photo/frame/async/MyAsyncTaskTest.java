/*
 * Checks the task class's threading contract under Robolectric: onPreExecute and onPostExecute run
 * on the test's main thread, doInBackground runs on another thread, a task executes only once, and
 * cancelling a running task suppresses onPostExecute. Each test starts a task and then calls
 * awaitFinished, which alternates short sleeps with draining the main looper so that results
 * posted back from the worker get delivered before the asserts.
 */
package com.photo.frame.async;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MyAsyncTaskTest {
    /**
     * Filled by the callbacks of each test's task in the order they fire, which is what the
     * list-equality assert checks.
     */
    private final List<String> log = new ArrayList<>();
    /**
     * Captured at construction on the thread that runs the test and owns the main looper, so
     * callbacks compare against it to tell main from worker.
     */
    private final Thread main = Thread.currentThread();
    /**
     * Set from doInBackground on the worker thread and read only after awaitFinished returns.
     */
    private Thread worker;

    private static void awaitFinished(MyAsyncTask<?, ?, ?> task) throws InterruptedException {
        // Polls at most 500 times with 10 ms sleeps, about five seconds, idling the main looper
        // each round because completion callbacks are delivered only when that looper runs; if the
        // task is still not FINISHED, the final assert fails the test.
        for (int i = 0; i < 500 && task.getStatus() != MyAsyncTask.Status.FINISHED; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(MyAsyncTask.Status.FINISHED, task.getStatus());
    }

    @Test
    public void backgroundWorkRunsOffTheMainThreadAndResultComesBack() throws InterruptedException {
        MyAsyncTask2<Long, Void, String> task = new MyAsyncTask2<Long, Void, String>() {
            @Override
            public void onPreExecute() {
                log.add("pre on main " + (Thread.currentThread() == main));
            }

            @Override
            public String doInBackground(Long... ids) {
                worker = Thread.currentThread();
                return "thumb " + ids[0];
            }

            @Override
            public void onPostExecute(String result) {
                super.onPostExecute(result);
                log.add(result + " on main " + (Thread.currentThread() == main));
            }
        };
        // onPreExecute has already run synchronously here, and the status reads RUNNING before the
        // worker has finished.
        task.execute(7L);
        assertEquals(MyAsyncTask.Status.RUNNING, task.getStatus());
        awaitFinished(task);

        assertNotSame(main, worker);
        assertEquals(List.of("pre on main true", "thumb 7 on main true"), log);
        // Executing the same instance again must throw IllegalStateException, even after it has
        // finished.
        try {
            task.execute(8L);
            fail("a task runs once");
        } catch (IllegalStateException expected) {
        }
    }

    @Test
    public void cancelledTaskSkipsOnPostExecute() throws InterruptedException {
        // started proves doInBackground is running before cancel is called, and release keeps it
        // blocked so the cancel lands mid-work.
        CountDownLatch started = new CountDownLatch(1);
        CountDownLatch release = new CountDownLatch(1);
        MyAsyncTask<Void, Void, Void> task = new MyAsyncTask<Void, Void, Void>() {
            @Override
            public Void doInBackground(Void... params) {
                started.countDown();
                try {
                    release.await();
                } catch (InterruptedException e) {
                    // cancel(true) may interrupt the worker while it waits; restoring the flag
                    // keeps the interruption visible while the method still returns normally.
                    Thread.currentThread().interrupt();
                }
                return null;
            }

            @Override
            public void onPostExecute(Void result) {
                log.add("post");
            }
        };
        task.execute();
        started.await();
        assertTrue(task.cancel(true));
        // The worker returns only after the cancel, yet the task must still reach FINISHED with
        // onPostExecute skipped, as the empty log shows.
        release.countDown();
        awaitFinished(task);

        assertTrue(task.isCancelled());
        assertTrue(log.isEmpty());
    }
}

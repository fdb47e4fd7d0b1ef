package me.belrora.yoc.app.model;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.junit.Test;

/**
 * The fetch workers behind the mail body and attachment downloads: a queued task is fetched, and
 * none once the service was stopped, as a logout stops the account's body fetching; a task is
 * fetched once, however often it is asked for while it is fetched.
 */
public class FetchServiceTest {

    private static class Recording extends FetchService<String> {
        final List<String> fetched = new CopyOnWriteArrayList<>();

        @Override
        protected boolean fetch(String task, Function1<? super Integer, Unit> progressCallback) {
            fetched.add(task);
            return true;
        }

        @Override
        protected boolean hasFetched(String task) {
            return fetched.contains(task);
        }
    }

    @Test
    public void aQueuedTaskIsFetchedUnlessTheServiceWasStopped() throws Exception {
        Recording running = new Recording();
        Recording stopped = new Recording();
        stopped.stopAll();
        running.addTask("body");
        stopped.addTask("left behind");
        // the idle workers look for tasks again a second after they start
        Thread.sleep(2500);
        running.stopAll();
        assertEquals(Arrays.asList("body"), running.fetched);
        assertEquals(Collections.emptyList(), stopped.fetched);
    }

    @Test
    public void aTaskAddedAgainAsItsFetchStartsIsFetchedOnce() throws Exception {
        final Recording service = new Recording();
        service.addTaskWithCallback("body", new FetchService.FetchCallback<String>() {
            @Override
            public void onStart(String task) {
                // a second screen asks for the same body just as its fetch begins
                service.addTask(task);
            }

            @Override
            public void onProgress(String task, int progress) {
            }

            @Override
            public void onCompleted(String task) {
            }

            @Override
            public void onFailed(String task) {
            }
        });
        Thread.sleep(2500);
        service.stopAll();
        assertEquals(Arrays.asList("body"), service.fetched);
    }
}

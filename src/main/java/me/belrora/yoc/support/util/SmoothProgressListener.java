/*
 * Smooths download progress for display. With fake progress enabled, the constructor picks a
 * random cap and starts an RxJava ticker that raises fakeProgress by one every 100 ms and forwards
 * it to onSmoothProgress while it stays below realProgress. In that mode onProgress only moves the
 * cap. Without fake progress, every real value is forwarded at once. onComplete and onInterrupted
 * set stop, which halts further fake reports and ends the ticker, then call the matching abstract
 * callback.
 */
package me.belrora.yoc.support.util;

import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.TimeUnit;

import kotlin.jvm.internal.DefaultConstructorMarker;
import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * <pre>
 * 此类的作用:把真实的下载进度进行平滑处理
 * </pre>
 */
public abstract class SmoothProgressListener implements ProgressListener {
    /**
     * Chosen once in the constructor; it decides both whether the ticker is started and how
     * onProgress treats real values.
     */
    private final boolean needFakeProgress;
    /**
     * 真实的下载进度
     **/
    private int realProgress;
    /**
     * 虚构的下载进度
     **/
    private int fakeProgress;

    /**
     * Shared between the ticker thread and the callers of onComplete and onInterrupted; once true
     * it stops both fake reports and the interval.
     */
    private boolean stop;

    public final boolean getNeedFakeProgress() {
        return this.needFakeProgress;
    }

    public final void setRealProgress(int realProgress) {
        this.realProgress = realProgress;
    }

    public final int getRealProgress() {
        return this.realProgress;
    }

    public final int getFakeProgress() {
        return this.fakeProgress;
    }

    public final void setFakeProgress(int fakeProgress) {
        this.fakeProgress = fakeProgress;
    }

    public final void setStop(boolean stop) {
        this.stop = stop;
    }

    public final boolean getStop() {
        return this.stop;
    }

    @Override
    public void onProgress(int progress) {
        // In fake mode a real value only replaces the cap the ticker climbs toward, and values of
        // 20 or less are ignored. A value above 20 replaces the cap even if it is lower than the
        // random one, for example 30 after a cap of 70.
        if (needFakeProgress) {
            if (progress > 20) {
                AppLog.verbose("FetchAttachmentService", "real progress is " + progress);
                realProgress = progress;
            }
        } else {
            // Without fake progress each real value is stored and passed straight through, so the
            // output matches the download exactly.
            AppLog.verbose("FetchAttachmentService", "real progress is " + progress);
            realProgress = progress;
            onSmoothProgress(realProgress);
        }
    }

    @Override
    public void onComplete() {
        // Set before the callback so the ticker cannot emit another fake value after completion is
        // reported.
        stop = true;
        onSmoothComplete();
    }

    @Override
    public void onInterrupted() {
        stop = true;
        onSmoothInterrupted();
    }

    /**
     * 平滑处理后的下载进度，外界拿到这个回调值
     */
    public abstract void onSmoothProgress(int progress);

    /**
     * 不需要手动触发，在onComplete回调处理
     */
    public abstract void onSmoothComplete();

    /**
     * 不需要手动触发，在onInterrupted回调处理
     */
    public abstract void onSmoothInterrupted();

    public SmoothProgressListener(boolean needFakeProgress) {
        this.needFakeProgress = needFakeProgress;
        // Starting cap when fake progress is off; in fake mode it is overwritten at once by the
        // random cap.
        realProgress = 20;

        // nextInt's upper bound is exclusive, so the cap is 50 to 79. With a cap of 63 the ticker
        // reports 1 through 62 over about 6.2 seconds, then falls silent until a real value above
        // 20 raises the cap.
        if (needFakeProgress) {
            //生成50～80内的随机数字
            realProgress = ThreadLocalRandom.current().nextInt(50, 80);
            // interval emits on RxJava's default computation scheduler, so onSmoothProgress is
            // called from a background thread in fake mode.
            Observable.interval(100, TimeUnit.MILLISECONDS)
                    .takeUntil(new Func1() {
                        @Override
                        public Object call(Object o) {
                            // takeUntil ends the stream after the first tick that sees stop as
                            // true; it does not wait for the next real report.
                            return isStopped((Long) o);
                        }

                        private boolean isStopped(Long count) {
                            return getStop();
                        }
                    })
                    .subscribe(new Action1() {
                        @Override
                        public void call(Object count) {
                            onTick((Long) count);
                        }

                        private void onTick(Long count) {
                            // The counter grows on every tick even when nothing is reported, so it
                            // can run past the cap while waiting.
                            fakeProgress++;

                            if (fakeProgress < realProgress) {
                                if (!getStop()) {
                                    AppLog.verbose("FetchAttachmentService", "fake progress is " + fakeProgress);
                                    onSmoothProgress(fakeProgress);
                                }
                            }
                        }
                    });
        }
    }

    // needFakeProgress 的默认值为 true
    public SmoothProgressListener(boolean needFakeProgress, int defaultMask, DefaultConstructorMarker marker) {
        // Bit 1 of the mask marks the argument as omitted, which selects the default of true.
        this((defaultMask & 1) != 0 ? true : needFakeProgress);
    }

    public SmoothProgressListener() {
        // Passes mask 1, so a listener built with no arguments has fake progress enabled.
        this(false, 1, null);
    }
}

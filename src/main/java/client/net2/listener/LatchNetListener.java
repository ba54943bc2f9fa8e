/*
 * Wraps a network listener so that a thread can block until the command has finished. State events
 * pass straight through. A result or an error is passed to the delegate first and then releases
 * the waiting thread. The release happens even if the delegate throws, so a waiter is never left
 * blocked by a failing handler. The latch opens once, so later results or errors do not block or
 * wait again.
 */
package client.net2.listener;

import java.util.concurrent.CountDownLatch;

import org.jetbrains.annotations.NotNull;

/**
 * Forwards to the delegate and lets a thread wait until the result or the error has been handled.
 */
public class LatchNetListener<Q, R> implements NetListener<Q, R> {

    private final NetListener<Q, R> delegate;
    private final CountDownLatch latch = new CountDownLatch(1);

    public LatchNetListener(@NotNull NetListener<Q, R> delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onState(@NotNull NetEvent<Q, R> event, @NotNull NetState state) {
        delegate.onState(event, state);
    }

    @Override
    public void onResult(@NotNull NetResultEvent<Q, R> result) {
        try {
            delegate.onResult(result);
        } finally {
            latch.countDown();
        }
    }

    @Override
    public void onError(@NotNull NetErrorEvent<Q, R> error) {
        try {
            delegate.onError(error);
        } finally {
            latch.countDown();
        }
    }

    /**
     * The method waits through interrupts without giving up, then sets the thread's interrupt flag
     * again so that its caller can still see the interrupt.
     */
    public void awaitUninterruptibly() {
        boolean interrupted = false;
        while (true) {
            try {
                latch.await();
                break;
            } catch (InterruptedException e) {
                interrupted = true;
            }
        }
        if (interrupted) Thread.currentThread().interrupt();
    }
}

package com.renravio.stream;

import android.util.Log;

import com.renravio.stream.listeners.StateListener;
import com.renravio.stream.state.ConnectionState;

import java.util.Locale;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Very simple event handler for internet connectivity changes.
 * Events are handed to the listener one at a time; the listener
 * calls releaseHead once the current event has been handled,
 * which lets the next event in the queue go through.
 */
public class NetworkChangedEventQueue {

    /**
     * The head is the event in flight. It stays in the queue until it is both dispatched and
     * handled, and only then is it removed.
     */
    private Queue<ConnectionState> eventQueue = new ConcurrentLinkedQueue<>();
    private ReentrantLock lock = new ReentrantLock();
    private StateListener listener;
    /**
     * Guarded by lock. It is true while the head is with the listener, and it blocks further
     * dispatch.
     */
    private boolean processing;

    public NetworkChangedEventQueue(StateListener listener) {
        this.listener = listener;
    }

    public void enqueue(ConnectionState event) {
        eventQueue.add(event);
        processNext();
    }

    private void processNext() {

        // The lock is reentrant because handleEvent and releaseHead call back into processNext
        // while already holding it.
        lock.lock();

        try {
            if (!processing) {
                processing = true;
                if (!eventQueue.isEmpty()) {
                    ConnectionState event = eventQueue.peek();
                    handleEvent(event);
                } else {
                    Log.d("NetworkChangedEventQ", "NetworkChangedEventQueue is empty. Nothing more to process");
                    processing = false;
                }
            } else {
                Log.d("NetworkChangedEventQ", "NetworkChangedEventQueueEvent is already processing.");
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * The flags form a state machine. Neither set: dispatch to the listener. Dispatched only: wait
     * for releaseHead. Both set: drop the head and move on.
     */
    private void handleEvent(final ConnectionState event) {

        // the event is still being handled by the listener
        if (event.isDispatched() && !event.isHandled()) {
            return;
        }

        if (event.isDispatched() && event.isHandled()) {

            lock.lock();
            try {
                // set processing to false so we can process the next event;
                processing = false;
                // remove the current event from the queue
                eventQueue.remove();
                // call the next in the queue
                processNext();
            } finally {
                lock.unlock();
            }

        }

        if (!event.isDispatched() && !event.isHandled()) {

            // Set before the thread starts, so a re-entry sees the event as in flight and does not
            // dispatch it twice.
            event.setDispatched(true);

            // hand the event to the listener on its own thread
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    listener.onStateChanged(event);
                }
            });

            thread.start();
        }
    }

    /**
     * Marks the head handled. The processNext call below then sees both flags, removes the head
     * and dispatches the next event.
     */
    public void releaseHead() {

        lock.lock();
        try {
            processing = false;
            if (!eventQueue.isEmpty()) {
                ConnectionState event = eventQueue.peek();
                Log.d("NetworkChangedEventQ", String.format(Locale.ENGLISH, "Setting event to be handled. event=[%s]", event.getState()));
                event.setHandled(true);
            }
            processNext();
        } finally {
            lock.unlock();
        }
    }


    /**
     * Drops every event, including the one in flight.
     */
    public void clear() {
        lock.lock();
        try {
            processing = false;
            eventQueue.clear();
        } finally {
            lock.unlock();
        }
    }
}

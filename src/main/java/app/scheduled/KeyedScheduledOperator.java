/*
 * Constructors take a keyed source and an optional scheduler; only the scheduler reaches the base
 * class, and the one-argument form passes null.
 */
package app.scheduled;

import app.data.dao.KeyedSource;
import rx.Scheduler;

public class KeyedScheduledOperator<T, K> extends ScheduledOperatorBase {
    public KeyedScheduledOperator(KeyedSource<T, K> source) {
        this(source, null);
    }

    public KeyedScheduledOperator(KeyedSource<T, K> source, Scheduler scheduler) {
        super(scheduler);
    }
}

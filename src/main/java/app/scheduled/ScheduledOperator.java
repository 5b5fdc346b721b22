/*
 * Constructors take a source; only the two-argument form passes its scheduler to the base class,
 * while the other uses the empty base constructor.
 */
package app.scheduled;

import app.data.dao.Source;
import rx.Scheduler;

public class ScheduledOperator extends ScheduledOperatorBase {
    public ScheduledOperator(Source source) {
    }

    public ScheduledOperator(Source source, Scheduler scheduler) {
        super(scheduler);
    }
}

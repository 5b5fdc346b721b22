/*
 * Package-private base class with a no-argument constructor and a scheduler-taking constructor,
 * both empty.
 */
package app.scheduled;

import rx.Scheduler;

class ScheduledOperatorBase {
    ScheduledOperatorBase() {
    }

    ScheduledOperatorBase(Scheduler scheduler) {
    }
}

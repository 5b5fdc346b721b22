package app.data.dao;

/**
 * A data source a ScheduledOperator runs against.
 */
public interface Source {
}

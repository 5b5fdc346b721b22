package app.data.dao;

/**
 * A data source of T values looked up by K keys.
 */
public interface KeyedSource<T, K> {
}

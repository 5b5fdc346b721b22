/*
 * Memberless marker type used as the argument to ViewFactory.createView.
 */
package app.ad.info;

public interface AdRequestMarker {
}

/*
 * Abstract base for ad metadata; adds nothing beyond the AdMetaData contract.
 */
package app.ad.info;

@com.support.annotation.Keep(value = {0, 21, 22, 23, 24, 25, 276})
public abstract class AbstractAdMeta implements AdMetaData {
}

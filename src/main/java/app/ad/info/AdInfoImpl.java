/*
 * Holds one ad's description behind AdInfo2. Instances come only from Builder.build(), which
 * copies every builder field into a fresh object through the private constructor. The extras map
 * is shared between the builder and every instance it builds, not copied.
 */
package app.ad.info;

import java.util.HashMap;
import java.util.Map;

@com.support.annotation.Keep(value = {0, 21, 22, 23, 24, 25, 261})
public class AdInfoImpl implements AdInfo2 {

  @com.support.annotation.Keep(value = {0, 21, 22, 23, 24, 25, 26})
  public static class Builder {

    // Type stays 0 unless set; 0 is passed through unchanged by build().
    private int type;

    private String title, description;

    private boolean ready,
        clickable,
        skippable,
        interactive,
        muted,
        looping;

    private float duration;

    // Width and height default to 80, so a built instance reports 80 by 80 when neither is set.
    private float width = 80, height = 80;

    // Defaults to an empty string; build() copies it, so the built tag is "" rather than null
    // unless it is set otherwise.
    private String tag = "";

    private DefaultViewFactory container;

    private AbstractAdMeta meta;

    // Starts as an empty HashMap, so putExtra works on a fresh builder without further setup.
    private Map<String, Object> extras = new HashMap<>();

    // Each call returns a new instance carrying all 16 builder fields. Calling it twice gives two
    // instances with equal scalars that share one extras map.
    public AdInfoImpl build() {
      final AdInfoImpl b = new AdInfoImpl();

      b.clickable = this.clickable;
      b.interactive = this.interactive;
      b.muted = this.muted;
      b.duration = this.duration;
      b.looping = this.looping;
      // The reference is shared, so an extra put on the builder after build() also appears in
      // every instance already built from it.
      b.extras = this.extras;
      b.ready = this.ready;
      b.title = this.title;
      b.tag = this.tag;
      b.type = this.type;
      b.skippable = this.skippable;
      b.container = this.container;
      b.width = this.width;
      b.height = this.height;
      b.description = this.description;
      b.meta = this.meta;

      return b;
    }

    // Returns the builder for chaining. A repeated key overwrites the earlier value, HashMap
    // accepts null keys and values, and a null map skips the put silently.
    public Builder putExtra(final String key, final Object value) {
      if (this.extras != null) {
        this.extras.put(key, value);
      }
      return this;
    }

  }

  private int type;

  private String title, description;

  private boolean ready,
      clickable,
      skippable,
      interactive,
      muted,
      looping;

  private float duration;

  private float width, height;

  private String tag;

  private DefaultViewFactory container;

  private AbstractAdMeta meta;

  private Map<String, Object> extras;

  @Override
  public int getType() {
    return type;
  }

  @Override
  public String getTitle() {
    return title;
  }

  @Override
  public String getDescription() {
    return description;
  }

  @Override
  public float getWidth() {
    return width;
  }

  @Override
  public float getHeight() {
    return height;
  }

  @Override
  public boolean isReady() {
    return ready;
  }

  @Override
  public boolean isInteractive() {
    return interactive;
  }

  @Override
  public boolean isMuted() {
    return muted;
  }

  @Override
  public boolean isLooping() {
    return looping;
  }

  @Override
  public boolean isSkippable() {
    return skippable;
  }

  @Override
  public boolean isClickable() {
    return clickable;
  }


  @Override
  public float getDuration() {
    return duration;
  }

  @Override
  public String getTag() {
    return tag;
  }

  // Narrows the interface return type to DefaultViewFactory.
  @Override
  public DefaultViewFactory getContainer() {
    return container;
  }

  @Override
  public AbstractAdMeta getMeta() {
    return meta;
  }

  @Override
  public Map<String, Object> getExtras() {
    // Returns the live map shared with the builder; changes made through it show in the builder
    // and in sibling instances.
    return extras;
  }

  // Private so instances come only from build(); the "" tag set here is overwritten by build()
  // with the builder's tag.
  private AdInfoImpl() {
    tag = "";
  }
}

// Stand-in for the mediation SDK's native ad image.
package com.renberix.sdk.core.api.ad.feed;

public class TBVivaImage {
    private final String imageUrl;

    public TBVivaImage(String imageUrl) { this.imageUrl = imageUrl; }

    public String getImageUrl() { return imageUrl; }
}

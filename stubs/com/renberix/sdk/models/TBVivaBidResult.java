// Stand-in for the mediation SDK's auction result handed to a bidding adapter.
package com.renberix.sdk.models;

public class TBVivaBidResult {
    /** Loss reasons. */
    public static final int LOSE_REASON_PRICE = 1, LOSE_REASON_TIMEOUT = 2, LOSE_REASON_OTHER = 3;

    public boolean isWin;
    /** The winning price, in cents. */
    public String winEcpm;
    /** The price the winner pays (second price), in cents. */
    public String lossEcpm;
    public int loseReason;
    /** The winning network's name. */
    public String adn;
}

/*
 * Stand-in for the ad network's configuration, which is not rebuilt here: only the placement that
 * the galleries name.
 */
package com.mivorio.dev888570.app1063299;

public class AdConfig {
    public enum Placement {
        CONTENT
    }
}

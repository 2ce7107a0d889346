// Stand-in for the Vungle ad network SDK's playback options (the adapter uses the defaults).
package com.vungle.warren;

public class AdConfig {
}

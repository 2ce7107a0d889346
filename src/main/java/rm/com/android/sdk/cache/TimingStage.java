package rm.com.android.sdk.cache;

/**
 * The moments AdRegistry records for a placement: T1 and T2 enclose the fetch, T3 is when the ad was
 * cached, T7 when it was clicked. Nothing records T0 or T4 to T6, so they are sent as 0.
 */
public enum TimingStage {
    T0, T1, T2, T3, T4, T5, T6, T7
}

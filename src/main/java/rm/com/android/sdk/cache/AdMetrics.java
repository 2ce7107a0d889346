/*
 * Plain holder with a setter and a getter for each timing value and no checks. Callers decide the
 * units and the order in which values are recorded, and nothing resets a value once it is set.
 */
package rm.com.android.sdk.cache;

/**
 * The timing values recorded for one placement, 0 until their stage is recorded. t8 is not recorded
 * but derived: the fetch's round trip, T2 - T1.
 */
public class AdMetrics {
    private double t0;
    private double t1;
    private double t2;
    private double t3;
    private double t4;
    private double t5;
    private double t6;
    private double t7;

    public void setT0(double t0) {
        this.t0 = t0;
    }

    public void setT1(double t1) {
        this.t1 = t1;
    }

    public void setT2(double t2) {
        this.t2 = t2;
    }

    public void setT3(double t3) {
        this.t3 = t3;
    }

    public void setT4(double t4) {
        this.t4 = t4;
    }

    public void setT5(double t5) {
        this.t5 = t5;
    }

    public void setT6(double t6) {
        this.t6 = t6;
    }

    public void setT7(double t7) {
        this.t7 = t7;
    }

    public double getT0() {
        return t0;
    }

    public double getT1() {
        return t1;
    }

    public double getT2() {
        return t2;
    }

    public double getT3() {
        return t3;
    }

    public double getT4() {
        return t4;
    }

    public double getT5() {
        return t5;
    }

    public double getT6() {
        return t6;
    }

    public double getT7() {
        return t7;
    }

    /**
     * Only meaningful once both T1 and T2 are set. With T1 = 1200 and T2 = 1850 it gives 650, but
     * with only T1 = 1200 set it gives 0 - 1200 = -1200.
     */
    public double getT8() {
        return t2 - t1;
    }
}

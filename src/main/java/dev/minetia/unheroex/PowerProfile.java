/*
 * An immutable, validated profile of twelve tuning values. Index 0 is a fraction in 0.05..1, index
 * 1 a real in 0..3, and indices 2..11 whole numbers in 0..10 that are read as levels.
 */
package dev.minetia.unheroex;

public final class PowerProfile {
    public static final int COUNT = 12; private final double[] values;
    public PowerProfile(double[] values) { if (values.length != COUNT) throw new IllegalArgumentException("Profile size"); this.values = values.clone(); for (int i=0;i<COUNT;i++) { double v=values[i], min=i==0?0.05:0, max=i==0?1:(i==1?3:10); if (!Double.isFinite(v)||v<min||v>max||(i>=2&&v!=Math.rint(v))) throw new IllegalArgumentException("Invalid profile value "+i); } }
    public double value(int index) { return values[index]; } public double flight() { return values[0]; } public double knockback() { return values[1]; }
    /**
     * Because of the whole-number check, the truncation in level is exact for indices 2..11.
     */
    public int level(int index) { return (int) values[index]; } public double[] values() { return values.clone(); }
}

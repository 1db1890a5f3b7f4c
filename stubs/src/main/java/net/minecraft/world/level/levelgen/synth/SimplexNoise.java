// Stand-in for Minecraft's SimplexNoise: 2D simplex noise over a permutation shuffled from the given random.
package net.minecraft.world.level.levelgen.synth;

import net.minecraft.util.RandomSource;

public class SimplexNoise {
    /**
     * Eight 2D gradients are picked by gi & 7, whereas Minecraft's SimplexNoise picks from its 3D
     * gradient table modulo 12, so the same point gives other values than the game.
     */
    private static final int[][] GRADIENT = {
            {1, 1}, {-1, 1}, {1, -1}, {-1, -1}, {1, 0}, {-1, 0}, {0, 1}, {0, -1}
    };
    private static final double F2 = 0.5 * (Math.sqrt(3.0) - 1.0);
    private static final double G2 = (3.0 - Math.sqrt(3.0)) / 6.0;

    private final int[] p = new int[512];

    public SimplexNoise(RandomSource random) {
        int[] perm = new int[256];
        for (int i = 0; i < 256; i++) {
            perm[i] = i;
        }
        for (int i = 255; i > 0; i--) {
            int j = random.nextInt(i + 1);
            int t = perm[i];
            perm[i] = perm[j];
            perm[j] = t;
        }
        for (int i = 0; i < 512; i++) {
            p[i] = perm[i & 255];
        }
    }

    private double corner(int gi, double x, double y) {
        double t = 0.5 - x * x - y * y;
        if (t < 0) {
            return 0.0;
        }
        int[] g = GRADIENT[gi & 7];
        t *= t;
        return t * t * (g[0] * x + g[1] * y);
    }

    /** Noise in roughly [-1, 1] at (x, y). */
    public double getValue(double x, double y) {
        double s = (x + y) * F2;
        int i = (int) Math.floor(x + s);
        int j = (int) Math.floor(y + s);
        double t = (i + j) * G2;
        double x0 = x - (i - t);
        double y0 = y - (j - t);
        int i1 = x0 > y0 ? 1 : 0;
        int j1 = x0 > y0 ? 0 : 1;
        double x1 = x0 - i1 + G2;
        double y1 = y0 - j1 + G2;
        double x2 = x0 - 1.0 + 2.0 * G2;
        double y2 = y0 - 1.0 + 2.0 * G2;
        int ii = i & 255;
        int jj = j & 255;
        double n0 = corner(p[ii + p[jj]], x0, y0);
        double n1 = corner(p[ii + i1 + p[jj + j1]], x1, y1);
        double n2 = corner(p[ii + 1 + p[jj + 1]], x2, y2);
        return 70.0 * (n0 + n1 + n2);
    }
}

// Stand-in for Minecraft's RandomSource: a seedable random number source backed by java.util.Random.
package net.minecraft.util;

import java.util.Random;

/**
 * Each source passes every call straight to one java.util.Random, whereas Minecraft's own
 * RandomSource implementations are its own generator classes, not java.util.Random.
 */
public interface RandomSource {
    static RandomSource create() {
        return new Simple(new Random());
    }

    static RandomSource create(long seed) {
        return new Simple(new Random(seed));
    }

    void setSeed(long seed);

    int nextInt();

    int nextInt(int bound);

    boolean nextBoolean();

    float nextFloat();

    double nextDouble();

    final class Simple implements RandomSource {
        private final Random random;

        Simple(Random random) {
            this.random = random;
        }

        @Override
        public void setSeed(long seed) {
            random.setSeed(seed);
        }

        @Override
        public int nextInt() {
            return random.nextInt();
        }

        @Override
        public int nextInt(int bound) {
            return random.nextInt(bound);
        }

        @Override
        public boolean nextBoolean() {
            return random.nextBoolean();
        }

        @Override
        public float nextFloat() {
            return random.nextFloat();
        }

        @Override
        public double nextDouble() {
            return random.nextDouble();
        }
    }
}

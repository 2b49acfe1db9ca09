package com.pribevan.mars.core.common.random;

import java.security.SecureRandom;

public class RandomKit {
    private static final SecureRandom random = new SecureRandom();

    /**
     * A number from min to max, both included.
     */
    public static int range(int min, int max) {
        return min + random.nextInt(max - min + 1);
    }
}

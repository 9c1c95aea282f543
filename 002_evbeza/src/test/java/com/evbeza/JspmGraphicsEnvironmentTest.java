/*
 * Checks that JspmConstants.JGE has a positive screen size and that its centre is half of each
 * dimension, by integer division.
 */
package com.evbeza;

import static org.junit.Assert.*;

import org.junit.Test;

public class JspmGraphicsEnvironmentTest {

    @Test
    public void centreIsHalfOfTheScreenSize() {
        JspmGraphicsEnvironment screen = JspmConstants.JGE;
        assertTrue(screen.maxX > 0 && screen.maxY > 0);
        assertEquals(screen.maxX / 2, screen.centerX);
        assertEquals(screen.maxY / 2, screen.centerY);
    }
}

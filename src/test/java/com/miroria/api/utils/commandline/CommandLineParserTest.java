/*
 * Checks that a parser built with a minimum of two refuses a single argument by throwing; any
 * exception passes, and a normal return fails the test.
 */
package com.miroria.api.utils.commandline;

import static org.junit.Assert.fail;

import org.junit.Test;

public class CommandLineParserTest {

    @Test
    public void fewerArgumentsThanTheMinimumAreRefused() {
        CommandLineParser parser = new CommandLineParser(2);
        parser.setFreeArgLimits(5, 0);
        try {
            parser.parse(new String[] { "one" });
            fail("one argument is fewer than the minimum of two");
        } catch (Exception expected) {
        }
    }
}

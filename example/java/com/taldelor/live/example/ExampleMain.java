/*
 * Reads the script file line by line, echoes each line with a "> " prefix, and hands it to one
 * ExampleHost, so every printed result follows the line that caused it.
 */
package com.taldelor.live.example;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The start: runs the script file that the example.script property names under Robolectric, as
 * README.md shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExampleMain {

    @Test
    public void run() throws Exception {
        String script = System.getProperty("example.script");
        if (script == null) {
            throw new IllegalArgumentException("set -Dexample.script=FILE");
        }
        ExampleHost host = new ExampleHost(System.out);
        try {
            for (String line : Files.readAllLines(Paths.get(script), StandardCharsets.UTF_8)) {
                System.out.println("> " + line);
                host.run(line);
            }
        } finally {
            // Runs in finally so that the modules are cleaned and the loopback servers stopped
            // even when a script line throws.
            host.close();
        }
    }
}

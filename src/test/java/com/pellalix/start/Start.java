/*
 * Runs the app inside a Robolectric JUnit test started from a plain main, then replays a
 * line-based script against it. The system property start.script is the only channel from main to
 * Session, because JUnitCore creates the test class itself. Session.run starts the driver, prints
 * the screen, and for each script line runs step and prints the screen again. The exit status is 0
 * only when the JUnit run succeeded.
 */
package com.pellalix.start;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStreamReader;

/**
 * The app's start under Robolectric (see the README): opens the launcher, then reads lines from
 * standard input or the file named first and plays the engine and the user with them.
 */
public class Start {

    public static void main(String[] args) {
        if (args.length > 0) System.setProperty("start.script", args[0]);
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = JUnitCore.runClasses(Session.class);
        // Failures are printed with their full trace before exiting, so a script run shows why the
        // session stopped.
        result.getFailures().forEach(f -> System.out.println("start failed: " + f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Session {
        @Test
        public void run() throws Exception {
            AppDriver driver = new AppDriver().start();
            System.out.println(AppDriver.screen());
            String script = System.getProperty("start.script");
            // With no property, or the argument "-", the script comes from standard input; any
            // other value is opened as a file.
            BufferedReader in = new BufferedReader(script == null || script.equals("-")
                    ? new InputStreamReader(System.in) : new FileReader(script));
            String line;
            while ((line = in.readLine()) != null) {
                line = line.trim();
                // Blank lines and lines starting with # are skipped without being echoed or
                // followed by a screen dump.
                if (line.isEmpty() || line.startsWith("#")) continue;
                System.out.println("> " + line);
                try {
                    step(driver, line);
                } catch (Exception e) {
                    // A failing step does not end the script. The wrapped cause, when there is
                    // one, is printed instead of its wrapper, and the loop goes on to the next
                    // line.
                    Throwable cause = e.getCause() != null ? e.getCause() : e;
                    System.out.println("error: " + cause);
                }
                // Each line, including one that failed, gets 300 ms of idle time so posted work
                // has run before the screen is printed.
                AppDriver.idle(300);
                System.out.println(AppDriver.screen());
            }
        }

        private void step(AppDriver driver, String line) throws Exception {
            // The line is split into at most three parts: the keyword, one argument and the
            // unsplit rest. For example, "type name hello world" gives the text "hello world". A
            // keyword that needs an argument but has none throws an index error, which run prints.
            String[] w = line.split(" ", 3);
            switch (w[0]) {
                case "click": AppDriver.click(w[1]); break;
                case "type": AppDriver.type(w[1], w.length > 2 ? w[2] : ""); break;
                case "back": AppDriver.back(); break;
                case "grant": AppDriver.grant(w[1]); break;
                case "shot": AppDriver.shot(w[1]); break;
                case "wait": AppDriver.idle(Long.parseLong(w[1])); break;
                case "url":
                    AppDriver.url(w[1]);
                    System.out.println(AppDriver.page());
                    break;
                case "js":
                    // substring(3) drops the leading "js " and keeps the rest of the line, spaces
                    // included.
                    Object answer = AppDriver.js(line.substring(3));
                    if (answer != null) System.out.println("returns: " + answer);
                    System.out.println(AppDriver.page());
                    break;
                default:
                    // Any other keyword hands the whole line to driver.call, which is how game
                    // calls such as "Advert {...}" are made.
                    Object back = driver.call(line);
                    AppDriver.idle(200);
                    if (back != null) System.out.println("returns: " + back);
            }
        }
    }
}

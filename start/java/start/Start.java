package start;

import java.nio.file.Paths;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;

/**
 * Starts the server stand-in (stubs/) with its seed data, unless one already listens on port 80,
 * then the app in Robolectric (Session). start.sh runs it.
 */
public class Start {
    public static void main(String[] args) {
        try {
            standin.Server.start(Paths.get(args.length > 0 ? args[0] : "stubs/seed.json"), 80);
        } catch (Exception e) {
            System.out.println("stand-in not started here (" + e.getMessage() + "): using the one on port 80");
        }
        Result result = new JUnitCore().run(Session.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}

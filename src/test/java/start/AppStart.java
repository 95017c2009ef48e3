package start;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * The README's start command: runs {@link StartApp} under Robolectric, which creates the Application the
 * manifest names, launches the launcher activity and follows the activities it starts, then prints the
 * visible texts of the screen and writes target/screenshot.png. The stand-in for the maker's servers
 * (stubs/standin) runs beside it on a free local port, and Properties points every host at it.
 */
public class AppStart {

    public static void main(String[] args) {
        for (String name : new String[] {"com.evberel.android.app.core.PDLPApp", "com.evberel.android.app.ui.activities.HomeActivity"}) {
            try {
                Class.forName(name, false, AppStart.class.getClassLoader());
            } catch (ClassNotFoundException e) {
                System.out.println("Cannot start: " + name + " is not built yet (it is in the pom's exclusion list, see README).");
                System.exit(2);
            }
        }
        standin.StandInServer server;
        try {
            server = new standin.StandInServer();
            String base = server.start();
            System.setProperty("pdlp.standin", base);
            System.out.println("Stand-in servers: " + base);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        Result result = new JUnitCore().run(StartApp.class);
        server.stop();
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}

package appserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import server.ServerClient;

@RunWith(RobolectricTestRunner.class)
public class AppServerTest {
    File dir;
    AppServer server;
    ServerClient client;

    @Before
    public void start() throws Exception {
        dir = Files.createTempDirectory("appserver").toFile();
        Files.writeString(new File(dir, "users.txt").toPath(), "anna secret\n");
        server = new AppServer(dir, 0);
        client = new ServerClient(null, null, 1.5f);
        client.setHost("127.0.0.1");
        client.setPort(server.getPort());
        client.setAppName("sTracks");
        client.setUser("anna");
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void logsInAndKeepsCrashReportsAndLivePoints() throws Exception {
        assertTrue(client.getError(), client.login("anna", "secret"));
        assertFalse(client.login("anna", "guess"));
        assertTrue(client.getError(), client.getError().contains("wrong password"));

        File report = new File(dir, "report.txt");
        Files.writeString(report.toPath(), "java.lang.IllegalStateException: boom\n");
        assertTrue(client.getError(), client.sendFile("crash", report));
        assertEquals("java.lang.IllegalStateException: boom\n", read(new File(dir, "crash/anna_1.txt")));

        File points = new File(dir, "points.txt");
        Files.writeString(points.toPath(), "1700000000000 48.137 11.575 519.0\n");
        assertTrue(client.getError(), client.sendFile("live", points));
        assertTrue(client.sendFile("live", points));
        String page = new String(new URL("http://127.0.0.1:" + server.getPort()
                + "/biking/anna/create_page.cgi?x=1").openStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(page, page.contains("Live: anna") && page.contains("<pre>\n1700000000000 48.137 11.575 519.0\n"
                + "1700000000000 48.137 11.575 519.0\n</pre>"));
    }

    static String read(File f) throws Exception {
        return Files.readString(f.toPath());
    }
}

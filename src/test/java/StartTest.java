import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest {
    @Test
    public void headlessStartReachesTheTitleMenu() throws Exception {
        GameMidlet midlet = Host.start(null);
        try {
            assertEquals(1, Host.get(midlet.gameCanvas, "state"));
            assertEquals(0, Host.get(midlet.gameCanvas, "screen"));
        } finally {
            Host.stop(midlet);
        }
    }
}

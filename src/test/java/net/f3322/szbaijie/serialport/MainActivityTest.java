/*
 * Robolectric tests that drive MainActivity by clicking its views by position, feed text through a
 * named pipe that echoes writes back, and poll the receive view for the result. One test sends
 * twice across a close and reopen, then checks that the process holds no descriptor to the pipe
 * after Close and after recreating the activity while the port is open. The other checks that a
 * path that cannot be opened yields exactly one SerialPort log entry.
 */
package net.f3322.szbaijie.serialport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * JUnit makes a new test instance per test method, so each test starts with a fresh activity.
     */
    MainActivity activity = Robolectric.setupActivity(MainActivity.class);

    // The layout's views in order: path, Open, send, Send, Close, recevice.
    void press(int i) {
        ((ViewGroup) activity.findViewById(R.id.path).getParent()).getChildAt(i).performClick();
    }

    String received(String expected) throws InterruptedException {
        TextView recevice = activity.findViewById(R.id.recevice);
        // Polls up to 30 times at 100 ms (about three seconds), running queued main-looper work
        // each round so posted updates reach the view; a timeout just returns the current text and
        // fails the assertEquals.
        for (int i = 0; i < 30 && !recevice.getText().toString().equals(expected); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return recevice.getText().toString();
    }

    boolean portOpen() throws IOException {
        for (File fd : new File("/proc/self/fd").listFiles()) {
            // Entries in /proc/self/fd link to files this process holds open, so a match means the
            // pipe is still open; this works on Linux only.
            if (fd.getCanonicalPath().endsWith("target/tty")) return true;
        }
        return false;
    }

    @Test
    public void textSentThroughThePortComesBackOnScreenAlsoAfterReopen() throws Exception {
        // A FIFO opened read-write hands back what is written, like a port with TX joined to RX.
        new ProcessBuilder("sh", "-c", "rm -f target/tty; mkfifo target/tty").start().waitFor();
        ((EditText) activity.findViewById(R.id.path)).setText("target/tty");
        ((EditText) activity.findViewById(R.id.send)).setText("hello");
        press(1);
        press(3);
        assertEquals("hello", received("hello"));
        press(4);
        press(1);
        press(3);
        // The receive view appends rather than replaces, so the second send shows both words.
        assertEquals("hellohello", received("hellohello"));
        press(4);
        assertFalse(portOpen());
        press(1);
        // The port is left open here, so this checks that recreation alone releases the
        // descriptor.
        activity.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(portOpen());
    }

    @Test
    public void pathThatCannotBeOpenedLeavesThePortClosed() {
        ((EditText) activity.findViewById(R.id.path)).setText("target/missing/tty");
        press(1);
        // Send on a port that failed to open must add no log of its own, so one entry remains.
        press(3);
        assertEquals(1, ShadowLog.getLogsForTag("SerialPort").size());
        assertEquals("native open returns null", ShadowLog.getLogsForTag("SerialPort").get(0).msg);
    }
}

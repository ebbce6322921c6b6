/*
 * Parses the command-line switches into State before any window exists. A separate thread then
 * opens a 500 by 500 MainFrame around a Universe, and the process ends when the window is closed
 * or after a fixed wait, whichever comes first.
 */
package dali.graphics.benchmarks;

import com.sun.j3d.utils.applet.MainFrame;

import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public class Main implements Runnable {
    public static void main(String[] argv) {
        Switches.parseArgs(argv);
        new Thread( new Main() ).start();
    }

    public void run()  {
        Window frame = new MainFrame(new Universe(), 500, 500);
        frame.addWindowListener(new killAdapter(this));
        frame.show();
        // Wait 10 minutes or until user asks us to quit
        try {
            // 600000 ms is ten minutes. An interrupt ends the wait early and falls through to the
            // same exit.
            Thread.sleep(600000);
        } catch (InterruptedException e) {}
        System.exit(0);
    }

    // A nested class to properly close the java application
    static class killAdapter extends WindowAdapter {
        private final Main main;
        killAdapter(Main main) {
            this.main = main;
        }
        public void windowClosing(WindowEvent e) {
            System.exit(0);
        }
    }
}

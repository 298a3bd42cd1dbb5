/*
 * Opens a window holding a Surface, sized from Surface.x_size and Surface.y_size, centred and
 * exiting the program on close; main builds and shows it on the Swing event thread through
 * invokeLater.
 */
package net.pelnelor.computergraphics.math;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

public class TestWarpFunction extends JFrame {

    public TestWarpFunction() {
        init();
    }

    private void init() {
        setTitle("Lines");
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);


        Surface surface = new Surface();
        add(surface);

        setSize(Surface.x_size, Surface.y_size);
        setLocationRelativeTo(null);
    }

    public static void main(String[] args) {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                TestWarpFunction lines = new TestWarpFunction();
                lines.setVisible(true);
            }
        });
    }
}

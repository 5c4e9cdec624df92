/*
 * A window with a label above a progress bar running from 0 to a fixed maximum; callers change the
 * label and step the bar one unit at a time.
 */
import javax.swing.BoxLayout;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JProgressBar;

/**
 * A small window with a label and a progress bar.
 */
public class ProgressBarPanel extends JFrame {
    /**
     * The label starts as a single space so pack gives it a height before any text is set.
     */
    private JLabel label = new JLabel(" ");
    private JProgressBar progressBar;

    public ProgressBarPanel(String title, int max) {
        super(title);
        progressBar = new JProgressBar(0, max);
        getContentPane().setLayout(new BoxLayout(getContentPane(), BoxLayout.PAGE_AXIS));
        getContentPane().add(label);
        getContentPane().add(progressBar);
        pack();
    }

    public void setLabel(String text) {
        label.setText(text);
    }

    public void incrementProgress() {
        // The bar's model clamps values to its maximum, so increments past it leave the bar full.
        progressBar.setValue(progressBar.getValue() + 1);
    }
}

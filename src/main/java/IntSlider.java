/*
 * Wraps a JSlider with a label on its right that a change listener keeps showing the slider's
 * current value; the other methods forward to the slider or its model.
 */
import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;

/**
 * A JSlider that shows its value beside it.
 */
public class IntSlider extends JPanel {
    private JSlider slider;
    private JLabel valueLabel = new JLabel();

    public IntSlider(int min, int max, int value, boolean vertical) {
        super(new BorderLayout());
        slider = new JSlider(vertical ? JSlider.VERTICAL : JSlider.HORIZONTAL, min, max, value);
        slider.addChangeListener(e -> valueLabel.setText(String.valueOf(slider.getValue())));
        // The listener only fires on changes, so the starting value is written to the label here.
        valueLabel.setText(String.valueOf(value));
        add(slider, BorderLayout.CENTER);
        add(valueLabel, BorderLayout.EAST);
    }

    public JSlider getSlider() {
        return slider;
    }

    public void setSliderRange(int min, int max, int value) {
        // Value, extent 0, minimum and maximum are set in one model call, so the value is checked
        // against the new range rather than the old one; any resulting change event reaches the
        // label listener and any listener added through getSlider.
        slider.getModel().setRangeProperties(value, 0, min, max, false);
    }

    public int getValue() {
        return slider.getValue();
    }

    public void setValue(int value) {
        slider.setValue(value);
    }

    public int getMinimum() {
        return slider.getMinimum();
    }

    public int getMaximum() {
        return slider.getMaximum();
    }
}

/*
 * Shows one dataset's isovalue slider, titled with its short description and spanning the
 * dataset's histogram range; every slider change is written to the DataController as the dataset's
 * isovalue and the view is redrawn.
 */
import fm3d.util.VtkJPanel;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * One dataset's short description and the slider for its isovalue.
 */
public class DatasetPanel extends JPanel {
    protected IntSlider isoSlider;
    private DataController dc;
    private int id;

    public DatasetPanel(DataController dc, int id, VtkJPanel view) {
        this.dc = dc;
        this.id = id;
        DataSet d = dc.getDataset(id);
        isoSlider = new IntSlider(d.histMin, d.histMax, d.histMin, false);
        isoSlider.setBorder(BorderFactory.createTitledBorder(dc.getShortDesc(id) + " isovalue"));
        // The controller is updated before the render, so a surface that reads its isovalue when
        // rendering sees the new value.
        isoSlider.getSlider().addChangeListener(e -> {
            dc.setIsoValue(id, isoSlider.getValue());
            view.updatePipeline();
        });
        setIsovalueRange(d.histMin, d.histMax);
        add(isoSlider);
    }

    public void setIsovalueRange(int min, int max) {
        // The controller's current isovalue is clamped into min..max; an isovalue of 200 with a
        // range of 10..160 puts the knob at 160.
        isoSlider.setSliderRange(min, max, Math.max(min, Math.min(max, (int) dc.getIsoValue(id))));
    }
}

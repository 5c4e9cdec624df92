/*
 * Checks the frame slider: nine ball slices read as 3 slices, 1 channel and 3 steps give frames 0
 * to 2, of which only frame 0 starts as a visible isosurface. Moving the slider hides the shown
 * frame and shows the selected one in the style the hidden frame had, MIP included.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FrameSliderTest extends ViewerTest {
    @Test
    public void sliderShowsItsFrameInTheStyleShownBefore() throws Exception {
        ImageLoader.getInstance().loadFiles(ball("t", 9), 3, 1, 3, ImageLoader.CTZ);
        TimeSeriesPanel p = dataPanel.getTimeSeriesPanel();
        assertEquals(1, dc.getSurfaceGraphicsObject(0).actor.GetVisibility());
        assertEquals(0, dc.getSurfaceGraphicsObject(1).actor.GetVisibility());

        // Slider position 2 selects dataset 1, so frame 0 must be hidden and frame 1 shown.
        p.getSlider().setValue(2);
        assertEquals(0, dc.getSurfaceGraphicsObject(0).actor.GetVisibility());
        assertEquals(1, dc.getSurfaceGraphicsObject(1).actor.GetVisibility());

        dc.renderAsMIP(1);
        // Stepping on carries dataset 1's MIP style to dataset 2 and sets dataset 1 to NONE.
        p.nextTimeStep();
        assertEquals(DataSet.NONE, dc.getRenderingStyle(1));
        assertEquals(DataSet.MIP, dc.getRenderingStyle(2));
        assertEquals(1, dc.getVolumeGraphicsObject(2).actor.GetVisibility());
    }
}

/*
 * Checks how TimeSeriesHandler groups datasets into series and how TimeSeriesPanel drives its
 * slider. The expected series numbers show that a dataset added with frame 0 starts a new series.
 * The handler test reuses one handler throughout, so each assertion depends on the selections and
 * removals made before it. The panel tests step the slider directly, or start timed playback with
 * the play button on the event thread.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.Test;

public class TimeSeriesTest {
    @Test
    public void handlerGroupsFramesIntoSeries() {
        TimeSeriesHandler h = new TimeSeriesHandler();
        // Before any dataset exists there is no frame to select, so -1 is expected.
        assertEquals(-1, h.updateCurrentFrame(0));
        assertEquals(0, h.addDataSet(10, 0));
        h.addDataSet(11, 1);
        h.addDataSet(12, 2);
        // Frame 0 opens series 1, so datasets 10, 11 and 12 form series 0 and dataset 20 alone
        // forms series 1; the dataset added last becomes current.
        assertEquals(1, h.addDataSet(20, 0));
        assertEquals(20, h.currentDataSetID);
        assertEquals(List.of(10, 11, 12), h.getSeries(11));
        assertEquals(1, h.getSeriesNumber(20));
        assertEquals(-1, h.getSeriesNumber(99));

        // Dataset 11 sits at index 1 of [10, 11, 12]; an unknown ID returns false and leaves that
        // selection unchanged.
        assertTrue(h.updateCurrentDataSetID(11));
        assertEquals(0, h.currentSeries);
        assertEquals(1, h.currentFrame);
        assertFalse(h.updateCurrentDataSetID(99));
        assertEquals(11, h.currentDataSetID);
        assertEquals(12, h.updateCurrentFrame(2));
        // Index 3 lies one past the end of a three-frame series.
        assertEquals(-1, h.updateCurrentFrame(3));
        assertEquals(3, h.getCurrentSeriesSize());

        // The arguments are a series index and then a dataset ID; series 5 does not exist, so the
        // later call fails.
        assertTrue(h.RemoveDataSet(0, 11));
        assertEquals(List.of(10, 12), h.getCurrentSeries());
        assertFalse(h.RemoveDataSet(5, 10));
        // Removing series 0 shifts the old series 1 down to index 0, so index 1 then gives null.
        assertTrue(h.RemoveSeries(0));
        assertEquals(List.of(20), h.getFramesFromSeriesID(0));
        assertNull(h.getFramesFromSeriesID(1));
        assertFalse(h.RemoveSeries(1));
    }

    @Test
    public void panelFollowsTheSelectedSeries() {
        TimeSeriesPanel p = new TimeSeriesPanel();
        p.addDataSet(0, 0);
        assertFalse(p.isVisible());
        p.addDataSet(1, 1);
        p.addDataSet(2, 2);
        p.addDataSet(3, 0);
        assertFalse(p.isVisible());
        // The slider runs from 1 to 3 for frame indices 0 to 2, so dataset 2 sits at slider 3.
        p.setSelectedDataSet(2);
        assertTrue(p.isVisible());
        assertEquals(3, p.getSlider().getMaximum());
        assertEquals(2, p.getTimeStepIndex());

        // Stepping forward from slider 3 wraps to 1, and reverse steps from 1 wrap back to 3.
        p.nextTimeStep();
        assertEquals(1, p.getSlider().getValue());
        p.reverseCheckBox.setSelected(true);
        p.nextTimeStep();
        assertEquals(3, p.getSlider().getValue());
        p.nextTimeStep();
        assertEquals(2, p.getSlider().getValue());

        p.setSelectedDataSet(3);
        assertFalse(p.isVisible());
    }

    @Test
    public void playbackStopsAtTheEndWithoutLoop() throws Exception {
        TimeSeriesPanel p = new TimeSeriesPanel();
        p.addDataSet(0, 0);
        p.addDataSet(1, 1);
        p.addDataSet(2, 2);
        p.loopCheckBox.setSelected(false);
        p.getSlider().setValue(2);
        // The clicks go through invokeAndWait because Swing components belong to the event thread;
        // the test thread then sleeps so the playback timer can reach the end of the series.
        SwingUtilities.invokeAndWait(() -> p.playButton.doClick());
        Thread.sleep(3500);
        assertEquals(3, p.getSlider().getValue());

        p.reverseCheckBox.setSelected(true);
        SwingUtilities.invokeAndWait(() -> p.playButton.doClick());
        Thread.sleep(3500);
        assertEquals(1, p.getSlider().getValue());
    }
}

/*
 * Tests the DataController through the image loader, the data panel and the view inherited from
 * ViewerTest. The tests cover how a loaded dataset is described and given its transfer function
 * and isovalue slider, how each rendering style shows one representation, how colour, isovalue and
 * pickability reach the graphics objects, how removing a dataset keeps the other ids, and how
 * geometry and statistics follow the data. Most load a ball and an x gradient, so surfaces and
 * probed colours can be checked with numbers.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.io.File;
import java.util.Vector;

import org.junit.Test;

import vtk.vtkColorTransferFunction;
import vtk.vtkFixedPointVolumeRayCastMapper;

/**
 * An instance initializer runs when each test instance is constructed, so the flag is set before
 * any JUnit setup method runs.
 */
public class DataControllerTest extends ViewerTest {
    {
        // 16-bit images keep their own value range; 8-bit ones always span 0..255.
        sixteenBit = true;
    }

    /** Loads a ball (id 0) and a gradient along x (id 1), each of five 16x16 slices. */
    private void loadBallAndGradient() throws Exception {
        ImageLoader.getInstance().loadFiles(ball("ball", 5));
        File[] gradient = new File[5];
        for (int z = 0; z < 5; z++)
            gradient[z] = tiff("gradient" + z + ".tif", 16, 16, (x, y) -> 10 + 10 * x);
        ImageLoader.getInstance().loadFiles(gradient);
    }

    @Test
    public void addDataSetSetsUpTheDataset() throws Exception {
        loadBallAndGradient();
        DataSet d = dc.getDataset(1);
        // The short description is the first file's name followed by " et al".
        assertEquals("gradient0.tif et al", dc.getShortDesc(1));
        assertEquals(dc.getShortDesc(1), dc.getLongDesc(1));
        assertEquals(Color.green, dc.getColor(1));
        assertEquals(10, d.histMin);
        assertEquals(160, d.histMax);
        Vector tf = dc.getColorTransferFunction(1);
        assertEquals(10.0, ((Node) tf.firstElement()).x, 1e-9);
        assertEquals(160.0, ((Node) tf.lastElement()).x, 1e-9);
        // The dataset's transfer function is the same vector the data panel shows, not a copy.
        assertSame(tf, dataPanel.getColorTransferFunction());
        IntSlider iso = dataPanel.getPanel(1).isoSlider;
        assertEquals(10, iso.getMinimum());
        assertEquals(160, iso.getMaximum());
        // Main shows frame 0 as an isosurface; the other representations stay hidden.
        assertEquals(1, d.surf.actor.GetVisibility());
        assertEquals(0, d.vol.actor.GetVisibility());
        assertEquals(0, d.colorSurf.actor.GetVisibility());
    }

    @Test
    public void laterFrameSharesTheTransferFunctionOfItsSeries() throws Exception {
        // Four ball slices read as 2 slices, 1 channel and 2 time steps give one series of two
        // frames, ids 0 and 1.
        ImageLoader.getInstance().loadFiles(ball("a", 4), 2, 1, 2, ImageLoader.TZC);
        assertSame(dc.getColorTransferFunction(0), dc.getColorTransferFunction(1));
    }

    @Test
    public void eachStyleShowsOneRepresentation() throws Exception {
        loadBallAndGradient();
        // With the gradient hidden, lit pixels below come from dataset 0 alone.
        dc.renderHideDataset(1);
        DataSet d = dc.getDataset(0);
        vtkFixedPointVolumeRayCastMapper mapper =
            (vtkFixedPointVolumeRayCastMapper) d.vol.actor.GetMapper();

        dc.renderAsVolume(0);
        assertEquals(DataSet.DVR, dc.getRenderingStyle(0));
        assertEquals(0, d.surf.actor.GetVisibility());
        assertEquals(1, d.vol.actor.GetVisibility());
        // Plain volume rendering is unshaded; the directionally illuminated style turns shading on
        // and MIP turns it off again.
        assertEquals(0, d.vol.property.GetShade());
        assertTrue(litPixels() > 0);

        dc.renderAsDirectionallyIlluminatedVolume(0);
        assertEquals(DataSet.DI, dc.getRenderingStyle(0));
        assertEquals(1, d.vol.property.GetShade());

        dc.renderAsMIP(0);
        assertEquals(DataSet.MIP, dc.getRenderingStyle(0));
        assertEquals(1, mapper.GetBlendMode());   // maximum intensity
        assertEquals(0, d.vol.property.GetShade());

        // The ball's surface is coloured by the gradient, dataset 1.
        dc.renderAsColoredIsosurface(0, 1);
        assertEquals(DataSet.CISO, dc.getRenderingStyle(0));
        assertEquals(0, d.vol.actor.GetVisibility());
        assertEquals(1, d.colorSurf.actor.GetVisibility());
        // On the ball's isosurface the gradient's values spread from side to side.
        double[] range = d.colorSurf.actor.GetMapper().GetInputAsDataSet()
            .GetPointData().GetScalars().GetRange();
        // Gradient values rise by 10 per x step, so a spread above 50 means the surface covers
        // more than five columns.
        assertTrue(range[1] - range[0] > 50);

        dc.renderAsIsosurface(0);
        assertEquals(DataSet.ISO, dc.getRenderingStyle(0));
        assertEquals(0, d.colorSurf.actor.GetVisibility());
        assertEquals(1, d.surf.actor.GetVisibility());
        assertTrue(litPixels() > 0);

        dc.renderHideDataset(0);
        // After hiding and rendering, no lit pixel is left, so nothing of either dataset remains
        // visible.
        view.updatePipeline();
        assertEquals(DataSet.NONE, dc.getRenderingStyle(0));
        assertEquals(0, litPixels());
    }

    @Test
    public void colorIsoValueAndFlagsReachTheGraphicsObjects() throws Exception {
        loadBallAndGradient();
        DataSet d = dc.getDataset(0);
        // Alpha 51 of 255 is opacity 0.2, and blue 255 becomes 1.0 in VTK's 0..1 colour range.
        dc.setColor(0, new Color(0, 0, 255, 51));
        assertArrayEquals(new double[] {0, 0, 1}, d.surf.actor.GetProperty().GetColor(), 1e-9);
        assertEquals(0.2, d.surf.actor.GetProperty().GetOpacity(), 1e-6);

        // GetLength is the diagonal of the surface's bounding box; the test expects the surface at
        // isovalue 150 to be smaller than the one before.
        double before = d.surf.actor.GetMapper().GetInputAsDataSet().GetLength();
        // Setting the slider runs DatasetPanel's listener, which stores the isovalue in the
        // controller and redraws.
        dataPanel.getPanel(0).isoSlider.setValue(150);
        assertEquals(150f, dc.getIsoValue(0), 0f);
        double after = d.surf.actor.GetMapper().GetInputAsDataSet().GetLength();
        assertTrue(after < before);

        dc.allPickableOff();
        // Checks both datasets and all three graphics objects of each.
        for (int id = 0; id < 2; id++) {
            assertEquals(0, dc.getSurfaceGraphicsObject(id).actor.GetPickable());
            assertEquals(0, dc.getColorSurfaceGraphicsObject(id).actor.GetPickable());
            assertEquals(0, dc.getVolumeGraphicsObject(id).actor.GetPickable());
        }
        dc.allPickableOn();
        assertEquals(1, dc.getVolumeGraphicsObject(1).actor.GetPickable());
    }

    @Test
    public void removedDatasetLeavesTheViewAndOthersKeepTheirIds() throws Exception {
        loadBallAndGradient();
        DataSet d = dc.getDataset(0);
        // After removal, dataset 0's props must have left the renderer and the id-to-index mapping
        // must shift: id 1 moves to index 0 and id 0 maps to -1.
        dc.removeDataSet(0);
        assertEquals(0, view.getRenderer().GetActors().IsItemPresent(d.surf.actor));
        assertEquals(0, view.getRenderer().GetActors().IsItemPresent(d.colorSurf.actor));
        assertEquals(0, view.getRenderer().GetVolumes().IsItemPresent(d.vol.actor));
        assertEquals(1, dc.getNumDataSets());
        assertEquals(0, dc.idToIndex(1));
        assertEquals(-1, dc.idToIndex(0));
        assertEquals("gradient0.tif et al", dc.getShortDesc(1));
        assertEquals(1, dc.getID("gradient0.tif et al"));
    }

    @Test
    public void geometryFollowsTheLoadedImage() throws Exception {
        // Three 15 x 15 ball slices give a width of 15 and three slices.
        ImageLoader.getInstance().loadFiles(ball("ball", 3));
        assertEquals(15, dc.getLeicaImageWidth());
        assertEquals(15.0, dc.getImageWidth(), 0);
        assertEquals(15.0, dc.getSliceWidth(), 0);
        assertEquals(3, dc.getNumSlice());
        // The range is 0..15 in x and y and 0..3 in z, the slice count.
        assertArrayEquals(new double[] {0, 15, 0, 15, 0, 3}, dc.getRange(), 1e-9);
        // A slice height of 2 doubles the z scale, so the z bound becomes 3 * 2 = 6, as does the
        // volume height.
        dc.setSliceHeight(2.0);
        assertArrayEquals(new double[] {1, 1, 2}, dc.getScaleFactors(), 1e-9);
        assertArrayEquals(new double[] {0, 15, 0, 15, 0, 6}, dc.getBounds(), 1e-9);
        assertEquals(6.0, dc.getVolumeHeight(), 1e-9);
    }

    @Test
    public void statisticsAndTransferFunctionsFollowTheData() throws Exception {
        File[] files = new File[2];
        for (int z = 0; z < 2; z++)
            files[z] = tiff("g" + z + ".tif", 8, 8, (x, y) -> 20 + x);
        ImageLoader.getInstance().loadFiles(files);
        ImageJ2vtk source = dc.getImageSource(0);
        // Writing 90 into slice 1's first pixel raises the maximum from 27 to 90, and
        // updateImageStatistics must carry it to histMax and the slider's maximum.
        source.getImagePlus().getStack().getProcessor(1).set(0, 0, 90);
        dc.updateImageStatistics(source);
        assertEquals(90, dc.getDataset(0).histMax);
        assertEquals(90, dataPanel.getPanel(0).isoSlider.getMaximum());

        Node first = (Node) dc.getColorTransferFunction(0).firstElement();
        vtkColorTransferFunction ctf = dc.getVtkColorTransferFunction(0);
        // The VTK function must return the first node's colour, scaled to 0..1, at that node's x.
        assertArrayEquals(new double[] {first.color.getRed() / 255.0,
            first.color.getGreen() / 255.0, first.color.getBlue() / 255.0},
            ctf.GetColor(first.x), 1e-6);
        Node magic = (Node) dataPanel.getMagicColorTransferFunction().firstElement();
        // The magic function's first node is blue at 0, so the no-argument function must give a
        // non-zero blue component at that point.
        assertNotEquals(0.0, dc.getVtkColorTransferFunction().GetColor(magic.x)[2], 1e-6);
    }
}

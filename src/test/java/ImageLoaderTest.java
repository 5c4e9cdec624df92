/*
 * Tests ImageLoader.loadFiles on lists of TIFFs, ordered multi-channel time series, RGB images,
 * LSM files and IPLab files. Each test checks which files come back as not loaded, how many
 * datasets and slices result, the frame number each stack receives, and where each file's pixels
 * end up. loaded, loadedFiles and frames hold the loaded images, their files and their frame
 * numbers in load order.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import ij.ImagePlus;
import ij.io.FileSaver;
import ij.process.ColorProcessor;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.junit.Test;

public class ImageLoaderTest extends ViewerTest {
    @Test
    public void stackOfTiffsBecomesOneDataset() throws Exception {
        File[] ball = ball("ball", 3);
        File text = new File(tmp.getRoot(), "notes.txt");
        Files.writeString(text.toPath(), "notes");
        File broken = new File(tmp.getRoot(), "broken.tif");
        Files.writeString(broken.toPath(), "not an image");
        File small = tiff("small.tif", 4, 4, (x, y) -> 1);
        // A text file, a broken TIFF and a 4 x 4 image are mixed among the three 15 x 15 ball
        // slices; the three that cannot join the stack must come back in list order.
        File[] files = {ball[0], text, ball[1], broken, small, ball[2]};

        Vector notLoaded = ImageLoader.getInstance().loadFiles(files);

        assertEquals(Arrays.asList(text, broken, small), notLoaded);
        assertEquals(1, dc.getNumDataSets());
        assertEquals(3, dc.getNumSlice());
        assertArrayEquals(ball, loadedFiles.get(0));
        assertEquals(0, (int) frames.get(0));
        DataSet d = dc.getDataset(0);
        assertEquals(0, d.histMin);
        assertEquals(255, d.histMax);
        assertEquals(255, dc.getHistogram(0).length);
    }

    @Test
    public void listWithoutImagesReturnsItsFiles() throws Exception {
        File text = new File(tmp.getRoot(), "notes.txt");
        Files.writeString(text.toPath(), "notes");
        assertEquals(List.of(text), ImageLoader.getInstance().loadFiles(new File[] {text}));
        assertEquals(0, dc.getNumDataSets());
    }

    @Test
    public void eachOrderPlacesEachFile() throws Exception {
        String[] names = {"TCZ", "TZC", "CZT", "CTZ", "ZCT", "ZTC"};
        // 2 slices x 2 channels x 3 steps = 12 files, each filled with its own 1-based index so
        // the test can tell where it landed.
        int slices = 2, channels = 2, steps = 3;
        File[] files = new File[12];
        for (int i = 0; i < files.length; i++) {
            int value = i + 1;
            files[i] = tiff("f" + i + ".tif", 4, 4, (x, y) -> value);
        }
        for (int order = 0; order < names.length; order++) {
            loaded.clear();
            frames.clear();
            ImageLoader.getInstance().loadFiles(files, slices, channels, steps, order);
            // One stack per channel and time step, 2 x 3 = 6.
            assertEquals(channels * steps, loaded.size());
            // The last letter of the order's name varies fastest.
            String name = names[order];
            int[] limit = new int[3];
            // limit[k] is the count along the order's k-th letter; for TZC the limits are 3, 2 and
            // 2.
            for (int k = 0; k < 3; k++)
                limit[k] = "CTZ".indexOf(name.charAt(k)) == 0 ? channels
                    : name.charAt(k) == 'T' ? steps : slices;
            for (int i = 0; i < files.length; i++) {
                // Splits i into mixed-radix digits; for TZC, i = 7 gives 7 / 4 = 1, 7 / 2 % 2 = 1
                // and 7 % 2 = 1, so t = 1, z = 1 and c = 1.
                int[] digit = {i / (limit[1] * limit[2]), i / limit[2] % limit[1], i % limit[2]};
                int c = digit[name.indexOf('C')], t = digit[name.indexOf('T')];
                int z = digit[name.indexOf('Z')];
                // Stacks are expected channel by channel, each channel's time steps in order:
                // index c * steps + t.
                ImagePlus ip = loaded.get(c * steps + t).getImagePlus();
                // Slice z + 1 because ImageJ numbers slices from 1; get(0) reads the first pixel,
                // which holds the file's index plus one.
                assertEquals(name + " file " + i, i + 1, ip.getStack().getProcessor(z + 1).get(0));
                assertEquals(t, (int) frames.get(c * steps + t));
            }
            // Orders 0 to 5 have names; order 6, past the last, gives an empty string.
            assertNotEquals("", ImageLoader.orderToString(order));
        }
        assertEquals("", ImageLoader.orderToString(6));

        // Eleven files for twelve places: the last stack gets one slice.
        loaded.clear();
        // In order 0 (TCZ) the missing twelfth file is the second slice of the last stack, c = 1
        // and t = 2, leaving that stack one slice.
        ImageLoader.getInstance().loadFiles(Arrays.copyOf(files, 11), slices, channels, steps, 0);
        assertEquals(channels * steps, loaded.size());
        assertEquals(1, loaded.get(channels * steps - 1).getImagePlus().getStackSize());
    }

    @Test
    public void rgbGivesItsRedChannel() throws Exception {
        // A 4 x 4 RGB image of (90, 30, 10) is saved twice, so the two files form a two-slice
        // stack.
        ColorProcessor cp = new ColorProcessor(4, 4);
        cp.setColor(new java.awt.Color(90, 30, 10));
        cp.fill();
        File[] files = new File[2];
        for (int i = 0; i < 2; i++) {
            files[i] = new File(tmp.getRoot(), "rgb" + i + ".tif");
            new FileSaver(new ImagePlus("rgb", cp)).saveAsTiff(files[i].getPath());
        }
        ImageLoader.getInstance().loadFiles(files);
        ImagePlus ip = loaded.get(0).getImagePlus();
        // The stack must become an 8-bit image of the red channel, marked in its title, with 90 in
        // every pixel of slice 2.
        assertEquals("rgb0.tif et al (red)", ip.getTitle());
        assertEquals(8, ip.getBitDepth());
        assertEquals(90, ip.getStack().getProcessor(2).get(1, 1));
    }

    @Test
    public void lsmGivesEachChannelItsFrames() throws Exception {
        File missing = new File(tmp.getRoot(), "missing.lsm");
        Vector notLoaded = ImageLoader.getInstance().loadFiles(
            new File[] {resource("two-channels-two-frames.lsm"), missing});

        assertEquals(List.of(missing), notLoaded);
        // Two channels, each with frames 0 and 1, arrive channel by channel.
        assertEquals(List.of(0, 1, 0, 1), frames);
        for (int i = 0; i < 4; i++) {
            int c = i / 2, t = i % 2;
            ImagePlus ip = loaded.get(i).getImagePlus();
            assertEquals(3, ip.getStackSize());
            // The file's voxel (x, y, z) of channel c and time t holds 100c + 10t + z + x.
            assertEquals(100 * c + 10 * t + 2 + 5, ip.getStack().getProcessor(3).get(5, 7));
        }
        TimeSeriesHandler series = dataPanel.getTimeSeriesPanel().getHandler();
        // Each channel forms one series: series 0 holds datasets 0 and 1, series 1 datasets 2 and
        // 3.
        assertEquals(List.of(0, 1), series.getFramesFromSeriesID(0));
        assertEquals(List.of(2, 3), series.getFramesFromSeriesID(1));
    }

    @Test
    public void ipLabFilesBecomeNumberedDatasets() throws Exception {
        File missing = new File(tmp.getRoot(), "missing.ipl");
        Vector notLoaded = ImageLoader.getInstance().loadFiles(
            new File[] {resource("ball8.ipl"), missing, resource("ball16.ipl")});

        // Both IPLab files load as separate datasets with frame numbers 0 and 1; only the missing
        // file comes back.
        assertEquals(List.of(missing), notLoaded);
        assertEquals(List.of(0, 1), frames);
        assertEquals(8, loaded.get(0).getImagePlus().getBitDepth());
        assertEquals(16, loaded.get(1).getImagePlus().getBitDepth());
        // ImageMagick writes three colours, and the same ball at both depths.
        assertEquals(3, dc.getNumSlice());
        // 257 maps 0..255 onto 0..65535 (255 * 257 = 65535), so the 16-bit value should be close
        // to 257 times the 8-bit one; 300 allows for rounding in the written files.
        assertEquals(257 * loaded.get(0).getImagePlus().getStack().getProcessor(3).get(5, 6),
            loaded.get(1).getImagePlus().getStack().getProcessor(3).get(5, 6), 300);
    }
}

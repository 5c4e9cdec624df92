/*
 * A base for viewer tests. Before each test it builds the data panel and 3D view joined by
 * Main.join inside a visible frame, and it disposes that frame after the test. Every loader
 * callback is collected into three parallel vectors, and an entry at one index in each vector
 * comes from the same callback. Helpers write synthetic TIFFs into the rule's temporary folder and
 * count the non-black pixels that the view renders.
 */
import fm3d.util.VtkJPanel;

import ij.ImagePlus;
import ij.io.FileSaver;
import ij.process.ByteProcessor;
import ij.process.ImageProcessor;
import ij.process.ShortProcessor;

import java.awt.Robot;
import java.io.File;
import java.util.Vector;
import java.util.function.IntBinaryOperator;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.junit.runners.BlockJUnit4ClassRunner;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.junit.runners.model.Statement;

import vtk.vtkUnsignedCharArray;
import vtk.vtkWindowToImageFilter;

/**
 * Opens the window as Main joins it, and records each dataset that the loader hands on. Each
 * test runs on the event thread, as the program does, so that painting never draws at once.
 */
@RunWith(ViewerTest.OnEventThread.class)
public abstract class ViewerTest {
    public static class OnEventThread extends BlockJUnit4ClassRunner {
        public OnEventThread(Class<?> c) throws InitializationError {
            super(c);
        }

        @Override
        protected Statement methodInvoker(FrameworkMethod method, Object test) {
            Statement body = super.methodInvoker(method, test);
            return new Statement() {
                public void evaluate() throws Throwable {
                    // invokeAndWait would wrap a throwable in InvocationTargetException, so it is
                    // caught inside the task and rethrown here unchanged, which lets assertion
                    // failures reach JUnit as they are; a one-element array is used because a
                    // lambda cannot assign a local.
                    Throwable[] thrown = new Throwable[1];
                    SwingUtilities.invokeAndWait(() -> {
                        try {
                            body.evaluate();
                        } catch (Throwable t) {
                            thrown[0] = t;
                        }
                    });
                    if (thrown[0] != null)
                        throw thrown[0];
                }
            };
        }
    }

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    protected VtkJPanel view;
    protected DataPanel dataPanel;
    protected DataController dc;
    protected JFrame frame;
    protected Vector<ImageJ2vtk> loaded = new Vector<ImageJ2vtk>();
    protected Vector<Integer> frames = new Vector<Integer>();
    protected Vector<File[]> loadedFiles = new Vector<File[]>();

    @Before
    public void openWindow() throws Exception {
        // The loader is a shared singleton, so listeners are cleared first and callbacks reach
        // only listeners added during this setup.
        ImageLoader.getInstance().loadDataListeners.clear();
        view = new VtkJPanel();
        dataPanel = new DataPanel();
        dc = Main.join(dataPanel, view);
        // Each callback appends to all three vectors together, which keeps their indices aligned.
        ImageLoader.getInstance().addLoadDataListener((ij2vtk, files, frameNumber) -> {
            loaded.add(ij2vtk);
            frames.add(frameNumber);
            loadedFiles.add(files);
        });
        frame = new JFrame();
        frame.getContentPane().add(view);
        frame.getContentPane().add(dataPanel, "East");
        frame.setSize(600, 400);
        frame.setVisible(true);
        // This waits until the frame has been shown and painted before the test body runs; it must
        // run here, off the event thread, because Robot rejects waitForIdle on that thread.
        new Robot().waitForIdle();
    }

    @After
    public void closeWindow() {
        frame.dispose();
    }

    /** Makes tiff write 16-bit images; else they are 8-bit. */
    protected boolean sixteenBit = false;

    /** A TIFF whose pixel (x, y) has the given value. */
    protected File tiff(String name, int width, int height, IntBinaryOperator value)
            throws Exception {
        // ip.set takes the value as given, so the value function must stay within 0..255, or
        // within 0..65535 when sixteenBit is set.
        ImageProcessor ip = sixteenBit ? new ShortProcessor(width, height)
            : new ByteProcessor(width, height);
        for (int y = 0; y < height; y++)
            for (int x = 0; x < width; x++)
                ip.set(x, y, value.applyAsInt(x, y));
        // JUnit deletes the temporary folder after each test, so names need to be unique only
        // within one test, and a repeated name overwrites the earlier file.
        File f = new File(tmp.getRoot(), name);
        new FileSaver(new ImagePlus(name, ip)).saveAsTiff(f.getPath());
        return f;
    }

    /** Slices of a ball of radius 6 around (8, 8, 2), brightest at its centre. */
    protected File[] ball(String name, int slices) throws Exception {
        File[] files = new File[slices];
        for (int z = 0; z < slices; z++) {
            // The centre slice is slices / 2, which is 2 for five slices. Brightness falls by 33
            // per unit of distance, so a distance of 1 gives 167, a distance of 6 gives 2, and a
            // distance of about 6.06 or more gives 0.
            int dz = z - slices / 2;
            files[z] = tiff(name + z + ".tif", 16, 16, (x, y) -> Math.max(0,
                200 - (int) (33 * Math.sqrt((x - 8) * (x - 8) + (y - 8) * (y - 8) + dz * dz))));
        }
        return files;
    }

    protected File resource(String name) throws Exception {
        // The name is resolved from the classpath root. A missing resource makes getResource
        // return null, so toURI throws NullPointerException, and new File rejects any URI that is
        // not a file: URI.
        return new File(getClass().getResource("/" + name).toURI());
    }

    /** How many pixels of the 3D view are not black. */
    protected int litPixels() {
        vtkWindowToImageFilter grab = new vtkWindowToImageFilter();
        grab.SetInput(view.getRenderer().GetRenderWindow());
        // The image is read from the back buffer, where rendering draws, rather than from the
        // on-screen front buffer.
        grab.ReadFrontBufferOff();
        grab.Update();
        // The filter's default output is RGB unsigned chars, so each pixel takes three bytes, and
        // a pixel counts as lit when any channel is non-zero.
        byte[] rgb = ((vtkUnsignedCharArray) grab.GetOutput().GetPointData().GetScalars())
            .GetJavaArray();
        int lit = 0;
        for (int i = 0; i < rgb.length; i += 3)
            if (rgb[i] != 0 || rgb[i + 1] != 0 || rgb[i + 2] != 0)
                lit++;
        return lit;
    }
}

/*
 * Starts the viewer on the Swing event thread: builds the 3D view and the side panel, connects
 * them through join, shows the window, and then passes the command-line files to the image loader.
 * Files that were not loaded, and the message of a loader failure, go to standard error. join
 * registers a listener that turns each loaded stack into a dataset with its own panel, and makes
 * the frame slider replace the shown frame with the newly selected one in the same rendering
 * style.
 */
import fm3d.util.VtkJPanel;

import java.awt.BorderLayout;
import java.io.File;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * The start: Main FILE... opens the main window and loads the files as one stack.
 */
public class Main {
    public static void main(String[] args) {
        SwingUtilities.invokeLater(() -> {
            VtkJPanel view = new VtkJPanel();
            DataPanel dataPanel = new DataPanel();
            DataController dc = join(dataPanel, view);

            JFrame frame = new JFrame("3D Viewer");
            frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
            frame.getContentPane().add(view, BorderLayout.CENTER);
            JPanel side = new JPanel(new BorderLayout());
            side.add(dataPanel, BorderLayout.NORTH);
            frame.getContentPane().add(side, BorderLayout.EAST);
            frame.setSize(1000, 700);
            frame.setVisible(true);

            // Absolute paths keep names given relative to the working directory resolvable.
            File[] files = new File[args.length];
            for (int i = 0; i < args.length; i++)
                files[i] = new File(args[i]).getAbsoluteFile();
            try {
                // The loader returns the files it could not load, or null.
                Vector notLoaded = ImageLoader.getInstance().loadFiles(files);
                if (notLoaded != null)
                    for (Object f : notLoaded)
                        System.err.println("not loaded: " + f);
            } catch (ImageLoader.ImageLoaderException e) {
                System.err.println(e.getMessage());
            }
        });
    }

    /**
     * Makes the DataController and hands it every loaded dataset, each with its DatasetPanel; the
     * frame slider shows its frame of the current series in the style of the frame shown before.
     */
    static DataController join(DataPanel dataPanel, VtkJPanel view) {
        DataController dc = new DataController(dataPanel, view);
        TimeSeriesPanel timeSeriesPanel = dataPanel.getTimeSeriesPanel();
        // For each loaded stack the dataset is registered first, because its new id is needed by
        // both the time-series panel and the DatasetPanel; only frame 0 is shown at once, as an
        // isosurface, so later frames of a series start hidden.
        ImageLoader.getInstance().addLoadDataListener((ij2vtk, files, frameNumber) -> {
            int id = dc.addDataSet(ij2vtk, files, frameNumber);
            timeSeriesPanel.addDataSet(id, frameNumber);
            dataPanel.addDatasetPanel(id, new DatasetPanel(dc, id, view));
            if (frameNumber == 0)
                dc.renderAsIsosurface(id);
        });
        timeSeriesPanel.getSlider().addChangeListener(e -> {
            // The shown id must be read before updateCurrentDataSetID moves the handler to the
            // slider's frame.
            int shown = timeSeriesPanel.getHandler().currentDataSetID;
            int id = timeSeriesPanel.updateCurrentDataSetID();
            // A negative id or the frame already shown leaves the view unchanged.
            if (id < 0 || id == shown)
                return;
            // The style is read before hiding, since hiding sets the dataset's style to NONE.
            int style = dc.getRenderingStyle(shown);
            dc.renderHideDataset(shown);
            // A coloured isosurface of the new frame is coloured by that same frame.
            if (style == DataSet.ISO)
                dc.renderAsIsosurface(id);
            else if (style == DataSet.CISO)
                dc.renderAsColoredIsosurface(id, id);
            else if (style == DataSet.DVR)
                dc.renderAsVolume(id);
            else if (style == DataSet.DI)
                dc.renderAsDirectionallyIlluminatedVolume(id);
            else if (style == DataSet.MIP)
                dc.renderAsMIP(id);
            else
                view.updatePipeline();
        });
        return dc;
    }
}

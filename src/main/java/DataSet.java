/*
 * Per-dataset record that DataController fills in and reads through its package-visible fields:
 * descriptions, color, histogram, transfer nodes, graphics objects and current rendering style.
 */
import java.awt.Color;
import java.util.Vector;

/*
 * DataSet.java
 *     Class for managing data sets...
 * This class is created and manipulated by DataController.java
 */

public class DataSet {
    /**
     * Values for renderingStyle; NONE marks a hidden dataset, and each other value is set by the
     * matching DataController render method.
     */
    public static final int NONE = -1;
    public static final int ISO = 0;
    public static final int DVR = 1;
    public static final int DI = 2;
    public static final int MIP = 3;
    public static final int CISO = 4;

    protected int id;
    protected String longDesc;
    protected String shortDesc;
    protected int component;
    protected Color color;
    protected float isoValue;
    protected Vector colorTransferFunction;
    protected int[] histogram = null;
    /**
     * updateImageStatistics keeps histMax above histMin, so the histogram has histMax - histMin
     * bins; 0 to 255 gives 255 bins.
     */
    protected int histMin;
    protected int histMax;
    protected SurfaceGraphicsObject surf = null;
    protected VolumeGraphicsObject vol = null;
    protected ColorSurfaceGraphicsObject colorSurf = null;
    protected int renderingStyle = NONE;
    protected boolean useDisplayLists = false;
    protected ImageJ2vtk ij2vtk = null;
    protected boolean dirty = false;
}

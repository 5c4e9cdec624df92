import fm3d.util.VtkJPanel;

import ij.ImagePlus;
import ij.process.StackStatistics;

import java.awt.Color;
import java.io.File;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JPanel;

import vtk.vtkColorTransferFunction;

/**
 * Holds datasets in insertion order, each with a unique id from nextID. Ids are never reused, so
 * after a removal an id and its list position differ, and lookups go through idToIndex or
 * getDataset.
 */
public class DataController {
    // Define colors for default surface colors...
    private Color[] DefaultColors = new Color[8];

    /**
     * Only ever increments. Its value modulo 8 picks the default color, so the ninth dataset (id
     * 8) gets red again.
     */
    private int nextID = 0;
    /**
     * addDataSet and removeDataSet keep this equal to data.size(), and the pickable loops use it
     * as their bound.
     */
    private int numDataSets = 0;

    private ProgressBarPanel progressBar;

    private double volumeOfInterest[] = new double[6];  // xmin,xmax,ymin,ymax,zmin,zmax
    private double scaleFactors[] = new double[3];      // delx,dely,delz

    private double voxelWidth;                          // voxel width
    private double width;                               // map to image voxelWidth
    private double height;                              // slice height
    private int leicaImageWidth;
    private double imageWidth;                          // image width in x direction
    private double imageHeight;                         // image height in y direction

    /**
     * This is -1 until the first dataset is added, and each addDataSet overwrites it with that
     * dataset's slice count.
     */
    private int numSlice = -1;
    private Vector data = new Vector();
    private JPanel parent;
    private VtkJPanel panel;

    private Vector<Node> magicTransfer;
    
    public DataController(JPanel parent, VtkJPanel panel) {
	this.parent = parent;
	this.panel = panel;

	DefaultColors[0] = Color.red;
	DefaultColors[1] = Color.green;
	DefaultColors[2] = Color.blue;
	DefaultColors[3] = Color.cyan;
	DefaultColors[4] = Color.yellow;
	DefaultColors[5] = Color.magenta;
	DefaultColors[6] = Color.orange;
	DefaultColors[7] = Color.gray;
	//
	// set defaults
	//
	volumeOfInterest[0] = 0.0;
        volumeOfInterest[1] = 1.0;
        volumeOfInterest[2] = 0.0;
        volumeOfInterest[3] = 1.0;
        volumeOfInterest[4] = 0.0;
        volumeOfInterest[5] = 1.0;

	scaleFactors[0] = 1.0;
        scaleFactors[1] = 1.0;
        scaleFactors[2] = 1.0;

	width = 1.0;
        height = 1.0;
        imageWidth = 1.0;
	imageHeight = 1.0;

	leicaImageWidth = 0;

        setupMagicTransfer(parent);
    }

    private void setupMagicTransfer(JPanel parent) {
        // parent must be a DataPanel or this cast throws ClassCastException. Each call replaces
        // magicTransfer with a new Vector of new Node objects.
        Vector v = ((DataPanel)parent).getMagicColorTransferFunction();
        magicTransfer = new Vector<Node>();
        for(int i=0; i<v.size(); i++) {
            magicTransfer.add( new Node( (Node)(v.elementAt(i)) ) );
        }
    }

    /**
     * Get the ProgressBarPanel for the DataController
     */
    public ProgressBarPanel getProgressBarPanel() {
        return progressBar;
    }

    /**
     * Set the ProgressBarPanel for the DataController
     * @param pBar
     */
    public void setProgressBarPanel(ProgressBarPanel pBar) {
        progressBar = pBar;
    }

    /**
     * Add a new data set to the list
     */
    public synchronized int addDataSet(ImageJ2vtk ij2vtk, File[] loadedFiles,
            int frameNumber) {
	// updateImageStatistics runs before this dataset joins the list, so for a later frame it can
	// only read the transfer function of an earlier dataset that is already present.
	DataSet data = new DataSet();

	data.id = nextID++;
	data.isoValue = 50.0f;
	// Obtain reference to originating ImagePlus for bookkeeping...
	ImagePlus ip = ij2vtk.getImagePlus();

	// Set up histogram for data...
	updateImageStatistics(ij2vtk, data, frameNumber);

	data.component = 0;    // set component to zero...
	// choose a new color for surface based on ID
	data.color = DefaultColors[data.id%8];
	data.longDesc = ip.getTitle();    // use this as the funny mouse-over string
	data.shortDesc = ip.getTitle();   // use this as the multiple choice string

	// Add the completed dataset to the vector
	this.data.addElement(data);

        numDataSets++;

        // Index 1 is the largest x index, so an extent starting at 0 gives 511 for a 512-pixel
        // row.
        setLeicaImageWidth(ij2vtk.getOutput().GetExtent()[1]);

        data.ij2vtk = ij2vtk;

        // Index 5 is the last z index, so +1 is the slice count when the extent starts at 0; 0..39
        // gives 40.
        numSlice = ij2vtk.getOutput().GetExtent()[5] + 1;

        // The dataset is already in the list with its source set, so lookups by its id succeed
        // while the graphics objects are built.
        initGraphicsObjects(data);
        // Turn all vis off so can add to pipeline without chaos
        data.surf.actor.VisibilityOff();
        data.vol.actor.VisibilityOff();
        data.colorSurf.actor.VisibilityOff();
        // return dataset's ID
        return data.id;
    }

    public void initGraphicsObjects(DataSet data) {
        // Replaces any panel given through setProgressBarPanel.
        progressBar = new ProgressBarPanel("Adding Dataset", 19);
        progressBar.setVisible(true);
        // Create the graphics components...
        progressBar.setLabel("Initializing Surface");
	data.surf = new SurfaceGraphicsObject(panel, this, data.id);
        data.surf.setImmediateModeRendering(!data.useDisplayLists);

        progressBar.incrementProgress();

        
        progressBar.setLabel("Initializing Volume");
        data.vol = new VolumeGraphicsObject(panel, this, data.id);
        progressBar.incrementProgress();

        progressBar.setLabel("Initializing Colored Surface");
        data.colorSurf = new ColorSurfaceGraphicsObject(panel, this, data.id, data.id);
        data.colorSurf.setImmediateModeRendering(!data.useDisplayLists);
        progressBar.incrementProgress();

        // Turn all vis off so can add to pipeline without chaos
        data.surf.actor.VisibilityOff();
        data.vol.actor.VisibilityOff();
        data.colorSurf.actor.VisibilityOff();

        // Must follow the creation of vol, because the bounds come from its output extent.
        initImageBounds(data.vol);

        panel.updatePipeline();
        data.dirty = true;
        progressBar.setVisible(false);
    }

    private void initImageBounds(VolumeGraphicsObject VGO) {
        int[] bounds = VGO.component.GetOutput().GetExtent();
        imageWidth = bounds[1];
        imageHeight = 1.0;   // static

        // When called from addDataSet, leicaImageWidth is already set, so if it is above zero
        // width becomes leicaImageWidth times 1.0, not imageWidth.
        setSliceWidth(1.0);  // voxel width - assume voxel area is square
	setSliceHeight(1.0);
    }

    public double getImageWidth() {
        return imageWidth;
    }

    /**
     * Remove the dataset with the given ID from the list
     */
    public void removeDataSet(int id) {
	// free surface resources
	if (((DataSet)data.get(idToIndex(id))).surf != null)
	    ((DataSet)data.get(idToIndex(id))).surf.remove();

	// free colored surface resources
	if (((DataSet)data.get(idToIndex(id))).colorSurf != null)
	    ((DataSet)data.get(idToIndex(id))).colorSurf.remove();

	// free volume resources
	if (((DataSet)data.get(idToIndex(id))).vol != null)
	    ((DataSet)data.get(idToIndex(id))).vol.remove();

	// An unknown id gives index -1, and the Vector throws ArrayIndexOutOfBoundsException here and
	// in the lines above. Later datasets shift down one position but keep their ids.
	data.removeElementAt(idToIndex(id));
	numDataSets--;
    }

    /**
     * Return the long description of the given dataset
     */
    public String getLongDesc(int id) {
	// Getters that index through idToIndex throw for an unknown id, while methods using getDataset
	// return quietly.
	return ((DataSet) data.get(idToIndex(id))).longDesc;
    }
    
    /**
     * Returns the first match, or -1 if none matches. Short descriptions come from image titles
     * and need not be unique.
     */
    public int getID(String shortDesc) {
        for (int i=0; i<data.size(); i++) {
            DataSet tmp = (DataSet) data.get(i);
            if (tmp.shortDesc.equals(shortDesc))
                return tmp.id;
        }
        return -1;
    }

    /**
     * Return the short description of the given dataset
     */
    public String getShortDesc(int id) {
	return ((DataSet) data.get(idToIndex(id))).shortDesc;
    }

    /**
     * Return the isosurface value for the given dataset
     */
    public float getIsoValue(int id) {
	return ((DataSet) data.get(idToIndex(id))).isoValue;
    }

    /**
     * Set the isosurface value for the given dataset
     */
    public void setIsoValue(int id, float value) {
	((DataSet) data.get(idToIndex(id))).isoValue = value;
    }

    /**
     * Return if the given dataset is dirty
     */
    public boolean getDirty(int id) {
	return ((DataSet) data.get(idToIndex(id))).dirty;
    }

    /**
     * Set the dirty flag for the given dataset
     */
    public void setDirty(int id, boolean dirty) {
	((DataSet) data.get(idToIndex(id))).dirty = dirty;
    }

    /**
     * Get the data component for the given dataset
     */
    public int getComponent(int id) {
	return ((DataSet) data.get(idToIndex(id))).component;
    }

    /**
     * Get the color for the given dataset
     */
    public Color getColor(int id) {
	return ((DataSet) data.get(idToIndex(id))).color;
    }

    /**
     * Set the color for the given dataset
     */
    public void setColor(int id, Color color) {
	DataSet d = (DataSet) data.get(idToIndex(id));
        if (d == null)
            return;
	d.color = color;
        // Recomputed from the stored color, so its alpha becomes the surface opacity.
        float[] comps = getColorComponents(id);
        d.surf.actor.GetProperty().SetColor(comps[0], comps[1], comps[2]);
        d.surf.actor.GetProperty().SetOpacity(comps[3]);
        d.surf.actor.ApplyProperties();
    }

    /**
     * Return color of given dataset in vtk-suitable format (float[4])
     */
    public float[] getColorComponents(int id) {
	Color color = ((DataSet) data.get(idToIndex(id))).color;
	float[] cf = new float[4];
	// Channels go from 0-255 to 0-1; orange (255,200,0,255) gives 1.0, 0.784, 0.0, 1.0.
	cf[0] = color.getRed()/255.0f;
	cf[1] = color.getGreen()/255.0f;
	cf[2] = color.getBlue()/255.0f;
	cf[3] = color.getAlpha()/255.0f;
	return cf;
    }

    public boolean getUseDisplayLists(int id) {
        DataSet d = getDataset(id);
        if (d == null)
            return false;
        return d.useDisplayLists;
    }

    public void setUseDisplayLists(int id, boolean displayListsOn) {
        DataSet d = getDataset(id);
        if (d == null)
            return;
        d.useDisplayLists = displayListsOn;
        // Turning display lists on turns immediate mode off, on both surface objects; vol is not
        // touched.
        d.surf.setImmediateModeRendering(!displayListsOn);
        d.colorSurf.setImmediateModeRendering(!displayListsOn);
    }

    public void allPickableOff() {
        // Relies on numDataSets equalling the list size.
        for (int i=0; i<numDataSets; i++) {
            ((DataSet) data.get(i)).surf.actor.PickableOff();
            ((DataSet) data.get(i)).colorSurf.actor.PickableOff();
            ((DataSet) data.get(i)).vol.actor.PickableOff();
        }
    }

    public void allPickableOn() {
        for (int i=0; i<numDataSets; i++) {
            ((DataSet) data.get(i)).surf.actor.PickableOn();
            ((DataSet) data.get(i)).colorSurf.actor.PickableOn();
            ((DataSet) data.get(i)).vol.actor.PickableOn();
        }
    }

    /**
     * Get the Surface Graphics Object for the given dataset
     */
    public SurfaceGraphicsObject getSurfaceGraphicsObject(int id) {
	return ((DataSet) data.get(idToIndex(id))).surf;
    }

    /**
     * Get the Color Surface Graphics Object for the given dataset
     */
    public ColorSurfaceGraphicsObject getColorSurfaceGraphicsObject(int id) {
        return ((DataSet) data.get(idToIndex(id))).colorSurf;
    }

    /**
     * Get the Volume Graphics Object for the given dataset
     */
    public VolumeGraphicsObject getVolumeGraphicsObject(int id) {
	return ((DataSet) data.get(idToIndex(id))).vol;
    }

    /**
     * Get the Vector of type Node representing the transfer function
     */
    public Vector getColorTransferFunction(int id) {
	return ((DataSet) data.get(idToIndex(id))).colorTransferFunction;
    }

    /**
     * Get the histogram for the given dataset
     */
    public int[] getHistogram(int id) {
	return ((DataSet) data.get(idToIndex(id))).histogram;
    }

    /**
     * Get a vtkColorTransferFunction object representing the transfer function
     */
    public vtkColorTransferFunction getVtkColorTransferFunction() {
        // Re-read from the panel on each call so the latest edits are used.
        setupMagicTransfer(parent);
        return getVtkColorTransferFunctionHelper(magicTransfer);
    }

    /**
     * Get a vtkColorTransferFunction object representing the transfer function
     */
    public vtkColorTransferFunction getVtkColorTransferFunction(int id) {
	return getVtkColorTransferFunctionHelper(getColorTransferFunction(id));
    }

    private vtkColorTransferFunction getVtkColorTransferFunctionHelper(Vector nodes) {
        vtkColorTransferFunction colorTransFunc = new vtkColorTransferFunction();
	// convert data from Node vector to vtkColorTransferFunction object
	for (int i=0; i<nodes.size(); i++) {
	    Node node = (Node)nodes.get(i);
	    // Nodes without a color add no point, and node.y is not used here.
	    if (node.color != null) {
		double r = node.color.getRed()/255.0;
		double g = node.color.getGreen()/255.0;
		double b = node.color.getBlue()/255.0;
		colorTransFunc.AddRGBPoint(node.x, r, g, b);
	    }
	}
	return colorTransFunc;
    }

    /**
     * Return the scale factors;
     */
    public double[] getScaleFactors() {
	// Returns the stored array itself, so writing into it changes the controller's scale factors.
	return scaleFactors;
    }

    /**
     * Return the volume of interest (bounds);
     */
    public double[] getVolumeOfInterest() {
	return volumeOfInterest;
    }

    /**
     * Set the scale factors;
     */
    public void setScaleFactors(double[] scaleFactors) {
	// Stores the caller's array without copying it; calcScaleFactor later replaces it with a new
	// one.
	this.scaleFactors = scaleFactors;
    }

    /**
     * Set the volume of interest (bounds);
     */
    public void setVolumeOfInterest(double[] volumeOfInterest) {
	this.volumeOfInterest = volumeOfInterest;
    }

    /**
     * Helper method to retrieve a dataset's index in the list from its id
     * @param id
     * @return the index, or -1 if no dataset has the given id
     */
    public int idToIndex(int id) {
	// Counts list positions, not ids.
	int i = 0;
	Enumeration elems = data.elements();
	while (elems.hasMoreElements()) {
	    if (id == ((DataSet)elems.nextElement()).id)
		return i;
	    else
		i++;
	}
	return -1;
    }

    /**
     * Set the rendering style for the given dataset
     */
    public void setRenderingStyle(int id, int style) {
	((DataSet) data.get(idToIndex(id))).renderingStyle = style;
    }

    /**
     * Get rendering style for given dataset
     */
    public int getRenderingStyle(int id) {
	return ((DataSet) data.get(idToIndex(id))).renderingStyle;
    }

    public ImageJ2vtk getImageSource(int id) {
        return ((DataSet) data.get(idToIndex(id))).ij2vtk;
    }

    /**
     * Get the number of datasets currently held by this controller
     */
    public int getNumDataSets() {
        return numDataSets;
    }

    /**
     * Helper method to retrieve a dataset from the list with the given ID
     * @param id
     * @return the DataSet or null if cannot find one w/ matching ID
     */
    protected DataSet getDataset(int id) {
        DataSet d = null;
        Enumeration e = data.elements();
        while (e != null && e.hasMoreElements()) {
            d = (DataSet) e.nextElement();
            if (id == d.id)
                return d;
        }
        return null;
    }

    /**
     * Helper method to retrieve a dataset from the list with the given description
     * @param desc
     * @return the DataSet or null if cannot find one w/ matching description
     */
    protected DataSet getDataset(String desc) {
        DataSet d = null;
        Enumeration e = data.elements();
        while (e != null && e.hasMoreElements()) {
            d = (DataSet) e.nextElement();
            if (d.shortDesc.equals(desc))
                return d;
        }
        return null;
    }

    public double getSliceHeight() {
        return height;
    }

    public double getSliceWidth() {
        return width;
    }

    public void setSliceHeight(double d) {
        height = d;
        calcScaleFactor(width, height);
    }

    public double getVolumeHeight() {
        // Gives -height before any dataset is added, since numSlice starts at -1.
        return height*numSlice;
    }

    public void setSliceWidth(double d) {
        voxelWidth = d;
        // A Leica width above zero takes priority. voxelWidth keeps the raw argument.
        if (leicaImageWidth > 0)
            width = leicaImageWidth*d;
        else
            width = imageWidth*d;
        calcScaleFactor(width, height);
    }

    public double getVoxelWidth() {
	return voxelWidth;
    }

    private void calcScaleFactor(double w, double h) {
        // imageHeight = imageWidth*h/w. With imageWidth 511, width 511 and height 2.0, the ratio
        // is 255.5 and imageHeight is 2.0. An h of 0 gives imageHeight 0, and double division
        // throws no exception.
        double ratio = w / h;
        imageHeight = imageWidth / ratio;

        // x and y stay 1.0; only z carries the ratio.
        double[] scale = {1.0, 1.0, imageHeight};
        setScaleFactors(scale);
    }

    public int getNumSlice() {
        return numSlice;
    }

    public double[] getRange() {
        // The footprint is square: y uses the same width as x.
        double[] range = {0.0, width, 0.0, width, 0.0, getVolumeHeight()};
        return range;
    }

    public double[] getBounds() {
        double[] bounds = new double[6];
        bounds[0] = 0.0;
        bounds[1] = imageWidth;
        bounds[2] = 0.0;
        bounds[3] = imageWidth;
        bounds[4] = 0.0;
        // Here imageHeight acts as the per-slice z scale.
        bounds[5] = imageHeight * numSlice;

        return bounds;
    }

    public int getLeicaImageWidth() {
        return leicaImageWidth;
    }

    public void setLeicaImageWidth(int w) {
        leicaImageWidth = w;
        // Uses w directly, without voxelWidth; setSliceWidth later multiplies by it.
        width = w;
        calcScaleFactor(width, height);
    }
    
    public void renderHideDataset(int id) {
        DataSet d = getDataset(id);
        if (d == null)
            return;
        // Unlike the other render methods, this does not call updatePipeline.
        d.surf.actor.VisibilityOff();
        d.colorSurf.actor.VisibilityOff();
        d.vol.actor.VisibilityOff();
        d.vol.property.ShadeOff();
        d.vol.SetUseMIP(false);
        d.renderingStyle = DataSet.NONE;
    }

    public void renderAsIsosurface(int id) {

        DataSet d = getDataset(id);
        if (d == null)
            return;

        // Each render method first hides the other actors, so at most one representation of the
        // dataset is visible.
        d.vol.actor.VisibilityOff();
        d.colorSurf.actor.VisibilityOff();
        d.surf.actor.VisibilityOn();
        d.renderingStyle = DataSet.ISO;
        panel.updatePipeline();
    }

    public void renderAsColoredIsosurface(int surface_id, int color_id) {
        DataSet s = getDataset(surface_id);
        DataSet c = getDataset(color_id);
        if (s == null || c == null)
            return;
        s.vol.actor.VisibilityOff();
        s.surf.actor.VisibilityOff();
        // Geometry comes from surface_id and colors from color_id; both must exist or nothing
        // changes.
        s.colorSurf.setGeometryAndColor(s.id, c.id);
        s.colorSurf.actor.VisibilityOn();
        s.renderingStyle = DataSet.CISO;
        panel.updatePipeline();
    }

    public void renderAsVolume(int id) {

        DataSet d = getDataset(id);
        if (d == null)
            return;

        d.surf.actor.VisibilityOff();
        d.colorSurf.actor.VisibilityOff();
        d.vol.actor.VisibilityOn();
        d.vol.property.ShadeOff();
        d.vol.SetUseMIP(false);
        d.renderingStyle = DataSet.DVR;
        panel.updatePipeline();
    }

    public void renderAsDirectionallyIlluminatedVolume(int id) {

        DataSet d = getDataset(id);
        if (d == null)
            return;

        d.surf.actor.VisibilityOff();
        d.colorSurf.actor.VisibilityOff();
        d.vol.actor.VisibilityOn();
        d.vol.property.ShadeOn();
        d.vol.SetUseMIP(false);
        d.renderingStyle = DataSet.DI;
        panel.updatePipeline();
    }

    public void renderAsMIP(int id) {

        DataSet d = getDataset(id);
        if (d == null)
            return;
        
        d.surf.actor.VisibilityOff();
        d.colorSurf.actor.VisibilityOff();
        d.vol.actor.VisibilityOn();
        d.vol.property.ShadeOff();
        // Shading is off for MIP, as for plain volume rendering.
        d.vol.SetUseMIP(true);
        d.renderingStyle = DataSet.MIP;
        panel.updatePipeline();
    }

    public void updateImageStatistics(ImageJ2vtk ij2vtk) {
        // A dataset whose shortDesc equals the image title must exist; otherwise data is null and
        // the three-argument overload throws NullPointerException.
        DataSet data = getDataset( ij2vtk.getTitle() );
        updateImageStatistics(ij2vtk, data, 0);
    }

    public void updateImageStatistics(ImageJ2vtk ij2vtk, int frameNumber) {
        DataSet data = getDataset( ij2vtk.getTitle() );
        updateImageStatistics(ij2vtk, data, frameNumber);
    }

    public void updateImageStatistics(ImageJ2vtk ij2vtk, DataSet data, int frameNumber) {

        ImagePlus ip = ij2vtk.getImagePlus();
        // This first pass only finds the minimum and maximum.
        StackStatistics stat = new StackStatistics (ip);
        data.histMin = (int)stat.histMin;
        data.histMax = (int)stat.histMax;
        // Values are truncated to int. A flat image gets a range of 1, so bins is never 0 and the
        // scale below never divides by zero.
        if (data.histMax - data.histMin == 0)
            data.histMax = data.histMin + 1;
        // One bin per integer value; a range of 0..255 gives 255 bins.
        int bins = Math.max(data.histMax - data.histMin, 1);

        stat = new StackStatistics (ip, bins, data.histMin, data.histMax);
        data.histogram = stat.histogram;

        if (frameNumber == 0) {
            // The panel's list must be non-empty or firstElement throws, and its first and last x
            // must differ or the scale is infinite.
            Vector v = ((DataPanel)parent).getColorTransferFunction();
            // Need to scale the color transfer to match the range
            // provided by the data range
            // figure out scale factor
            double oldMin = ((Node)v.firstElement()).x;
            double oldMax = ((Node)v.lastElement()).x;
            double scale = (data.histMax - data.histMin)/(oldMax - oldMin);

            // Scale input ranges to match original dataset's
            data.colorTransferFunction = new Vector();
            for(int i=0; i<v.size(); i++) {
                Node n = new Node();
                Node old = (Node)v.elementAt(i);
                // The Color objects are shared by reference with the panel's nodes.
                n.color = old.color;
                n.interpolated = old.interpolated;
                n.shape = old.shape;
                n.size = old.size;
                // Maps each x from [oldMin,oldMax] to [histMin,histMax]; mapping 0..255 onto
                // 10..110 turns 127.5 into 60.
                n.x = (old.x - oldMin)*scale + data.histMin;
                n.y = old.y;
                data.colorTransferFunction.add(n);
            }
        } else {
            // Frames must have consecutive ids after frame 0. The Vector is shared, so editing one
            // frame's transfer function changes them all. If the first frame was removed,
            // getDataset returns null and this throws.
            int firstid = data.id - frameNumber;
            data.colorTransferFunction = getDataset(firstid).colorTransferFunction;
        }

        // Only the first frame pushes its transfer function and histogram to the UI.
        if (frameNumber == 0) {
            // Set the TransferFunction data in the UI
            ((DataPanel)parent).setColorTransferFunction(data.colorTransferFunction,
                                                         data.histogram, data.histMin,
                                                         data.histMax);
        }

    	// Set the isovalue range in the icon panel
    	DatasetPanel dsp = ((DataPanel)parent).getPanel(data.id);
    	if (dsp != null) dsp.setIsovalueRange(data.histMin, data.histMax);

        // Repaint the parent so the new colors show up
        parent.repaint();
    }

  
} // DataController

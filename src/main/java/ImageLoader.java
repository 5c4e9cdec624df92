/*
 * Loads image files from disk into ImageJ2vtk datasets and announces each dataset to the
 * registered listeners. loadFiles sends .lsm and .ipl lists to their own readers, which give one
 * dataset per file or per frame and channel. Any other list is sorted by assembleFiles into a
 * channel, time step and slice grid, stacked per channel and time step, then announced and shown.
 * Each load returns the files it could not use. The one shared instance holds the listener list,
 * and every add, remove and announcement synchronizes on that list.
 */
import ij.ImagePlus;
import ij.ImageStack;
import ij.io.Opener;
import ij.plugin.filter.RGBStackSplitter;
import ij.process.ImageProcessor;

import java.io.File;
import java.util.Enumeration;
import java.util.Vector;

public class ImageLoader 
{
    
    /**
     * Each order names the three dimensions from the one changing slowest through the file list to
     * the one changing fastest; for TCZ, all slices of channel 0 at time 0 come first, then the
     * slices of channel 1 at time 0, and so on.
     */
    public static final int TCZ = 0;
    public static final int TZC = 1;
    public static final int CZT = 2;
    public static final int CTZ = 3;
    public static final int ZCT = 4;
    public static final int ZTC = 5;
    
    /**
     * Gives the readable form of an order constant, listing the dimensions in the same
     * slow-to-fast sequence; values other than the six constants give an empty string.
     */
    public static String orderToString(int order)
    {
        switch(order)
        {
            case TCZ:
                return ("Time Steps-Channels-Slices");
            case TZC:
                return ("Time Steps-Slices-Channels");
            case CZT:
                return ("Channels-Slices-Time Steps");
            case CTZ:
                return ("Channels-Time Steps-Slices");
            case ZCT:
                return ("Slices-Channels-Time Steps");
            case ZTC:
                return ("Slices-Time Steps-Channels");
        }
        return ("");
    }
    
    class ImageLoaderException extends Exception
    {
        public ImageLoaderException(String msg)
        {
            super(msg);
        }

        public ImageLoaderException()
        {}
    }

    /**
     * Called once per announced dataset with the files that form its stack (null from the LSM and
     * IPLab loaders) and its time step or position index.
     */
    interface LoadDataListener
    {
        public void loadDataMessage(ImageJ2vtk ij2vtk, File[] eventFiles,
            int frameNumber);
    }
    
    
    // A setup for making this a singleton.
    // The constructor should be private. The getInstance method returns the
    // unique class instance.
    static ImageLoader instance = new ImageLoader();
    
    /**
     * Registered listeners; add, remove, finalize and every announcement lock on this vector, so
     * the list cannot change while listeners are being called.
     */
    protected Vector<LoadDataListener> loadDataListeners =
        new Vector<LoadDataListener>();
    
    private ImageLoader()
    {}
    
    public static ImageLoader getInstance()
    {
        return instance;
    }
    
    /**
     * Empties the listener list when the instance is collected.
     */
    @Override
    protected void finalize() throws Throwable
    {
        synchronized(loadDataListeners)
        {
            loadDataListeners.removeAllElements();
        }
        super.finalize();
    }
    
    public void addLoadDataListener(LoadDataListener obj)
    {
        synchronized(loadDataListeners)
        {
            loadDataListeners.addElement(obj);
        }
    }
    
    public void removeLoadDataListener(LoadDataListener obj)
    {
        synchronized(loadDataListeners)
        {
            loadDataListeners.removeElement(obj);
        }
    }
    
    // Load all files as the slices of a single stack
    public Vector loadFiles(File[] files) throws ImageLoaderException
    { 
        // With one channel and one time step, every file becomes a slice, in the given order.
        return loadFiles(files, files.length, 1, 1, TCZ);
    }
    
    /**
     * Empty input gives null rather than an empty list. The extension of the first file alone
     * picks the reader, so a mixed list is read wholly as LSM or IPLab, and those readers ignore
     * the slice, channel, time step and order arguments. For other files the arguments must agree:
     * numSlices × numChannels × numTimeSteps positions are filled from the list in the given
     * order. Returns the files that were skipped.
     */
    public Vector loadFiles(File[] files, int numSlices, int numChannels,
        int numTimeSteps, int order) throws ImageLoaderException
    { 
        if(files.length <= 0)
        {
            return null;
        }
        
        if(files[0].getName().endsWith(".lsm"))
            return (loadLSMFiles(files));
        if(files[0].getName().endsWith(".ipl"))
            return (loadIPLabFiles(files));
    
        try
        {
            // loadedFilesV[channel][time step] receives, in slice order, the files that went into
            // that cell's stack; it stays index-aligned with ij2vtks even for cells without a
            // stack.
            Vector<Vector<Vector<File>>> loadedFilesV = 
                new Vector<Vector<Vector<File>>>();
            Vector<File> notLoadedFilesV = new Vector<File>();
            ImageJ2vtk[][] ij2vtks = assembleFiles(files, numSlices, numChannels,
                numTimeSteps, order, loadedFilesV, notLoadedFilesV);
            
            // Channels are the outer loop and time steps the inner, so listeners get time steps 0,
            // 1, 2 … for channel 0, then again from 0 for channel 1; the frame number passed is
            // the time step index j.
            for (int i = 0; i < ij2vtks.length; ++i)
            {
                for (int j = 0; j < ij2vtks[i].length; ++j)
                {
                    // A cell where no image loaded has no dataset.
                    if (ij2vtks[i][j] == null)
                        continue;
                    File[] stackFiles = new File[loadedFilesV.get(i).get(j).size()];
                    for (int k = 0; k < loadedFilesV.get(i).get(j).size(); ++k)
                    {
                        stackFiles[k] = loadedFilesV.get(i).get(j).get(k);
                    }
                    ImagePlus ip = ij2vtks[i][j].getImagePlus();
                    synchronized(loadDataListeners)
                    {
                        Enumeration elems = loadDataListeners.elements();
                        while(elems.hasMoreElements())
                        { 
                            LoadDataListener listener = 
                                (LoadDataListener)(elems.nextElement());
                            listener.loadDataMessage(ij2vtks[i][j], stackFiles, j);
                        }
                    }
                    // The stack window is shown only after every listener has handled the dataset.
                    ip.show();
                }
            }
            
            return(notLoadedFilesV);
        }
        catch(OutOfMemoryError e)
        {
            // Running out of memory while opening or stacking images is reported as a checked
            // ImageLoaderException carrying the error's message.
            throw new ImageLoaderException(e.getMessage());
        }
    }
    
    
    // Each file is split into one dataset per frame and channel.
    public Vector<File> loadLSMFiles(File[] files) throws ImageLoaderException
    {
        Vector<File> notLoadedFiles = new Vector<File>();
        Vector<File> loadedFiles = new Vector<File>();
        Vector<ImagePlus> imps = new Vector<ImagePlus>();
        
        for(int i = 0; i < files.length; ++i)
        {
            File f = files[i];
            // Missing files are only recorded; all the others are read before any dataset is
            // announced.
            if(!f.exists())
                notLoadedFiles.add(f);
            else
            {
                String filename = f.getName();
                String directory = f.getParent();
                LSM_Reader reader = new LSM_Reader();
                ImagePlus imp = reader.open(directory, filename, false, false);
                imp.setTitle(filename);
                imps.add(imp);
                loadedFiles.add(f);
            }
        }

        for(int i = 0; i < imps.size(); i++)
        {
            // Each LSM file gives [frame][channel] datasets. Listeners get them channel by
            // channel, the frames of a channel in a row, with the frame index and no file list.
            ImagePlus[][] splitimps = splitHyperStack(imps.get(i));
            for(int channel = 0; channel < splitimps[0].length; ++channel)
            {
                for(int frame = 0; frame < splitimps.length; ++frame)
                {
                    try
                    {
                        ImagePlus imp = splitimps[frame][channel];
                        
                        ImageJ2vtk ij2vtk = new ImageJ2vtk(imp);
                        synchronized(loadDataListeners)
                        {
                            Enumeration elems = loadDataListeners.elements();
                            while(elems.hasMoreElements())
                            { 
                                LoadDataListener listener =
                                    (LoadDataListener)(elems.nextElement());
                                listener.loadDataMessage(ij2vtk, null, frame);
                            }
                        }
                    }
                    catch(ImageJ2vtk.ImageJException ex)
                    {
                        // A conversion failure stops the whole load at once; datasets already
                        // announced stay announced and the not-loaded list is not returned.
                        throw new ImageLoaderException("There was problem loading the " +
                            "images: " + ex.getMessage());
                    }
                }
            }
        }
        
        return (notLoadedFiles);
    }
    
    
    /**
     * Sorts the flat file list into a [channel][time step][slice] grid, then builds one ImageJ
     * stack per channel and time step and wraps it as an ImageJ2vtk. loadedFiles and
     * notLoadedFiles are output parameters filled here, and cells that end with no image stay null
     * in the returned array.
     */
    private ImageJ2vtk[][] assembleFiles(File[] files, int numSlices,
        int numChannels, int numTimeSteps, int order,
        Vector<Vector<Vector<File>>> loadedFiles, Vector<File> notLoadedFiles)
        throws ImageLoaderException
    {
        ImageJ2vtk[][] ij2vtks = new ImageJ2vtk[numChannels][numTimeSteps];
        
        // sort files
        int[] sortIndex = new int[3];
        // sortIndex works as a three-digit counter with digit 2 turning fastest and digit 0
        // slowest; sortLimit holds each digit's base, and channelIndex, timeIndex and sliceIndex
        // say which digit holds which dimension, so order must be one of the six constants.
        int[] sortLimit = new int[3];
        int channelIndex = 0, timeIndex = 1, sliceIndex = 2;
        sortIndex[2] = 0;
        sortIndex[1] = 0;
        sortIndex[0] = 0;
        switch(order)
        {
            // TCZ: time is the slowest digit, channel the middle one, slice the fastest.
            case TCZ:
                sortLimit[1] = numChannels;
                channelIndex = 1;
                sortLimit[0] = numTimeSteps;
                timeIndex = 0;
                sortLimit[2] = numSlices;
                sliceIndex = 2;
                break;
            case TZC:
                sortLimit[2] = numChannels;
                channelIndex = 2;
                sortLimit[0] = numTimeSteps;
                timeIndex = 0;
                sortLimit[1] = numSlices;
                sliceIndex = 1;
                break;
            case CZT:
                sortLimit[0] = numChannels;
                channelIndex = 0;
                sortLimit[2] = numTimeSteps;
                timeIndex = 2;
                sortLimit[1] = numSlices;
                sliceIndex = 1;
                break;
            case CTZ:
                sortLimit[0] = numChannels;
                channelIndex = 0;
                sortLimit[1] = numTimeSteps;
                timeIndex = 1;
                sortLimit[2] = numSlices;
                sliceIndex = 2;
                break;
            case ZCT:
                sortLimit[1] = numChannels;
                channelIndex = 1;
                sortLimit[2] = numTimeSteps;
                timeIndex = 2;
                sortLimit[0] = numSlices;
                sliceIndex = 0;
                break;
            case ZTC:
                sortLimit[2] = numChannels;
                channelIndex = 2;
                sortLimit[1] = numTimeSteps;
                timeIndex = 1;
                sortLimit[0] = numSlices;
                sliceIndex = 0;
                break;
        }

        // Positions that no file reaches stay null and are skipped when stacks are built.
        File[][][] sortedFiles = new File[numChannels][numTimeSteps]
            [numSlices];
        // Some index magic to fill 3D sortedFiles array with the files in order
        for(int i = 0; i < files.length; ++i)
        {
            // Example for TCZ with 2 channels, 2 time steps and 3 slices: files 0–2 land in
            // channel 0, time 0, slices 0–2; file 3 finds the counter at [0,1,0], channel 1, time
            // 0; file 6 finds digit 1 rolled over to [1,0,0], channel 0, time 1. When the slowest
            // digit rolls over too, counting restarts at [0,0,0] and later files replace earlier
            // ones.
            sortedFiles[sortIndex[channelIndex]][sortIndex[timeIndex]]
                [sortIndex[sliceIndex]] = files[i];
            
            ++sortIndex[2];
            if(sortIndex[2] == sortLimit[2])
            {
                sortIndex[2] = 0;
                ++sortIndex[1];
                if(sortIndex[1] == sortLimit[1])
                {
                    sortIndex[1] = 0;
                    ++sortIndex[0];
                    if(sortIndex[0] == sortLimit[0])
                        sortIndex[0] = 0;
                }
            }
        }

        // Build one stack per channel and time step
        for(int i = 0; i < sortedFiles.length; ++i)
        {
            Vector<Vector<File>> channelLoaded = new Vector<Vector<File>>();
            for(int j = 0; j < sortedFiles[i].length; ++j)
            {
                Vector<File> stackLoaded = new Vector<File>();
                ImageStack stack = null;
                int width = 0, height = 0;
                for(int k = 0; k < sortedFiles[i][j].length; ++k)
                {
                    File[] stackFiles = sortedFiles[i][j];
                    // A place that no file reached is left out of the stack.
                    if(stackFiles[k] == null)
                        continue;
                    // Text files are never opened and go straight to the not-loaded list.
                    if(stackFiles[k].getName().endsWith(".txt"))
                    {
                        notLoadedFiles.add(stackFiles[k]);
                    }
                    else
                    {
                        String dir = stackFiles[k].getParentFile().getAbsolutePath();
                        String file = stackFiles[k].getName();
                        ImagePlus ip = new Opener().openImage(dir, file);
                        // The first image that opens fixes the stack's width, height and color
                        // model; later images of another size, and files for which Opener returns
                        // null, are listed as not loaded.
                        if(ip != null && stack == null)
                        {
                            width = ip.getWidth();
                            height = ip.getHeight();
                            stack = new ImageStack(width, height,
                                ip.getProcessor().getColorModel());
                        }
                        // also checks whether ip opens successfully
                        if(ip != null && ip.getWidth() == width && ip.getHeight() ==
                            height)
                        {
                            // Each slice is labelled with the full path of its file.
                            stack.addSlice(dir + File.separator + file,
                                ip.getProcessor());
                            stackLoaded.add(stackFiles[k]);
                        }
                        else
                        {
                            notLoadedFiles.add(stackFiles[k]);
                        }
                    }
                }
                // Added even when nothing loaded, keeping loadedFiles aligned with ij2vtks.
                channelLoaded.add(stackLoaded);
                
            
                if(stack != null && stack.getSize() > 0)
                {
                    File[] stackLoadedFiles = new File[stackLoaded.size()];
                    for(int k = 0; k < stackLoadedFiles.length; ++k)
                        stackLoadedFiles[k] = stackLoaded.get(k);
                    // Titled after the first stacked file, for example "a.tif et al".
                    ImagePlus ip2 = new
                        ImagePlus(stackLoadedFiles[0].getName() + " et al",
                        stack);
                    try
                    {
                        if(ip2.getType() == ImagePlus.COLOR_RGB)
                        {
                            // only the red channel of RGB images is used
                            RGBStackSplitter split = new RGBStackSplitter();
                            split.split(ip2.getStack(), true);

                            ij2vtks[i][j] = new ImageJ2vtk(new
                                ImagePlus(ip2.getTitle() + " (red)", split.red));
                        }
                        else
                        {
                            ij2vtks[i][j] = new ImageJ2vtk(ip2);
                        }
                    }
                    catch(ImageJ2vtk.ImageJException ex)
                    {
                        throw new ImageLoaderException("There was problem loading the " +
                            "images: " + ex.getMessage());
                    }
                }
            }
            loadedFiles.add(channelLoaded);
        }
        
        return(ij2vtks);
    }
    
    
    // Each file is loaded into its own dataset, numbered by its position
    public Vector<File> loadIPLabFiles(File[] files) throws ImageLoaderException
    {
        Vector<File> notLoadedFiles = new Vector<File>();
        Vector<File> loadedFiles = new Vector<File>();
        Vector<ImagePlus> imps = new Vector<ImagePlus>();
        
        for(int i = 0; i < files.length; ++i)
        {
            File f = files[i];
            if(!f.exists())
                notLoadedFiles.add(f);
            else
            {
                String filename = f.getName();
                // This reader is handed a directory that ends in a separator.
                String directory = f.getParent() + File.separator;
                IPLab_Reader reader = new IPLab_Reader();
                reader.open(directory, filename, "");
                reader.setTitle(files[i].getName());
                // The reader object is itself the ImagePlus that is kept.
                imps.add(reader);
                loadedFiles.add(f);
            }
        }

        for(int i = 0; i < imps.size(); i++)
        {
            try
            {
                ImagePlus imp = imps.get(i);
                ImageJ2vtk ij2vtk = new ImageJ2vtk(imp);
                synchronized(loadDataListeners)
                {
                    Enumeration elems = loadDataListeners.elements();
                    while(elems.hasMoreElements())
                    { 
                        LoadDataListener listener = 
                            (LoadDataListener)(elems.nextElement());
                        // The index passed is the position among the files that were read,
                        // starting at 0; missing files leave no gaps.
                        listener.loadDataMessage(ij2vtk, null, i);
                    }
                }
            }
            catch(ImageJ2vtk.ImageJException ex)
            {
                throw new ImageLoaderException("There was problem loading the " +
                    "images: " + ex.getMessage());
            }
        }

        return (notLoadedFiles);
    }
    

    /**
     * Splits a hyperstack into one slice stack per frame and channel, returned as [frame][channel]
     * with 0-based indices while ImageJ positions are 1-based. Each output gets the source's
     * calibration, and the source is left at slice 1 of the last channel and frame.
     */
    ImagePlus[][] splitHyperStack(ImagePlus imp)
    {
        ImageStack stack = imp.getImageStack();
        int nchannels = imp.getNChannels();
        int nframes = imp.getNFrames();
        int nslices = imp.getNSlices();
        int height = imp.getHeight();
        int width = imp.getWidth();

        ImagePlus[][] impsOut = new ImagePlus[nframes][nchannels];

        for (int frame = 1; frame <= nframes; frame++) 
        {
            for (int channel = 1; channel <= nchannels; channel++) 
            {
                imp.setPosition(channel, 0, frame);
                ImageProcessor ip = imp.getProcessor();
                // Created with nslices empty slots that the slice loop fills.
                ImageStack stackOut = new ImageStack(width, height, nslices);
                for (int slice = 1; slice <= nslices; slice++) 
                {
                    // getStackIndex turns the 1-based (channel, slice, frame) position into the
                    // index of that plane in the interleaved source stack.
                    ip = stack.getProcessor(imp.getStackIndex(channel, slice, frame));
                    // An empty slot takes the source plane's pixel array; a filled one has the
                    // plane drawn into it at the top-left corner.
                    if (stackOut.getPixels(slice)!= null)
                    {
                        stackOut.getProcessor(slice).insert(ip, 0, 0);
                    }
                    else 
                    {
                        stackOut.setPixels(ip.getPixels(), slice);
                    }
                }
                // For example "cells.lsm_channel2_frame1" for the second channel of the first
                // frame.
                String titleOut = imp.getTitle() + "_channel" + channel + "_frame" + frame;
                ImagePlus impOut = new ImagePlus(titleOut, stackOut);
                imp.setPosition(channel, 1, frame);
                impOut.resetStack();
                // At this point all the data is loaded in the ImagePlus objects done, set position = 1,1,1
                impOut.setPosition(1, 1, 1);
                impOut.setCalibration(imp.getCalibration());
                impsOut[frame-1][channel-1] = impOut;
            }
        }
        return impsOut;
    }

}

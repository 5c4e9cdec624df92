/*
 * Groups dataset IDs into time series, each series holding the IDs of its frames in arrival order,
 * and tracks which series, frame and dataset are current. Datasets are registered through
 * addDataSet, which starts a new series at frame 0; the update methods then move the current
 * position by frame or by ID. Several lookups answer a bad index with -1, null or false instead of
 * throwing.
 */
import java.util.Enumeration;
import java.util.Vector;

public class TimeSeriesHandler
{
    /**
     * Outer index is the series number, inner index the frame; elements are Integer dataset IDs.
     */
    private Vector<Vector> seriesSet;
    protected int currentDataSetID;
    protected int currentSeries;
    protected int currentFrame;
    
    /**
     * The frame number only decides whether to start a new series; any other value appends to the
     * newest series, so frames must arrive in order 0, 1, 2 … and the first call must use 0.
     * Current ID and frame change only at frame 0, while the current series always becomes the
     * newest, whose number is returned.
     */
    public int addDataSet(int dataSetID, int frameNumber)
    {
        if(frameNumber == 0)
            seriesSet.add(new Vector());
        
        seriesSet.get(seriesSet.size()-1).addElement(dataSetID);
        
        if(frameNumber == 0)
        {
            currentDataSetID = dataSetID;
            currentFrame = frameNumber;
        }
        currentSeries = seriesSet.size()-1;
        return(currentSeries);
    }
    
    public int updateCurrentFrame(int frameNumber)
    {
        try
        {
            currentFrame = frameNumber;
            // currentFrame is already set when this lookup fails and -1 is returned.
            currentDataSetID = (Integer)(seriesSet.get(currentSeries).
                get(frameNumber));
            return(currentDataSetID);
        }
        catch(java.lang.ArrayIndexOutOfBoundsException e)
        {
            return(-1);
        }
        
    }
    
    public boolean updateCurrentDataSetID(int dataSetID)
    {
        Enumeration e = seriesSet.elements();
        int seriesIndex = 0;
        while(e.hasMoreElements())
        {
            Vector series = (Vector)(e.nextElement());
            Enumeration frameEnum = series.elements();
            int frameIndex = 0;
            while(frameEnum.hasMoreElements())
            {
                // The cast unboxes, so IDs are compared by value.
                if((Integer)(frameEnum.nextElement()) == dataSetID)
                {
                    currentDataSetID = dataSetID;
                    currentSeries = seriesIndex;
                    currentFrame = frameIndex;
                    return(true);
                }
                ++frameIndex;
            }
            ++seriesIndex;
        }
        return(false);
    }
    
    public int getCurrentSeriesSize()
    {
        try
        {
            return(seriesSet.get(currentSeries).size());
        }
        catch(java.lang.ArrayIndexOutOfBoundsException e)
        {
            return(-1);
        }
    }
    
    public Vector getCurrentSeries()
    {
        return(seriesSet.get(currentSeries));
    }

    public Vector getFramesFromSeriesID(int seriesNumber)
    {
        try
        {
            return(seriesSet.get(seriesNumber));
        }
        catch(java.lang.ArrayIndexOutOfBoundsException e)
        {
            return(null);
        }
    }
    
    public boolean RemoveDataSet(int seriesNumber, int dataSetID)
    {
        try
        {
            // Integer.valueOf makes this remove by value; an int argument would remove by
            // position.
            return(seriesSet.get(seriesNumber).remove(Integer.valueOf(dataSetID)));
        }
        catch(java.lang.ArrayIndexOutOfBoundsException e)
        {
            return(false);
        }
    }
    
    public boolean RemoveSeries(int seriesNumber)
    {
        try
        {
            // Later series move down one place, so stored series numbers, currentSeries included,
            // may then point at another series.
            seriesSet.removeElementAt(seriesNumber);
            return(true);
        }
        catch(java.lang.ArrayIndexOutOfBoundsException e)
        {
            return(false);
        }
    }
    
    public int getSeriesNumber(int id)
    {
        Enumeration e = seriesSet.elements();
        int seriesNum = 0;
        while(e.hasMoreElements())
        {
            Vector series = (Vector)(e.nextElement());
            Enumeration frameEnum = series.elements();
            while(frameEnum.hasMoreElements())
            {
                if((Integer)frameEnum.nextElement() == id)
                    return(seriesNum);
            }
            ++seriesNum;
        }
        return(-1);
    }
    
    public Vector getSeries(int id)
    {
        // The id must be in some series.
        int index = getSeriesNumber(id);
        return(seriesSet.get(index));
    }

    public TimeSeriesHandler()
    {
        seriesSet = new Vector<Vector>();
        // -1 in all three means nothing is selected yet.
        currentDataSetID = -1;
        currentSeries = -1;
        currentFrame = -1;
    }
}

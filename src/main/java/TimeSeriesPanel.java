/*
 * Swing panel that steps through the frames of the selected time series with a 1-based slider,
 * Play and Pause buttons and a timer. It records datasets in its own TimeSeriesHandler and stays
 * hidden unless the current series has more than one frame. The slider value minus one is the
 * frame index that updateCurrentDataSetID turns into a dataset ID; the timer only moves the
 * slider.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.Timer;

public class TimeSeriesPanel extends JPanel
{
    private DataPanel dataPanel;
    private TimeSeriesHandler timeSeriesHandler;
    
    protected IntSlider timeSlider;
    protected JButton playButton;
    protected JButton pauseButton;
    protected JCheckBox loopCheckBox;
    protected JCheckBox reverseCheckBox;
    
    private Timer timer;
    private int timeStep = 1000;    // playback delay in milliseconds
    
    public TimeSeriesPanel()
    {
        timeSeriesHandler = new TimeSeriesHandler();
        
        this.setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));
        
        timeSlider = new IntSlider(1, 150, 3, false);
        timeSlider.setBorder(BorderFactory.createTitledBorder(
            BorderFactory.createEtchedBorder(), "Frame Number"));
        timeSlider.getSlider().setSnapToTicks(false);
        this.add(timeSlider);
        
        playButton = new JButton("Play");
        playButton.addActionListener(new ActionListener() 
        {
            public void actionPerformed(ActionEvent e) 
            {
                timer.start();
            }

        });
        
        pauseButton = new JButton("Pause");
        pauseButton.addActionListener(new ActionListener() 
        {
            public void actionPerformed(ActionEvent e) 
            {
                timer.stop();
            }
        });
        
        loopCheckBox = new JCheckBox("Loop");
        loopCheckBox.setSelected(true);
        
        reverseCheckBox = new JCheckBox("Reverse");
        reverseCheckBox.setSelected(false);
        
        JPanel panel = new JPanel();
        panel.add(playButton);
        panel.add(pauseButton);
        panel.add(loopCheckBox);
        panel.add(reverseCheckBox);
        this.add(panel);
        
        this.setVisible(false);
        
        // Fires every timeStep milliseconds while running. With Loop checked playback never stops
        // and wraps at either end; otherwise it stops on reaching frame 1 when reversed, or the
        // last frame when not. For example, with 5 frames and both boxes clear, the tick that
        // finds the slider at 5 stops the timer instead of stepping.
        timer = new Timer(timeStep, new ActionListener()
        {
            public void actionPerformed (ActionEvent evt) 
            {
                if(loopCheckBox.isSelected())
                    nextTimeStep();
                else if(reverseCheckBox.isSelected())
                {
                    if(timeSlider.getValue() == 1)
                        timer.stop();
                    else
                        nextTimeStep();
                }
                else
                {
                    if(timeSlider.getValue() == timeSlider.getMaximum())
                        timer.stop();
                    else
                        nextTimeStep();
                }
            }
        });
    }
    
    public void setDataPanel(DataPanel dp)
    {
        dataPanel = dp;
    }
    
    /**
     * A frame n > 0 means the series now has n + 1 frames, so the slider is reset to 1..n+1 at its
     * first value; frame 0 starts a one-frame series and hides the panel.
     */
    public void addDataSet(int dataSetID, int frameNumber)
    {
        timeSeriesHandler.addDataSet(dataSetID, frameNumber);
        if(frameNumber > 0)
        {
            this.setVisible(true);
            setSlider(frameNumber+1, 0);
        }
        else
            this.setVisible(false);
    }
    
    public void setSelectedDataSet(int dataSetID)
    {
        // Re-selecting the current dataset keeps the slider where it is.
        if(timeSeriesHandler.currentDataSetID == dataSetID)
            return;
        
        timeSeriesHandler.updateCurrentDataSetID(dataSetID);
        int size = timeSeriesHandler.getCurrentSeriesSize();
        // If the ID is not found, the previously current series decides the size.
        if(size <= 1)
            this.setVisible(false);
        else
        {
            int frameNum = timeSeriesHandler.currentFrame;
            this.setVisible(true);
            setSlider(size, frameNum);
        }
    }
    
    /**
     * index is the 0-based frame and the slider shows it as index + 1; fewer than two frames leave
     * the slider untouched.
     */
    public void setSlider(int numFrames, int index)
    {
        if(numFrames < 2)
            return;
        
        JSlider slider = timeSlider.getSlider();
        timeSlider.setSliderRange(1, numFrames, index+1);
        slider.setEnabled(true);
    }
    
    public int updateCurrentDataSetID()
    {
        // Returns the dataset ID of the frame the slider shows, or -1 if that frame lies outside
        // the current series.
        int frameNumber = timeSlider.getValue()-1;
        return (timeSeriesHandler.updateCurrentFrame(frameNumber));
    }
    
    public TimeSeriesHandler getHandler()
    {
        return(timeSeriesHandler);
    }
    
    public JSlider getSlider()
    {
        return(timeSlider.getSlider());
    }
    
    public void nextTimeStep()
    {
        int next;
        int n  = timeSlider.getValue();
        if( reverseCheckBox.isSelected())
        {
            next = n - 1;
        }
        else
        {
            next = n + 1;
        }
        // Stepping past either end wraps: after the maximum comes 1, and before the minimum comes
        // the maximum.
        if (next > timeSlider.getMaximum())
        {
            timeSlider.setValue(1);
        }
        else if(next < timeSlider.getMinimum())
        {
            timeSlider.setValue(timeSlider.getMaximum());
        }
        else
        {
            timeSlider.setValue(next);
        }
    }
    
    public int getTimeStepIndex()
    {
        // timestep slider starts from 1, but it actually corresponds to
        // the first time step, i.e., zero
        return (timeSlider.getValue() - 1);
    }
}

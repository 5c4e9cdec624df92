package fm3d.util;

import java.awt.BorderLayout;

import javax.swing.JPanel;

import vtk.vtkNativeLibrary;
import vtk.vtkPanel;
import vtk.vtkRenderer;

/**
 * The 3D view: a JPanel holding a vtkPanel, whose renderer the graphics objects add their props
 * to and remove them from.
 */
public class VtkJPanel extends JPanel {
    static {
        // VTK's libraries need the JDK's libjawt.so; vtk.lib.dir names the folder of VTK's own.
        System.loadLibrary("jawt");
        vtkNativeLibrary.LoadAllNativeLibraries();
    }

    private vtkPanel vtkPanel = new vtkPanel();
    private boolean cameraSet = false;

    public VtkJPanel() {
        super(new BorderLayout());
        add(vtkPanel, BorderLayout.CENTER);
    }

    public vtkRenderer getRenderer() {
        return vtkPanel.GetRenderer();
    }

    /**
     * Draws the current scene while the panel is on screen, resetting the camera to the data the
     * first time something is visible.
     */
    public void updatePipeline() {
        if (!isShowing())
            return;
        vtkRenderer ren = getRenderer();
        if (!cameraSet && ren.VisibleActorCount() + ren.VisibleVolumeCount() > 0) {
            ren.ResetCamera();
            cameraSet = true;
        }
        vtkPanel.Render();
    }
}

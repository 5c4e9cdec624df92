import fm3d.util.VtkJPanel;

import vtk.vtkActor;
import vtk.vtkMarchingCubes;
import vtk.vtkPolyDataMapper;

/**
 * The isosurface of a dataset at its isovalue, in its colour.
 */
public class SurfaceGraphicsObject {
    public vtkActor actor = new vtkActor();

    private VtkJPanel panel;
    private DataController dc;
    private int id;
    private vtkMarchingCubes contour = new vtkMarchingCubes();
    private boolean immediateModeRendering;
    private int observer;

    public SurfaceGraphicsObject(VtkJPanel panel, DataController dc, int id) {
        this.panel = panel;
        this.dc = dc;
        this.id = id;
        contour.SetInputData(dc.getImageSource(id).getOutput());
        contour.ComputeNormalsOn();
        updateIsoValue();
        vtkPolyDataMapper mapper = new vtkPolyDataMapper();
        mapper.SetInputConnection(contour.GetOutputPort());
        mapper.ScalarVisibilityOff();
        actor.SetMapper(mapper);
        float[] comps = dc.getColorComponents(id);
        actor.GetProperty().SetColor(comps[0], comps[1], comps[2]);
        actor.GetProperty().SetOpacity(comps[3]);
        panel.getRenderer().AddActor(actor);
        // Each render picks up the isovalue the DataController holds now.
        observer = panel.getRenderer().AddObserver("StartEvent", this, "updateIsoValue");
    }

    public void updateIsoValue() {
        // An unchanged value leaves the filter unmodified, so nothing is recomputed.
        contour.SetValue(0, dc.getIsoValue(id));
    }

    /**
     * VTK 9 has no immediate mode, so the choice is only kept.
     */
    public void setImmediateModeRendering(boolean on) {
        immediateModeRendering = on;
    }

    public void remove() {
        panel.getRenderer().RemoveObserver(observer);
        panel.getRenderer().RemoveActor(actor);
    }
}

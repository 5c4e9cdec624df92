/*
 * Builds a VTK chain that cuts a marching-cubes isosurface from one dataset, samples a second
 * dataset's scalars at the surface points with a probe filter, and maps those samples to colour
 * through the lookup table the DataController supplies. The constructor wires contour, probe and
 * mapper once and adds the actor to the panel's renderer. setGeometryAndColor can later swap
 * either dataset on the same chain, and remove takes the actor out of the renderer again.
 */
import fm3d.util.VtkJPanel;

import vtk.vtkActor;
import vtk.vtkMarchingCubes;
import vtk.vtkPolyDataMapper;
import vtk.vtkProbeFilter;

/**
 * The isosurface of one dataset, coloured by the values of another at the surface through the
 * DataPanel's magic transfer function.
 */
public class ColorSurfaceGraphicsObject {
    public vtkActor actor = new vtkActor();

    private VtkJPanel panel;
    private DataController dc;
    private vtkMarchingCubes contour = new vtkMarchingCubes();
    private vtkProbeFilter probe = new vtkProbeFilter();
    private vtkPolyDataMapper mapper = new vtkPolyDataMapper();
    private boolean immediateModeRendering;

    public ColorSurfaceGraphicsObject(VtkJPanel panel, DataController dc, int surfaceId,
            int colorId) {
        this.panel = panel;
        this.dc = dc;
        contour.ComputeNormalsOn();
        // The probe's input is the surface itself, so each surface point receives the value of the
        // colour dataset at that point; the source dataset is set in setGeometryAndColor.
        probe.SetInputConnection(contour.GetOutputPort());
        mapper.SetInputConnection(probe.GetOutputPort());
        mapper.ScalarVisibilityOn();
        // Colours span the lookup table's own range rather than the probed data's scalar range.
        mapper.UseLookupTableScalarRangeOn();
        actor.SetMapper(mapper);
        setGeometryAndColor(surfaceId, colorId);
        panel.getRenderer().AddActor(actor);
    }

    public void setGeometryAndColor(int surfaceId, int colorId) {
        contour.SetInputData(dc.getImageSource(surfaceId).getOutput());
        // Only contour value index 0 is set, so one isosurface is produced.
        contour.SetValue(0, dc.getIsoValue(surfaceId));
        probe.SetSourceData(dc.getImageSource(colorId).getOutput());
        mapper.SetLookupTable(dc.getVtkColorTransferFunction());
    }

    /**
     * VTK 9 has no immediate mode, so the choice is only kept.
     */
    public void setImmediateModeRendering(boolean on) {
        immediateModeRendering = on;
    }

    public void remove() {
        panel.getRenderer().RemoveActor(actor);
    }
}

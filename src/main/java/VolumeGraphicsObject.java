/*
 * Builds a ray-cast volume of one component of a dataset: extracts that component, turns the
 * dataset's transfer-function nodes into a scalar opacity function, takes colour from the
 * controller's colour transfer function, and adds the volume to the renderer. SetUseMIP switches
 * the mapper between maximum-intensity and composite blending, and remove takes the volume out of
 * the renderer.
 */
import fm3d.util.VtkJPanel;

import java.util.Vector;

import vtk.vtkFixedPointVolumeRayCastMapper;
import vtk.vtkImageExtractComponents;
import vtk.vtkPiecewiseFunction;
import vtk.vtkVolume;
import vtk.vtkVolumeProperty;

/**
 * The ray-cast volume of one component of a dataset, coloured by its transfer function.
 */
public class VolumeGraphicsObject {
    public vtkImageExtractComponents component = new vtkImageExtractComponents();
    public vtkVolumeProperty property = new vtkVolumeProperty();
    public vtkVolume actor = new vtkVolume();

    private VtkJPanel panel;
    private vtkFixedPointVolumeRayCastMapper mapper = new vtkFixedPointVolumeRayCastMapper();

    public VolumeGraphicsObject(VtkJPanel panel, DataController dc, int id) {
        this.panel = panel;
        component.SetInputData(dc.getImageSource(id).getOutput());
        component.SetComponents(dc.getComponent(id));
        // Update runs the extraction at once, in the constructor.
        component.Update();

        vtkPiecewiseFunction opacity = new vtkPiecewiseFunction();
        Vector nodes = dc.getColorTransferFunction(id);
        // Each node adds its data value x with its y as opacity; node colours are not used here,
        // as colour comes from the controller's function.
        for (int i = 0; i < nodes.size(); i++) {
            Node node = (Node) nodes.get(i);
            opacity.AddPoint(node.x, node.y);
        }
        property.SetColor(dc.getVtkColorTransferFunction(id));
        property.SetScalarOpacity(opacity);
        // Linear interpolation blends neighbouring voxels instead of taking the nearest one.
        property.SetInterpolationTypeToLinear();

        mapper.SetInputConnection(component.GetOutputPort());
        actor.SetMapper(mapper);
        actor.SetProperty(property);
        panel.getRenderer().AddVolume(actor);
    }

    public void SetUseMIP(boolean useMIP) {
        if (useMIP)
            mapper.SetBlendModeToMaximumIntensity();
        else
            mapper.SetBlendModeToComposite();
    }

    public void remove() {
        panel.getRenderer().RemoveVolume(actor);
    }
}

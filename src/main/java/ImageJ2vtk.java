/*
 * Copies every slice of an ImagePlus stack into one flat Java array of the matching element type,
 * hands that array to a VTK scalar array and sets it as the point scalars of a vtkImageData sized
 * width x height x slices. All the work happens in the constructor; the getters only return the
 * ImagePlus, its title and the filled image data.
 */
import ij.ImagePlus;
import ij.ImageStack;

import vtk.vtkDataArray;
import vtk.vtkFloatArray;
import vtk.vtkImageData;
import vtk.vtkUnsignedCharArray;
import vtk.vtkUnsignedShortArray;

/**
 * Copies the stack of an ImagePlus into a vtkImageData with extent 0..w-1, 0..h-1, 0..slices-1.
 */
public class ImageJ2vtk {
    public static class ImageJException extends Exception {
        public ImageJException(String msg) {
            super(msg);
        }
    }

    private ImagePlus imagePlus;
    private vtkImageData output = new vtkImageData();

    public ImageJ2vtk(ImagePlus ip) throws ImageJException {
        imagePlus = ip;
        ImageStack stack = ip.getStack();
        int slice = ip.getWidth() * ip.getHeight();
        int n = stack.getSize();
        Object all;
        vtkDataArray scalars;
        // 8, 16 and 32-bit stacks become unsigned char, unsigned short and float arrays; any other
        // depth, such as ImageJ's 24-bit RGB, throws ImageJException and nothing is copied.
        switch (ip.getBitDepth()) {
            case 8:
                all = new byte[slice * n];
                scalars = new vtkUnsignedCharArray();
                break;
            case 16:
                all = new short[slice * n];
                scalars = new vtkUnsignedShortArray();
                break;
            case 32:
                all = new float[slice * n];
                scalars = new vtkFloatArray();
                break;
            default:
                throw new ImageJException("cannot copy a " + ip.getBitDepth() + "-bit image: "
                    + ip.getTitle());
        }
        // ImageJ numbers stack slices from 1, so slice z + 1 goes to offset z * width * height;
        // each slice occupies width * height consecutive elements with x varying fastest, the
        // point order VTK uses for these dimensions.
        for (int z = 0; z < n; z++)
            System.arraycopy(stack.getPixels(z + 1), 0, all, z * slice, slice);
        // SetJavaArray is declared on each concrete array class, so the branch follows the element
        // type chosen in the switch.
        if (all instanceof byte[])
            ((vtkUnsignedCharArray) scalars).SetJavaArray((byte[]) all);
        else if (all instanceof short[])
            ((vtkUnsignedShortArray) scalars).SetJavaArray((short[]) all);
        else
            ((vtkFloatArray) scalars).SetJavaArray((float[]) all);
        output.SetDimensions(ip.getWidth(), ip.getHeight(), n);
        output.GetPointData().SetScalars(scalars);
    }

    public ImagePlus getImagePlus() {
        return imagePlus;
    }

    public String getTitle() {
        return imagePlus.getTitle();
    }

    public vtkImageData getOutput() {
        return output;
    }
}

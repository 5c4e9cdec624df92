/*
 * Stand-in for the Zeiss LSM reader plug-in, which no package registry serves: it reads the
 * uncompressed full-size planes of an LSM file (a little-endian TIFF whose first directory holds
 * the CZ_LSMINFO tag 34412) into a hyperstack.
 */
import ij.ImagePlus;
import ij.ImageStack;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;

public class LSM_Reader {
    private ByteBuffer in;

    public ImagePlus open(String directory, String name, boolean arg1, boolean arg2) {
        try (FileChannel channel = FileChannel.open(new File(directory, name).toPath())) {
            in = channel.map(FileChannel.MapMode.READ_ONLY, 0, channel.size());
        } catch (IOException e) {
            return null;
        }
        in.order(ByteOrder.LITTLE_ENDIAN);
        int width = 0, height = 0, slices = 1, channels = 1, frames = 1;
        ImageStack stack = null;
        for (int ifd = in.getInt(4); ifd != 0; ifd = in.getInt(ifd + 2 + 12 * in.getShort(ifd))) {
            long[] info = tag(ifd, 34412);
            if (info != null) {
                int at = (int) info[0];
                width = in.getInt(at + 8);
                height = in.getInt(at + 12);
                slices = in.getInt(at + 16);
                channels = in.getInt(at + 20);
                frames = in.getInt(at + 24);
                stack = new ImageStack(width, height);
            }
            long[] subfile = tag(ifd, 254);
            if (subfile != null && subfile[0] == 1)
                continue;   // thumbnail
            boolean sixteen = tag(ifd, 258)[0] == 16;
            long[] offsets = tag(ifd, 273);
            long[] counts = tag(ifd, 279);
            // One plane: the strips of all channels in a row, channel by channel.
            ByteBuffer plane = ByteBuffer.allocate(channels * width * height * (sixteen ? 2 : 1));
            plane.order(ByteOrder.LITTLE_ENDIAN);
            // Strip bytes are copied exactly as stored, and the compression tag is never read, so
            // an LZW-compressed plane comes out as raw bytes in this stub, whereas the LSM reader
            // plug-in decompresses it.
            for (int s = 0; s < offsets.length; s++)
                plane.put(in.slice((int) offsets[s], (int) counts[s]));
            plane.flip();
            for (int c = 0; c < channels; c++) {
                if (sixteen) {
                    short[] pixels = new short[width * height];
                    plane.asShortBuffer().position(c * pixels.length).get(pixels);
                    stack.addSlice(null, pixels);
                } else {
                    byte[] pixels = new byte[width * height];
                    plane.position(c * pixels.length).get(pixels);
                    stack.addSlice(null, pixels);
                }
            }
        }
        ImagePlus imp = new ImagePlus(name, stack);
        imp.setDimensions(channels, slices, frames);
        return imp;
    }

    /** The values of a tag in the directory at ifd, or null where it is absent. */
    private long[] tag(int ifd, int tag) {
        for (int i = 0; i < in.getShort(ifd); i++) {
            int entry = ifd + 2 + 12 * i;
            if ((in.getShort(entry) & 0xffff) != tag)
                continue;
            int type = in.getShort(entry + 2);
            int count = in.getInt(entry + 4);
            int size = type == 3 ? 2 : type == 1 || type == 2 || type == 7 ? 1 : 4;
            int at = count * size <= 4 ? entry + 8 : in.getInt(entry + 8);
            if (tag == 34412)
                return new long[] {at};
            long[] values = new long[count];
            for (int k = 0; k < count; k++)
                values[k] = size == 2 ? in.getShort(at + 2 * k) & 0xffff
                    : size == 1 ? in.get(at + k) & 0xff : in.getInt(at + 4 * k) & 0xffffffffL;
            return values;
        }
        return null;
    }
}

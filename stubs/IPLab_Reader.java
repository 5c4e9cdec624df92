/*
 * Stand-in for the IPLab reader plug-in, which no package registry serves: it reads an IPLab
 * file (header "iiii" or "mmmm", "data" at byte 12, seven uint32 fields, pixels from byte 44
 * blocked t, z, c, y, x) into itself.
 */
import ij.ImagePlus;
import ij.ImageStack;
import ij.process.ByteProcessor;
import ij.process.FloatProcessor;
import ij.process.ImageProcessor;
import ij.process.ShortProcessor;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

public class IPLab_Reader extends ImagePlus {
    public void open(String directory, String name, String arg) {
        ByteBuffer in;
        try {
            in = ByteBuffer.wrap(Files.readAllBytes(new File(directory, name).toPath()));
        } catch (IOException e) {
            return;
        }
        in.order(in.get(0) == 'm' ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);
        int width = in.getInt(20), height = in.getInt(24);
        int colors = in.getInt(28), depth = in.getInt(32), time = in.getInt(36);
        int type = in.getInt(40);
        in.position(44);
        ImageStack stack = new ImageStack(width, height);
        for (int i = 0; i < colors * depth * time; i++) {
            ImageProcessor ip;
            if (type == 0)
                ip = new ByteProcessor(width, height);
            else if (type <= 2)
                ip = new ShortProcessor(width, height);
            else
                ip = new FloatProcessor(width, height);
            for (int p = 0; p < width * height; p++) {
                if (type == 0)
                    ip.set(p, in.get() & 0xff);
                else if (type <= 2)
                    ip.set(p, in.getShort() & 0xffff);
                else if (type == 3)
                    ip.setf(p, in.getInt());
                else
                    ip.setf(p, in.getFloat());
            }
            // The file runs channels inside z, as an ImageJ hyperstack does.
            stack.addSlice(null, ip);
        }
        setStack(name, stack);
        setDimensions(colors, depth, time);
    }
}

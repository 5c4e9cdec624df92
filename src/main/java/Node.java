import java.awt.Color;

/**
 * A point of a transfer function: x is a data value and y an opacity from 0 to 1. A null color
 * adds no colour point.
 */
public class Node {
    public double x;
    public double y;
    public Color color;
    public boolean interpolated;
    public int shape;
    public int size;

    public Node() {
    }

    public Node(Node n) {
        x = n.x;
        y = n.y;
        color = n.color;
        interpolated = n.interpolated;
        shape = n.shape;
        size = n.size;
    }
}

/*
 * Holds the current transfer function, a fixed three-node magic function and a histogram with its
 * value range, and paints the current function over the histogram in the top view. Below that view
 * sit a box of per-dataset panels, keyed by dataset id, and the time-series panel.
 * setColorTransferFunction replaces the shown function and histogram together and repaints. The
 * getters return the live vectors held in the fields rather than copies.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JPanel;

/**
 * The side panel: the current transfer function painted over its histogram, one DatasetPanel
 * per loaded dataset, and the TimeSeriesPanel.
 */
public class DataPanel extends JPanel {
    /**
     * Starts as a ramp from black at 0 to white at 255, with opacity rising from 0 to 1;
     * setColorTransferFunction replaces the whole vector.
     */
    private Vector<Node> transferFunction = new Vector<Node>();
    /**
     * Blue at 0, green at 127 and red at 255, all fully opaque; nothing in this class changes it
     * after construction.
     */
    private Vector<Node> magicTransferFunction = new Vector<Node>();
    private int[] histogram = new int[0];
    private int histMin = 0;
    private int histMax = 255;
    private Hashtable<Integer, DatasetPanel> datasetPanels = new Hashtable<Integer, DatasetPanel>();
    private JPanel datasetsBox = new JPanel();
    private TimeSeriesPanel timeSeriesPanel = new TimeSeriesPanel();

    public DataPanel() {
        transferFunction.add(node(0, 0.0, Color.black));
        transferFunction.add(node(255, 1.0, Color.white));
        magicTransferFunction.add(node(0, 1.0, Color.blue));
        magicTransferFunction.add(node(127, 1.0, Color.green));
        magicTransferFunction.add(node(255, 1.0, Color.red));

        setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));
        // Each time Swing paints this view, the histogram and the current transfer function are
        // drawn again at its current size.
        JPanel view = new JPanel() {
            protected void paintComponent(Graphics g) {
                super.paintComponent(g);
                paintTransferFunction(g, getWidth(), getHeight());
            }
        };
        view.setPreferredSize(new Dimension(260, 120));
        add(view);
        datasetsBox.setLayout(new BoxLayout(datasetsBox, BoxLayout.PAGE_AXIS));
        add(datasetsBox);
        timeSeriesPanel.setDataPanel(this);
        add(timeSeriesPanel);
    }

    private static Node node(double x, double y, Color color) {
        Node n = new Node();
        n.x = x;
        n.y = y;
        n.color = color;
        return n;
    }

    private void paintTransferFunction(Graphics g, int w, int h) {
        // At least 1, so a histogram whose minimum equals its maximum does not divide by zero in
        // the x mapping below.
        double range = Math.max(histMax - histMin, 1);
        int top = 1;
        // top starts at 1, so an empty or all-zero histogram still gives a non-zero log1p(top) to
        // divide by.
        for (int count : histogram)
            top = Math.max(top, count);
        g.setColor(Color.gray);
        for (int i = 0; i < histogram.length; i++) {
            // Bars use a log scale: h * ln(1 + count) / ln(1 + top); with h 120 and top 99, a
            // count of 9 gives 120 * ln 10 / ln 100 = 60 pixels.
            int bar = (int) (h * Math.log1p(histogram[i]) / Math.log1p(top));
            // Bar i starts at i * w / length and is at least 1 pixel wide, so histograms with more
            // bins than pixels still show every bar.
            g.fillRect(i * w / histogram.length, h - bar, Math.max(w / histogram.length, 1), bar);
        }
        int lastX = -1, lastY = -1;
        for (Node n : transferFunction) {
            // Maps a node's data value from histMin..histMax onto 0..w-1; with histMin 10, histMax
            // 160 and w 261, x 85 lands at 0.5 * 260 = 130. Opacity 1 lands on the top row.
            int x = (int) ((n.x - histMin) / range * (w - 1));
            int y = (int) ((1.0 - n.y) * (h - 1));
            g.setColor(Color.black);
            // lastX -1 marks the first node, which has no segment leading to it.
            if (lastX >= 0)
                g.drawLine(lastX, lastY, x, y);
            g.setColor(n.color != null ? n.color : Color.black);
            g.fillOval(x - 3, y - 3, 7, 7);
            lastX = x;
            lastY = y;
        }
    }

    public Vector getColorTransferFunction() {
        return transferFunction;
    }

    /**
     * The given vector is stored as is, so later changes made to it through the caller's reference
     * appear on the next paint.
     */
    public void setColorTransferFunction(Vector nodes, int[] histogram, int min, int max) {
        transferFunction = nodes;
        this.histogram = histogram;
        histMin = min;
        histMax = max;
        repaint();
    }

    public Vector getMagicColorTransferFunction() {
        return magicTransferFunction;
    }

    public DatasetPanel getPanel(int id) {
        return datasetPanels.get(id);
    }

    public void addDatasetPanel(int id, DatasetPanel panel) {
        datasetPanels.put(id, panel);
        datasetsBox.add(panel);
        // Revalidation lets the layout make room for the newly added panel.
        revalidate();
    }

    public TimeSeriesPanel getTimeSeriesPanel() {
        return timeSeriesPanel;
    }
}

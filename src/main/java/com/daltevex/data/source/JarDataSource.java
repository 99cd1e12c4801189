/*
 * Analyses the compiled classes in a jar file with Classycle and returns a table with one row per
 * class. load runs the analyser, keeps only the strongly connected components of more than one
 * class as cycles, and hands the class graph, layer map and cycles to CodeAnalysisTableModel. That
 * model builds every row in its constructor, counting incoming dependencies and splitting outgoing
 * ones into classes inside and outside the analysed set.
 */
package com.daltevex.data.source;

import classycle.Analyser;
import classycle.ClassAttributes;
import classycle.NameAndSourceAttributes;
import classycle.graph.AtomicVertex;
import classycle.graph.StrongComponent;
import classycle.renderer.AbstractStrongComponentRenderer;
import classycle.util.TrueStringPattern;

import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

/**
 * Code analysis of a jar file based on the Classycle library.
 */
public class JarDataSource extends FileURLDataSource {
    public JarDataSource(final File file) {
        super(file);
    }

    public JarDataSource(final URL url) {
        super(url);
    }

    @Override
    public String getType() {
        return "Jar";
    }

    public TableModel load(final Component parent) throws IOException, SQLException {
        // The analyser reads from the file's absolute path, so this method needs the file field to
        // be set.
        String[] rootPathNames = {file.getAbsolutePath()};
        TrueStringPattern stringPattern = new TrueStringPattern();
        TrueStringPattern reflectionPattern = new TrueStringPattern();
        // Inner classes are merged into their outer class, and the analysis works on classes
        // rather than on packages only.
        boolean mergeInnerClasses = true;
        boolean packagesOnly = false;
        Analyser analyser = new Analyser(rootPathNames, stringPattern, reflectionPattern, mergeInnerClasses);
        try {
            analyser.readAndAnalyse(packagesOnly); // this reads the jar and does the code analysis
        } catch (IOException e) {
            throw e;
        }
        // The condensed graph groups classes into strongly connected components, one per set of
        // classes that can all reach each other.
        final StrongComponent[] components = analyser.getCondensedClassGraph();
        final AtomicVertex[] classVertexes = analyser.getClassGraph();

        // Maps each class vertex to its layer index; looked up once per row in
        // CodeAnalysisTableModel.
        Map classLayerMap = analyser.getClassLayerMap();
        final List cycles = filterCycles(components);
        return new CodeAnalysisTableModel(classVertexes, classLayerMap, cycles);
    }

    private List filterCycles(final StrongComponent[] components) {
        List cycles = new ArrayList(); // cycle contains a bunch of vertices

        if (components != null) {
            for (int i = 0; i < components.length; i++) {
                // A single-vertex component is a class in no cycle, so only components of two or
                // more classes are kept; null input gives an empty list.
                if (components[i].getNumberOfVertices() > 1) {
                    cycles.add(components[i]);
                }
            }
        }
        return cycles;
    }

    /**
     * Finds the cycle that a vertex resides in, or null if it is in none.
     */
    private static StrongComponent findComponent(final AtomicVertex vertex, final List cycles) {
        // Linear scan by vertex identity, costing the total number of vertices in all cycles per
        // lookup; a class lies in only one strong component, so the first hit is the only one.
        final int size = cycles.size();
        for (int i = 0; i < size; i++) {
            final StrongComponent cycle = (StrongComponent) cycles.get(i);
            final int vertexesInCycle = cycle.getNumberOfVertices();
            for (int j = 0; j < vertexesInCycle; j++) {
                if (cycle.getVertex(j) == vertex) {
                    return cycle;
                }
            }
        }
        return null;
    }

    /**
     * Order and length must match the row indices set in CodeAnalysisTableModel and the entries of
     * columnClasses; all three use 11 columns.
     */
    static String[] columnNames = new String[]{"class name", "type", "inner class", "size", "used by", "uses internal classes", "uses external classes", "layer index", "cycle", "source", "package"};
    static Class[] columnClasses = new Class[]{String.class, String.class, Boolean.class, Integer.class, Integer.class, Integer.class, Integer.class, Integer.class, String.class, String.class, String[].class
    };

    static class CodeAnalysisTableModel extends DefaultTableModel {

        public CodeAnalysisTableModel(AtomicVertex[] classVertexes, Map classLayerMap, List cycles) {
            for (int i = 0; i < classVertexes.length; i++) {
                AtomicVertex classVertex = classVertexes[i];
                // Null when the analyser gave this class no layer; the layer column then shows
                // null.
                Integer layerIndex = (Integer) classLayerMap.get(classVertex);
                final Object[] row = new Object[11];
                NameAndSourceAttributes classAttrs = (NameAndSourceAttributes) classVertex.getAttributes();
                // For org.example.util.Parser the class name column gets Parser and the package
                // column gets {org, example, util}; a class in the default package gets an empty
                // array.
                String[] packagePathElements = classAttrs.getName().split("\\.");
                row[0] = packagePathElements[packagePathElements.length - 1];
                row[10] = Arrays.copyOf(packagePathElements, packagePathElements.length - 1); // this is package part of name
                row[3] = classAttrs.getSize();
                row[9] = classAttrs.getSources();
                if (classAttrs instanceof ClassAttributes) {
                    ClassAttributes classAttributes = (ClassAttributes) classAttrs;
                    row[1] = classAttributes.getType();
                    row[2] = classAttributes.isInnerClass();
                } else { // default vertex values
                    row[1] = null;
                    row[2] = null;
                }
                row[4] = classVertex.getNumberOfIncomingArcs();

                int internalArcCount = 0;
                int externalArcCount = 0;
                int outArcCount = classVertex.getNumberOfOutgoingArcs();
                for (int k = 0; k < outArcCount; k++) {
                    AtomicVertex internalVertex = (AtomicVertex) classVertex.getHeadVertex(k);
                    // A head vertex outside the analysed graph is a referenced class not in the
                    // jar, so it counts as external.
                    if (internalVertex.isGraphVertex()) { // part of the analysed classes
                        internalArcCount++;
                    } else {
                        externalArcCount++;
                    }
                }
                row[5] = internalArcCount;
                row[6] = externalArcCount;
                row[7] = layerIndex;

                StrongComponent cycle = findComponent(classVertex, cycles);
                // Classes in the same cycle share the name the renderer builds for that component.
                row[8] = cycle == null ? null : AbstractStrongComponentRenderer.createName(cycle);

                addRow(row);
            }
        }

        @Override
        public String getColumnName(final int column) {
            return columnNames[column];
        }

        /**
         * DefaultTableModel sizes each row added in the constructor to this count; with no column
         * identifiers set and no override, every row would be cut to zero cells.
         */
        @Override
        public int getColumnCount() {
            return columnNames.length;
        }

        @Override
        public Class<?> getColumnClass(final int columnIndex) {
            return columnClasses[columnIndex];
        }
    }
}

/*
 * Parses a polyline entity from a token stream in read, which first stores header groups in flags,
 * counts and widths, then reads vertex entities unless group 66 held a value other than 1. It then
 * copies the vertex coordinates into float arrays and tracks the bounding box. The getters for
 * bounds, arrays and vertex count report what the last read left, so before a read, or after one
 * with no vertices, the bounds are 0 and the arrays null.
 */
package com.xj.anylogic.engine.internal.presentation.dxf;

import java.util.Enumeration;
import java.util.Vector;

final class DxfPolyline extends DxfEntity
{

  /**
   * Raw bit-coded value of group 70, which the is... methods test one bit at a time, so a value of
   * 3 makes both isClosed and isCurveFitted true.
   */
  int flags = 0;

  @SuppressWarnings("unused")
  private double startWidth = 0.0, endWidth = 0.0;
  @SuppressWarnings("unused")
  private int mVertexCount = 0, nVertexCount = 0, smoothMCount = 0,
        smoothNCount = 0;

  /**
   * Bounding box of the vertex points, kept in double precision although the coordinate arrays are
   * float, and set only by read or computeBounds.
   */
  private double minX = 0.0, minY = 0.0, maxX = 0.0, maxY = 0.0;
  @SuppressWarnings("unused")
  private int	 smoothType = 0;

  private static final int VERTICES_FOLLOW_CODE = 66;
  private static final int FLAGS_CODE = 70;
  private static final int START_WIDTH_CODE = 40;
  private static final int END_WIDTH_CODE = 41;
  private static final int M_COUNT_CODE = 71;
  private static final int N_COUNT_CODE = 72;
  private static final int SMOOTH_M_CODE = 73;
  private static final int SMOOTH_N_CODE = 74;
  private static final int SMOOTH_TYPE_CODE = 75;
  private static int       ZERO_CODE = 0;
  private static int       HANDLE_CODE = 5;
  private static int       OWNER_CODE = 6;
  private static int       LAYER_CODE = 8;

  /**
   * Vertices in stream order, which the array-filling loops index only up to vertexCount.
   */
  private Vector<DxfVertex> vertices = new Vector<DxfVertex>();

  /**
   * Counts vertices added by the latest vertex loop, and xValues and yValues then hold their x and
   * y coordinates narrowed to float, with index i matching vertex i.
   */
  int vertexCount = 0;
  float[] xValues, yValues;

  DxfPolyline()
  {}

  DxfPolyline(DxfContext c)
  {
    super(c);
  }

  @SuppressWarnings("unused")
  private double getEndWidth()
  {
    return endWidth;
  }

  @SuppressWarnings("unused")
  private double getStartWidth()
  {
    return startWidth;
  }

  @Override
  final String getName()
  { return "Polyline"; }

  @SuppressWarnings("unused")
  private int getMVertexCount()
  {
    return mVertexCount;
  }

  @SuppressWarnings("unused")
  private int getNVertexCount()
  {
    return nVertexCount;
  }

  @SuppressWarnings("unused")
  private int getSmoothMCount()
  {
    return smoothMCount;
  }

  @SuppressWarnings("unused")
  private int getDefaultCount()
  {
    return 0;
  }

  @SuppressWarnings("unused")
  private int getSmoothType()
  {
    return smoothType;
  }

  @SuppressWarnings("unused")
  private Enumeration<DxfVertex> getVertexEnumeration()
  {
    return vertices.elements();
  }

  final float[] getXValues()
  {
    return xValues;
  }

  final float[] getYValues()
  {
    return yValues;
  }

  @Override
  final double getMinX()
  {
    return minX;
  }

  @Override
  final double getMinY()
  {
    return minY;
  }

  @Override
  final double getMaxX()
  {
    return maxX;
  }

  @Override
  final double getMaxY()
  {
    return maxY;
  }

  final int getVertexCount()
  {
    return vertexCount;
  }

  @SuppressWarnings("unused")
  private boolean isLinetypeGenerated()
  {
    if ((flags & 32) == 32)
    {
      return true;
    }
    return false;
  }

  /**
   * Tests bit value 1 of flags, so a flags value of 5 gives true and 4 gives false.
   */
  final boolean isClosed()
  {
    if ((flags & 1) == 1)
    {
      return true;
    }
    return false;
  }

  @SuppressWarnings("unused")
  private boolean isCurveFitted()
  {
    if ((flags & 2) == 2)
    {
      return true;
    }
    return false;
  }

  @SuppressWarnings("unused")
  private boolean isMeshClosedN()
  {
    if ((flags & 16) == 16)
    {
      return true;
    }
    return false;
  }

  @SuppressWarnings("unused")
  private boolean is3DMesh()
  {
    if ((flags & 8) == 8)
    {
      return true;
    }
    return false;
  }

  @SuppressWarnings("unused")
  private boolean isSplineFitted()
  {
    if ((flags & 4) == 4)
    {
      return true;
    }
    return false;
  }

  /**
   * Reads in two phases on one reader: a header loop that ends on the first group with code 0 or
   * 9, then an optional vertex loop that ends on keyword 27.
   */
  @Override
  final void read(DxfTokenReader r)
  {

    boolean done = false;
    // A missing group 66 leaves this true, so vertices are read by default.
    boolean verticesFollow = true;
    while (done == false)
    {
      r.readGroup();
      /*
       * Polyline parameter codes read here:
       * 66: Vertices follow flag
       * 70: Flags (bit-coded values)
       * 40: Start width (default 0)
       * 41: End width (default 0)
       * 71: Polygon mesh M vertex count (default 0)
       * 72: Polygon mesh N vertex count (default 0)
       * 73: Smooth surface M density (default 0)
       * 74: Smooth surface N density (default 0)
       * 75: Smooth type (default 0)
       */
      if (readCommonGroup(r) == false)
      {
        // Only groups that readCommonGroup did not consume reach this switch, and any code not
        // listed is skipped so the loop can move on.
        switch (r.getCode())
        {
        // Code 0 or code 9 ends the header, and that group is pushed back below rather than
        // consumed.
        case 0:

          done = true;

          break;
        
        case 9:

          done = true;

          break;
        case FLAGS_CODE:

          flags = r.getInt();
          break;
        case M_COUNT_CODE:
          mVertexCount = r.getInt();
          break;
        case N_COUNT_CODE:
          nVertexCount = r.getInt();
          break;
        case SMOOTH_M_CODE:
          smoothMCount = r.getInt();
          break;
        case SMOOTH_N_CODE:
          smoothNCount = r.getInt();
          break;
        case VERTICES_FOLLOW_CODE:
          // Only the exact value 1 keeps the vertex loop on, and 0, 2 or any other value turns it
          // off.
          verticesFollow = (r.getInt() == 1) ? true : false;
          break;
        case START_WIDTH_CODE:
          startWidth = r.getDouble();

          break;
        case END_WIDTH_CODE:
          endWidth = r.getDouble();
          break;
        case SMOOTH_TYPE_CODE:
          smoothType = r.getInt();
          break;
        default:
          r.skipGroup();
          break;
        }
      }

    }

    // Pushes back the group that ended the header, so the next readGroup call reads it again and
    // the vertex loop examines its keyword first.
    r.unread();
    if (verticesFollow == true)
    {
      // Counting restarts at zero, and the loop below matches on each group's keyword, not its
      // code.
      vertexCount = 0;
LOOP:
      while (true)
      {
        r.readGroup();
        
        // Keyword 36 hands the reader to a new vertex, which reads its own groups, and keyword 27
        // ends the list.
        switch (r.getKeyword())
        {
        case 36:
          DxfVertex v = new DxfVertex(context);
          v.read(r);
          vertices.addElement(v);
          vertexCount++;
          break;
        case 27:
          break LOOP;
        default:
          r.skipGroup();
          break;
        }
        
      }
      // Bounds start from the first vertex; with none, the arrays stay null and the bounds 0.
      // Example: the vertices (2,5), (-1,3) and (4,0) give minX -1, maxX 4, minY 0 and maxY 5.
      if (vertexCount == 0)
        return;
      // Arrays are sized from vertexCount, so each holds exactly the vertices counted in the loop
      // above.
      xValues = new float[vertexCount];
      yValues = new float[vertexCount];
      minX = vertices.elementAt(0).point.x;
      minY = vertices.elementAt(0).point.y;
      maxX = vertices.elementAt(0).point.x;
      maxY = vertices.elementAt(0).point.y;
      for (int i = 0; i < vertexCount; i++)
      {
        // The arrays get float casts while the comparisons use the double values, so for large or
        // fine coordinates a bound can differ slightly from the stored float.
        xValues[i] = (float) vertices.elementAt(i).point.x;

        if (vertices.elementAt(i).point.x < minX)
        {
          minX = vertices.elementAt(i).point.x;
        }
        if (vertices.elementAt(i).point.x > maxX)
        {
          maxX = vertices.elementAt(i).point.x;
        }
        yValues[i] = (float) vertices.elementAt(i).point.y;
        if (vertices.elementAt(i).point.y < minY)
        {
          minY = vertices.elementAt(i).point.y;
        }
        if (vertices.elementAt(i).point.y > maxY)
        {
          maxY = vertices.elementAt(i).point.y;
        }
      }

    }
  }


  /**
   * Runs the same vertex loop as read and resets the count but not the vertex list.
   */
  @SuppressWarnings("unused")
  private void readVertices(DxfTokenReader r)
  {

    vertexCount = 0;

  LOOP:
    while (true)
    {
      // Like the loop in read, this expects the reader to be at the first vertex group, and it
      // appends to whatever vertices already holds.
      r.readGroup();
      switch (r.getKeyword())
      {

      case 36:
        DxfVertex v = new DxfVertex(context);
        v.read(r);
        vertices.addElement(v);
        vertexCount++;
        break;
      case 27:
        break LOOP;
      default:
        r.skipGroup();
        break;
      }
    }
  }

  /**
   * Runs the same steps as the end of read and needs at least one vertex.
   */
  @SuppressWarnings("unused")
  private void computeBounds()
  {
    // If vertices is empty, elementAt(0) throws ArrayIndexOutOfBoundsException after both arrays
    // have already been replaced.
    xValues = new float[vertexCount];
    yValues = new float[vertexCount];
    minX = vertices.elementAt(0).point.x;
    minY = vertices.elementAt(0).point.y;
    maxX = vertices.elementAt(0).point.x;
    maxY = vertices.elementAt(0).point.y;
    for (int i = 0; i < vertexCount; i++)
    {
      xValues[i] = (float) vertices.elementAt(i).point.x;

      if (vertices.elementAt(i).point.x < minX)
      {
        minX = vertices.elementAt(i).point.x;
      }
      if (vertices.elementAt(i).point.x > maxX)
      {
        maxX = vertices.elementAt(i).point.x;
      }
      yValues[i] = (float) vertices.elementAt(i).point.y;
      if (vertices.elementAt(i).point.y < minY)
      {
        minY = vertices.elementAt(i).point.y;
      }
      if (vertices.elementAt(i).point.y > maxY)
      {
        maxY = vertices.elementAt(i).point.y;
      }
    }
  }
}

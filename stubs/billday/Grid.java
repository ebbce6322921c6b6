/*
 * Stand-in for the outside billday shapes library, which no registry serves.
 * Only the members that this project calls are here.
 */
package billday;

import javax.media.j3d.Appearance;
import javax.media.j3d.GeometryArray;
import javax.media.j3d.Node;
import javax.media.j3d.Shape3D;
import javax.media.j3d.TriangleArray;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

/**
 * The grid builder that every shape shares. A shape gives its surface as a
 * point for each (u, v) in [0,1] x [0,1], oriented so that the u direction
 * crossed with the v direction points outward. The grid cuts the square into
 * nu x nv cells of two triangles each, with normals from the surface and
 * texture coordinates (u, v). A triangle that a pole or tip squeezes to a line
 * is left out. Each vertex takes its normal from just inside its own cell, so
 * smooth surfaces shade smoothly and edges (a cone's rim) stay sharp.
 */
public abstract class Grid {
  private static final int[][] CORNERS = {{0, 0}, {1, 0}, {1, 1}, {0, 0}, {1, 1}, {0, 1}};
  private static final double H = 1e-5;
  private Shape3D shape;

  protected abstract Point3d at(double u, double v);

  public Node getChild() {
    return shape;
  }

  protected void build(int nu, int nv, Appearance app) {
    float[] coords = new float[18 * nu * nv], normals = new float[18 * nu * nv];
    float[] tex = new float[12 * nu * nv];
    Point3d[] p = new Point3d[3];
    int n = 0;
    for (int i = 0; i < nu; i++)
      for (int j = 0; j < nv; j++)
        for (int t = 0; t < 6; t += 3) {
          for (int k = 0; k < 3; k++)
            p[k] = at((double) (i + CORNERS[t + k][0]) / nu, (double) (j + CORNERS[t + k][1]) / nv);
          if (p[0].distance(p[1]) < 1e-9 || p[1].distance(p[2]) < 1e-9 || p[2].distance(p[0]) < 1e-9)
            continue;
          for (int k = 0; k < 3; k++, n++) {
            int[] c = CORNERS[t + k];
            double u = (double) (i + c[0]) / nu, v = (double) (j + c[1]) / nv;
            Vector3d m = normal(u, v, 1 - 2 * c[0], 1 - 2 * c[1]);
            coords[3 * n] = (float) p[k].x; coords[3 * n + 1] = (float) p[k].y; coords[3 * n + 2] = (float) p[k].z;
            normals[3 * n] = (float) m.x; normals[3 * n + 1] = (float) m.y; normals[3 * n + 2] = (float) m.z;
            tex[2 * n] = (float) u; tex[2 * n + 1] = (float) v;
          }
        }
    TriangleArray geometry = new TriangleArray(n, GeometryArray.COORDINATES | GeometryArray.NORMALS
        | GeometryArray.TEXTURE_COORDINATE_2);
    geometry.setCoordinates(0, coords, 0, n);
    geometry.setNormals(0, normals, 0, n);
    geometry.setTextureCoordinates(0, 0, tex, 0, n);
    shape = new Shape3D(geometry, app);
  }

  // su and sv (+1 or -1) point from the vertex into its cell.
  private Vector3d normal(double u, double v, int su, int sv) {
    u += su * H;
    v += sv * H;
    Point3d p = at(u, v);
    Vector3d a = new Vector3d(at(u + su * H, v)), b = new Vector3d(at(u, v + sv * H)), m = new Vector3d();
    a.sub(p);
    a.scale(su);
    b.sub(p);
    b.scale(sv);
    m.cross(a, b);
    m.normalize();
    return m;
  }
}

package com.xj.anylogic.engine.internal.rendering;

/**
 * Affine 3D transform as a 3x4 matrix, rows (a b c d), (e f g h), (i j k l); the last column is the
 * translation. Every operation is applied after the transform already held (it multiplies from the
 * left), so a point is first taken through the earlier operations.
 */
public class Matrix {
	public double a, b, c, d;
	public double e, f, g, h;
	public double i, j, k, l;

	/**
	 * @param identity true for the identity transform, false for all zeros
	 */
	public Matrix(boolean identity) {
		reset(identity);
	}

	public void reset(boolean identity) {
		double one = identity ? 1 : 0;
		a = f = k = one;
		b = c = d = e = g = h = i = j = l = 0;
	}

	/** Rotates by the angle (radians) around the X axis, counter-clockwise seen from +X. */
	public void rotateX(double angle) {
		if (angle == 0) {
			return;
		}
		double sin = Math.sin(angle), cos = Math.cos(angle);
		double te = e, tf = f, tg = g, th = h;
		e = cos * te - sin * i;
		f = cos * tf - sin * j;
		g = cos * tg - sin * k;
		h = cos * th - sin * l;
		i = sin * te + cos * i;
		j = sin * tf + cos * j;
		k = sin * tg + cos * k;
		l = sin * th + cos * l;
	}

	/** Rotates by the angle (radians) around the Z axis, counter-clockwise seen from +Z. */
	public void rotateZ(double angle) {
		if (angle == 0) {
			return;
		}
		double sin = Math.sin(angle), cos = Math.cos(angle);
		double ta = a, tb = b, tc = c, td = d;
		a = cos * ta - sin * e;
		b = cos * tb - sin * f;
		c = cos * tc - sin * g;
		d = cos * td - sin * h;
		e = sin * ta + cos * e;
		f = sin * tb + cos * f;
		g = sin * tc + cos * g;
		h = sin * td + cos * h;
	}

	public void translate(double x, double y, double z) {
		d += x;
		h += y;
		l += z;
	}
}

package com.eldenia.map.opengl;

/**
 * A point of the OpenGL map: screen or normalized x, y and a height z.
 */
public class Point3f {
	public float x;
	public float y;
	public float z;

	public Point3f() {
	}

	public Point3f(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}
}

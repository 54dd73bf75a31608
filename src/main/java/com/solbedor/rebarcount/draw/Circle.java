package com.solbedor.rebarcount.draw;

/**
 * A found or added bar end: center x, y and radius, in the coordinates of whoever holds it.
 */
public class Circle {
    public float x;
    public float y;
    public float radius;

    public Circle(float x, float y, float radius) {
        this.x = x;
        this.y = y;
        this.radius = radius;
    }
}

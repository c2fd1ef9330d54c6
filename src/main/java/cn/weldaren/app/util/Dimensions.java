/*
 * Width and height pair, set once in the constructor and exposed through getters only.
 */
package cn.weldaren.app.util;

import java.io.Serializable;

/**
 * A width and height in pixels. Serializable because it travels inside a cart item's product.
 */
public class Dimensions implements Serializable {

    private int width;
    private int height;

    public Dimensions(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}

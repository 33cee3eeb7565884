/*
 * Ends a chain with a plain copy pass; prepare fixes its size and vertical flip before the frame
 * arrives.
 */
package com.tormeria.beautylibrary.render.core.io;

import com.tormeria.beautylibrary.render.core.GLCore;
import com.tormeria.beautylibrary.render.core.GLFilter;

public class TextureOutput extends GLFilter {

    public TextureOutput(GLCore glCore) {
        super(glCore);
    }

    protected TextureOutput(GLCore glCore, String fragmentShader) {
        super(glCore, fragmentShader);
    }

    /**
     * Same as the four-argument prepare with isCamera false, so no flip.
     */
    public void prepare(int texture, int width, int height) {
        prepare(texture, width, height, false);
    }

    //a camera frame comes upside down: the output turns it back
    public void prepare(int texture, int width, int height, boolean isCamera) {
        setFrameSize(width, height);
        flipped = isCamera;
    }
}

/*
 * Starts a chain: process hands a texture and its size to newFrame, which copies it unchanged and
 * feeds the targets.
 */
package com.tormeria.beautylibrary.render.core.io;

import com.tormeria.beautylibrary.render.core.GLCore;
import com.tormeria.beautylibrary.render.core.GLFilter;

public class TextureInput extends GLFilter {

    public TextureInput(GLCore glCore) {
        super(glCore);
    }

    public void process(int texture, int width, int height) {
        newFrame(texture, width, height);
    }
}

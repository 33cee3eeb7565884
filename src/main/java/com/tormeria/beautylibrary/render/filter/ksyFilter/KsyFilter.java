package com.tormeria.beautylibrary.render.filter.ksyFilter;

import com.tormeria.beautylibrary.render.core.GLCore;
import com.tormeria.beautylibrary.render.core.GLFilter;

//marks an end of the chain where a streamer takes or gives the frame; it draws the frame unchanged
public class KsyFilter extends GLFilter {

    public KsyFilter(GLCore glCore) {
        super(glCore);
    }
}

// Stand-in for SVGAPlayer's SVGADynamicEntity: texts to draw into named layers of an animation.
package com.opensource.svgaplayer;

import android.text.TextPaint;

import java.util.HashMap;
import java.util.Map;

public class SVGADynamicEntity {
    final Map<String, String> texts = new HashMap<>();
    final Map<String, TextPaint> paints = new HashMap<>();

    /** Sets the text drawn, with the given paint, into the layer named forKey. */
    public void setDynamicText(String text, TextPaint paint, String forKey) {
        texts.put(forKey, text);
        paints.put(forKey, paint);
    }
}

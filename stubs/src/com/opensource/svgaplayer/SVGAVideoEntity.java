// Stand-in for SVGAPlayer's SVGAVideoEntity: the stand-in parser decodes no frames, so it is empty.
package com.opensource.svgaplayer;

public class SVGAVideoEntity {
}

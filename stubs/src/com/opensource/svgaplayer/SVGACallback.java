// Stand-in for SVGAPlayer's SVGACallback: a() paused, b() finished, c() repeated, onStep(frame, percentage).
package com.opensource.svgaplayer;

public interface SVGACallback {
    void a();

    void b();

    void c();

    void onStep(int frame, double percentage);
}

package com.miroria.api.drawing2.core.avg.tools;

/**
 * The handles of an ellipse: its centre and the corner of its bounding box.
 */
enum EllipseHandle {
    CENTER(0), CORNER(1);

    private final int id;

    EllipseHandle(int id) {
        this.id = id;
    }

    int getId() {
        return id;
    }

    static EllipseHandle getInstance(int id) {
        for (EllipseHandle h : values()) {
            if (h.id == id)
                return h;
        }
        return null;
    }
}

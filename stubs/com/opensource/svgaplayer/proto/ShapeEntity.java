package com.opensource.svgaplayer.proto;

/** Replacement for SVGAPlayer's shape message (not served): the enums that ShapeEntitySwitchMap names. */
public final class ShapeEntity {

    public enum ShapeType {
        SHAPE, RECT, ELLIPSE, KEEP
    }

    public static final class ShapeStyle {
        public enum LineCap {
            LineCap_BUTT, LineCap_ROUND, LineCap_SQUARE
        }

        public enum LineJoin {
            LineJoin_MITER, LineJoin_ROUND, LineJoin_BEVEL
        }
    }
}

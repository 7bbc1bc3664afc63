// Stands in for Calligraphy's CalligraphyConfig: the default font's asset path and the view attribute naming a font.
package io.github.inflationx.calligraphy3;

public class CalligraphyConfig {
    public final String defaultFontPath;
    public final int fontAttrId;

    private CalligraphyConfig(String defaultFontPath, int fontAttrId) {
        this.defaultFontPath = defaultFontPath;
        this.fontAttrId = fontAttrId;
    }

    public static class Builder {
        private String defaultFontPath;
        /**
         * Defaults to 0, so no font attribute is read unless one is set, whereas the library's
         * builder defaults to its own fontPath attribute.
         */
        private int fontAttrId;

        public Builder setDefaultFontPath(String path) {
            defaultFontPath = path;
            return this;
        }

        public Builder setFontAttrId(int attrId) {
            fontAttrId = attrId;
            return this;
        }

        public CalligraphyConfig build() {
            return new CalligraphyConfig(defaultFontPath, fontAttrId);
        }
    }
}

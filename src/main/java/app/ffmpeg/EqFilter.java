/*
 * Produces hue and eq filter text with brightness, saturation, contrast and gamma printed by %s as
 * floats, for example hue=b=0.0:s=1.0. An input label heads the text, and null or empty falls back
 * to [v]. Passing "," chains it after an earlier filter. Only toFilterWithFlip appends an optional
 * hflip and the output label [encv], and records that label in outputLabel.
 */
package app.ffmpeg;

class EqFilter {

    private float brightness;
    private float saturation;
    private float contrast;
    private float gamma;
    String outputLabel;

    EqFilter(float brightnessF, float saturationF, float contrastF, float gammaF) {
        brightness = brightnessF;
        saturation = saturationF;
        contrast = contrastF;
        gamma = gammaF;
    }

    public String toFilter(String in) {
            return String.format("%shue=b=%s:s=%s,eq=contrast=%s:gamma=%s",
                    in == null || in.length() == 0 ? "[v]" : in,
                    brightness,
                    saturation,
                    contrast,
                    gamma);
    }

    String toFilterWithFlip(String in, boolean doFlip) {
            String inputLabel, outputLabel;

            inputLabel = in == null || in.length() == 0 ? "[v]" : in;
            outputLabel = "[encv]";
            this.outputLabel = outputLabel;
            return String.format("%shue=b=%s:s=%s,eq=contrast=%s:gamma=%s%s%s",
                    inputLabel,
                    brightness,
                    saturation,
                    contrast,
                    gamma,
                    doFlip ? ",hflip" : "",
                    outputLabel);
    }
}

/*
 * Rewrites text-rendering shader sources so that animated emoji sheets play back on the GPU.
 * buildLogic produces one GLSL block. For each vertex, it reads the texel under UV0 and treats it
 * as a marker when alpha is 1 and blue is 75 to 78. It then steps to the emoji's origin, reads the
 * frame count and frame time from the next two pixels, and moves texCoord0 onto the current frame
 * cell. patchVertexShader appends this block to a separate vertex shader, and patchUnifiedShader
 * puts it inside the vertex function of a combined source. Each entry point adds the GameTime and
 * Sampler0 declarations the block needs when they are missing.
 */
package org.synolix.gemojis.core.pack;

/**
 * Injects GLSL frame-selection logic for animated emojis, reading metadata
 * encoded as 16-bit values in marker pixels.
 * Static emojis carry no marker pixels and pass through unchanged.
 */
public class ShaderPatcher {

    /**
     * Each value is a 16-bit number: red plus green times 256, so R=0 and G=1 give a finalDim of
     * 256. The grid side is the next power of two at or above the square root of the frame count.
     * For 5 frames: sqrt gives 2.24, ceil gives 3, log2 gives 1.58, ceil gives 2, exp2 gives 4, so
     * the sheet is a 4x4 grid. Frame 6 then sits at column 6%4=2, row 6/4=1.
     */
    private static String buildLogic(String alphaCalc) {
        // Blue 75 keeps the origin at the marker itself, while 76, 77 and 78 step back finalDim-1
        // along x, y or both. If the frame-count pixel does not match, texCoord0 keeps the
        // shader's own value. A frame-time pixel that does not match falls back to 2 ticks, and a
        // stored 0 is clamped to 1. The current frame is the tick count divided by the frame time,
        // wrapped by vFrames.
        return "\n" +
                "    // \u2500\u2500 GEmojis 16-bit pixel metadata decoding \u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\n" +
                "    ivec2 texSize = textureSize(Sampler0, 0);\n" +
                "    ivec2 coord = ivec2(UV0 * vec2(texSize));\n" +
                "    vec4 cornerPixel = texelFetch(Sampler0, coord, 0);\n" +
                "    ivec4 cornerColor = ivec4(round(cornerPixel * 255.0));\n" +
                "\n" +
                "    if (cornerColor.a == 1 && cornerColor.b >= 75 && cornerColor.b <= 78) {\n" +
                "        // Reconstruct origin from 16-bit finalDim stored in R and G\n" +
                "        int finalDim = cornerColor.r + (cornerColor.g * 256);\n" +
                "        ivec2 originCoord = coord;\n" +
                "        if (cornerColor.b == 76) originCoord -= ivec2(finalDim - 1, 0);             // Top-Right\n"
                +
                "        else if (cornerColor.b == 77) originCoord -= ivec2(0, finalDim - 1);        // Bottom-Left\n"
                +
                "        else if (cornerColor.b == 78) originCoord -= ivec2(finalDim - 1, finalDim - 1); // Bottom-Right\n"
                +
                "\n" +
                "        // Fetch frameCount (vFrames) from pixel (X=1, Y=0)\n" +
                "        vec4 pFrames = texelFetch(Sampler0, originCoord + ivec2(1, 0), 0);\n" +
                "        ivec4 cFrames = ivec4(round(pFrames * 255.0));\n" +
                "        if (cFrames.a == 1 && cFrames.b == 79) {\n" +
                "            int vFrames = cFrames.r + (cFrames.g * 256);\n" +
                "\n" +
                "            // Fetch frametime from pixel (X=2, Y=0)\n" +
                "            vec4 pTime = texelFetch(Sampler0, originCoord + ivec2(2, 0), 0);\n" +
                "            ivec4 cTime = ivec4(round(pTime * 255.0));\n" +
                "            int frameTimeTicks = 2;\n" +
                "            if (cTime.a == 1 && cTime.b == 80) {\n" +
                "                frameTimeTicks = max(1, cTime.r + (cTime.g * 256));\n" +
                "            }\n" +
                "\n" +
                "            float gridSize = exp2(ceil(log2(ceil(sqrt(float(vFrames))))));\n" +
                "            float currentTick = GameTime * 24000.0;\n" +
                "            int currentFrame = int(currentTick / float(frameTimeTicks)) % vFrames;\n" +
                "            vec2 frameGridPos = vec2(float(currentFrame % int(gridSize)), float(currentFrame / int(gridSize)));\n"
                +
                "\n" +
                "            vec2 uvSize = vec2(float(finalDim)) / vec2(texSize);\n" +
                "            vec2 vQuadCoord = vec2(0.0, 0.0);\n" +
                "            if (cornerColor.b == 76) vQuadCoord = vec2(1.0, 0.0);\n" +
                "            else if (cornerColor.b == 77) vQuadCoord = vec2(0.0, 1.0);\n" +
                "            else if (cornerColor.b == 78) vQuadCoord = vec2(1.0, 1.0);\n" +
                "\n" +
                "            vec2 baseUV = UV0 - vQuadCoord * uvSize;\n" +
                "            texCoord0 = baseUV + (vQuadCoord + frameGridPos) * (uvSize / gridSize);\n" +
                "        }\n" +
                "    }\n" +
                "    // \u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\n";
    }

    /**
     * isLegacy decides how GameTime is declared. Legacy sources get a bare uniform before main.
     * Others get the globals.glsl import, placed after the last #moj_import line or at the very
     * top when there is none.
     */
    public static String patchVertexShader(String vsh, boolean isLegacy) {
        if (!vsh.contains("UV0") || !vsh.contains("texCoord0 =")) {
            return vsh;
        }
        boolean hasLightmap = vsh.contains("Sampler2") && vsh.contains("UV2");
        String alphaCalc = hasLightmap ? "Color.a * texelFetch(Sampler2, UV2 / 16, 0).a" : "Color.a";
        String logic = buildLogic(alphaCalc);

        int mainIndex = vsh.indexOf("void main()");
        if (mainIndex == -1)
            return vsh;

        if (isLegacy) {
            if (!vsh.contains("uniform float GameTime;")) {
                vsh = vsh.substring(0, mainIndex) + "uniform float GameTime;\n" + vsh.substring(mainIndex);
            }
        } else {
            if (!vsh.contains("globals.glsl")) {
                int lastImport = vsh.lastIndexOf("#moj_import");
                if (lastImport != -1) {
                    int eol = vsh.indexOf('\n', lastImport);
                    if (eol != -1) {
                        // If the last import line has no newline after it, the import is not
                        // added.
                        vsh = vsh.substring(0, eol + 1) + "#moj_import <minecraft:globals.glsl>\n" + vsh.substring(eol + 1);
                    }
                } else {
                    vsh = "#moj_import <minecraft:globals.glsl>\n" + vsh;
                }
            }
        }

        // Finds main again, because the insertions above shifted its position.
        mainIndex = vsh.indexOf("void main()");
        if (mainIndex == -1)
            return vsh;

        // The block samples Sampler0 with texelFetch, so the vertex stage must declare it.
        if (!vsh.contains("uniform sampler2D Sampler0")) {
            vsh = vsh.substring(0, mainIndex) + "uniform sampler2D Sampler0;\n" + vsh.substring(mainIndex);
        }

        int lastBrace = vsh.lastIndexOf("}");
        if (lastBrace == -1)
            return vsh;

        // The block goes right before the last closing brace in the source, which is taken as the
        // end of main. It therefore runs after the shader's own texCoord0 assignment and overrides
        // it. Characters after that brace are not kept.
        vsh = vsh.substring(0, lastBrace) + logic + "}";
        return vsh;
    }

    /**
     * Fragment sources are returned as given, because frame selection happens entirely in the
     * vertex stage through texCoord0.
     */
    public static String patchFragmentShader(String fsh) {
        return fsh;
    }

    public static String patchUnifiedShader(String glsl) {
        if (!glsl.contains("UV0") || !glsl.contains("texCoord0 =")) {
            return glsl;
        }
        boolean hasLightmap = glsl.contains("Sampler2") && glsl.contains("UV2");
        String alphaCalc = hasLightmap ? "Color.a * texelFetch(Sampler2, UV2 / 16, 0).a" : "Color.a";
        String logic = buildLogic(alphaCalc);

        // Combined sources may call the vertex stage vertex() or main(), and vertex() is preferred
        // when both appear.
        int vertexIndex = glsl.indexOf("void vertex(");
        if (vertexIndex == -1) {
            vertexIndex = glsl.indexOf("void main()");
        }
        if (vertexIndex == -1)
            return glsl;

        int openBrace = glsl.indexOf("{", vertexIndex);
        if (openBrace == -1)
            return glsl;

        // Find the brace that closes the vertex function body
        int depth = 0;
        int closeBrace = -1;
        // Counts brace depth from the opening brace so that nested blocks are skipped. closeBrace
        // lands on the brace that brings depth back to zero, or stays -1 for unbalanced input.
        for (int i = openBrace; i < glsl.length(); i++) {
            char c = glsl.charAt(i);
            if (c == '{')
                depth++;
            else if (c == '}') {
                depth--;
                if (depth == 0) {
                    closeBrace = i;
                    break;
                }
            }
        }
        if (closeBrace == -1)
            return glsl;

        String before = glsl.substring(0, closeBrace);
        String after = glsl.substring(closeBrace);

        // Only text before the function's closing brace is checked for GameTime. When it is
        // absent, the uniform goes just ahead of the function signature, which precedes openBrace
        // and so lies inside before.
        if (!before.contains("GameTime")) {
            int insertAt = glsl.indexOf("void vertex(");
            if (insertAt == -1)
                insertAt = glsl.indexOf("void main()");
            before = before.substring(0, insertAt) + "uniform float GameTime;\n" + before.substring(insertAt);
        }

        // The block becomes the last statements of the vertex function body.
        return before + logic + after;
    }
}

package org.synolix.gemojis.pro.util;

/**
 * Flattens an animated GIF into full-canvas PNG frames, applying each frame's offset and disposal
 * method.
 */
public class GifExtractor {
    /**
     * Returns paths relative to animatedBaseDir, e.g. "wave/frame_0.png". Existing frame files are
     * overwritten. The frame folder is created even if reading then fails.
     */
    public static java.util.List<String> extractFrames(java.io.File gifFile, java.io.File animatedBaseDir)
            throws java.io.IOException {
        java.util.List<String> framePaths = new java.util.ArrayList<>();
        String id = gifFile.getName().replace(".gif", "");
        java.io.File frameDir = new java.io.File(animatedBaseDir, id);
        frameDir.mkdirs();
        try (javax.imageio.stream.ImageInputStream stream = javax.imageio.ImageIO.createImageInputStream(gifFile)) {
            java.util.Iterator<javax.imageio.ImageReader> readers = javax.imageio.ImageIO.getImageReaders(stream);
            if (!readers.hasNext())
                throw new java.io.IOException("No image reader found for GIF");
            javax.imageio.ImageReader reader = readers.next();
            reader.setInput(stream);
            // Passing true lets the reader scan the whole stream to count frames.
            int numFrames = reader.getNumImages(true);
            int logicalWidth = -1;
            int logicalHeight = -1;
            javax.imageio.metadata.IIOMetadata streamMeta = reader.getStreamMetadata();
            if (streamMeta != null) {
                org.w3c.dom.Node tree = streamMeta.getAsTree("javax_imageio_gif_stream_1.0");
                org.w3c.dom.NodeList children = tree.getChildNodes();
                for (int j = 0; j < children.getLength(); j++) {
                    org.w3c.dom.Node nodeItem = children.item(j);
                    if (nodeItem.getNodeName().equals("LogicalScreenDescriptor")) {
                        org.w3c.dom.NamedNodeMap attr = nodeItem.getAttributes();
                        logicalWidth = Integer
                                .parseInt(attr.getNamedItem("logicalScreenWidth").getNodeValue());
                        logicalHeight = Integer
                                .parseInt(attr.getNamedItem("logicalScreenHeight").getNodeValue());
                    }
                }
            }
            // Without a logical screen descriptor, the first frame's size is used as the canvas
            // size.
            if (logicalWidth == -1) {
                logicalWidth = reader.getWidth(0);
                logicalHeight = reader.getHeight(0);
            }
            // Frames may only cover part of the screen, so each one is drawn onto a persistent canvas
            java.awt.image.BufferedImage master = new java.awt.image.BufferedImage(logicalWidth, logicalHeight,
                    java.awt.image.BufferedImage.TYPE_INT_ARGB);
            java.awt.Graphics2D masterG2d = master.createGraphics();
            // A transparent background makes clearRect erase to transparency instead of the
            // default colour.
            masterG2d.setBackground(new java.awt.Color(0, 0, 0, 0));
            for (int i = 0; i < numFrames; i++) {
                java.awt.image.BufferedImage image = reader.read(i);
                javax.imageio.metadata.IIOMetadata metadata = reader.getImageMetadata(i);
                org.w3c.dom.Node tree = metadata.getAsTree("javax_imageio_gif_image_1.0");
                org.w3c.dom.NodeList children = tree.getChildNodes();
                int x = 0;
                int y = 0;
                // A frame without a graphic control extension keeps the canvas as drawn.
                String disposalMethod = "none";
                for (int j = 0; j < children.getLength(); j++) {
                    org.w3c.dom.Node nodeItem = children.item(j);
                    if (nodeItem.getNodeName().equals("ImageDescriptor")) {
                        org.w3c.dom.NamedNodeMap attr = nodeItem.getAttributes();
                        x = Integer
                                .parseInt(attr.getNamedItem("imageLeftPosition").getNodeValue());
                        y = Integer
                                .parseInt(attr.getNamedItem("imageTopPosition").getNodeValue());
                    } else if (nodeItem.getNodeName().equals("GraphicControlExtension")) {
                        org.w3c.dom.NamedNodeMap attr = nodeItem.getAttributes();
                        disposalMethod = attr.getNamedItem("disposalMethod").getNodeValue();
                    }
                }
                java.awt.image.BufferedImage previousMaster = null;
                // The canvas is snapshotted before this frame is drawn, so it can be put back once
                // the frame has been written.
                if (disposalMethod.equals("restoreToPrevious")) {
                    previousMaster = new java.awt.image.BufferedImage(
                            master.getColorModel(),
                            master.copyData(null),
                            master.isAlphaPremultiplied(),
                            null);
                }
                masterG2d.drawImage(image, x, y, null);
                // Each written PNG is the composited canvas at this point, not the raw partial
                // frame.
                java.awt.image.BufferedImage copy = new java.awt.image.BufferedImage(
                        master.getColorModel(),
                        master.copyData(null),
                        master.isAlphaPremultiplied(),
                        null);
                String frameFileName = "frame_" + i + ".png";
                java.io.File outputFile = new java.io.File(frameDir, frameFileName);
                javax.imageio.ImageIO.write(copy, "png", outputFile);
                framePaths.add(id + "/" + frameFileName);
                // Apply the frame's disposal method before drawing the next one
                if (disposalMethod.equals("restoreToBackgroundColor")) {
                    masterG2d.clearRect(x, y, image.getWidth(), image.getHeight());
                } else if (disposalMethod.equals("restoreToPrevious") && previousMaster != null) {
                    // Src replaces pixels outright, so transparent areas of the snapshot clear
                    // what this frame drew instead of blending with it. SrcOver is restored for
                    // the next frame's drawImage.
                    masterG2d.setComposite(java.awt.AlphaComposite.Src);
                    masterG2d.drawImage(previousMaster, 0, 0, null);
                    masterG2d.setComposite(java.awt.AlphaComposite.SrcOver);
                }
            }
            masterG2d.dispose();
            reader.dispose();
        }
        return framePaths;
    }
}

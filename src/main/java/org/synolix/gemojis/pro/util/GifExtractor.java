/*
 * Splits a GIF into full-size PNG frames by replaying each frame onto a canvas of the GIF's
 * logical screen size, so frames that cover only part of the screen still produce complete images.
 * The canvas size comes from the stream metadata, falling back to the first frame's size. For each
 * frame, the image descriptor gives its offset and the graphic control extension gives its
 * disposal method, which is applied only after the composed frame is saved. Frames are written as
 * frame_<i>.png in a folder named after the GIF, and the returned paths are relative to the base
 * directory.
 */
package org.synolix.gemojis.pro.util;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.stream.ImageInputStream;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class GifExtractor {
    /**
     * Throws IOException when no reader matches the file or reading fails; frames already written
     * stay on disk.
     */
    public static List<String> extractFrames(File gifFile, File animatedBaseDir) throws IOException {
        List<String> framePaths = new ArrayList<>();
        // Other dots are kept here, so a.b.gif writes to animated/a.b while the caller's id
        // becomes a_b; the returned paths carry this folder name.
        String id = gifFile.getName().replace(".gif", "");
        File frameDir = new File(animatedBaseDir, id);
        frameDir.mkdirs();
        try (ImageInputStream stream = ImageIO.createImageInputStream(gifFile)) {
            Iterator<ImageReader> readers = ImageIO.getImageReaders(stream);
            if (!readers.hasNext())
                throw new IOException("No image reader found for GIF");
            ImageReader reader = readers.next();
            reader.setInput(stream);
            // Passing true makes the reader scan the whole stream, because a GIF header does not
            // state its frame count.
            int numFrames = reader.getNumImages(true);
            int logicalWidth = -1;
            int logicalHeight = -1;
            IIOMetadata streamMeta = reader.getStreamMetadata();
            if (streamMeta != null) {
                Node tree = streamMeta.getAsTree("javax_imageio_gif_stream_1.0");
                NodeList children = tree.getChildNodes();
                for (int j = 0; j < children.getLength(); j++) {
                    Node nodeItem = children.item(j);
                    if (nodeItem.getNodeName().equals("LogicalScreenDescriptor")) {
                        NamedNodeMap attr = nodeItem.getAttributes();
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
            BufferedImage master = new BufferedImage(logicalWidth, logicalHeight, BufferedImage.TYPE_INT_ARGB);
            Graphics2D masterG2d = master.createGraphics();
            // A fully transparent background makes clearRect below erase to transparency.
            masterG2d.setBackground(new Color(0, 0, 0, 0));
            for (int i = 0; i < numFrames; i++) {
                BufferedImage image = reader.read(i);
                IIOMetadata metadata = reader.getImageMetadata(i);
                Node tree = metadata.getAsTree("javax_imageio_gif_image_1.0");
                NodeList children = tree.getChildNodes();
                int x = 0;
                int y = 0;
                // A frame without a graphic control extension keeps disposal none, so it stays on
                // the canvas under the next frame.
                String disposalMethod = "none";
                for (int j = 0; j < children.getLength(); j++) {
                    Node nodeItem = children.item(j);
                    if (nodeItem.getNodeName().equals("ImageDescriptor")) {
                        NamedNodeMap attr = nodeItem.getAttributes();
                        x = Integer
                                .parseInt(attr.getNamedItem("imageLeftPosition").getNodeValue());
                        y = Integer
                                .parseInt(attr.getNamedItem("imageTopPosition").getNodeValue());
                    } else if (nodeItem.getNodeName().equals("GraphicControlExtension")) {
                        NamedNodeMap attr = nodeItem.getAttributes();
                        disposalMethod = attr.getNamedItem("disposalMethod").getNodeValue();
                    }
                }
                BufferedImage previousMaster = null;
                // The canvas is copied before drawing so that it can be restored after this frame
                // has been saved.
                if (disposalMethod.equals("restoreToPrevious")) {
                    previousMaster = new BufferedImage(
                            master.getColorModel(),
                            master.copyData(null),
                            master.isAlphaPremultiplied(),
                            null);
                }
                // Drawn with the default SrcOver composite, so transparent pixels in the frame let
                // the earlier canvas show through.
                masterG2d.drawImage(image, x, y, null);
                // The saved frame is a raster copy, so later drawing on the master does not change
                // it.
                BufferedImage copy = new BufferedImage(
                        master.getColorModel(),
                        master.copyData(null),
                        master.isAlphaPremultiplied(),
                        null);
                String frameFileName = "frame_" + i + ".png";
                File outputFile = new File(frameDir, frameFileName);
                ImageIO.write(copy, "png", outputFile);
                // Paths are relative to animatedBaseDir, for example wave/frame_0.png.
                framePaths.add(id + "/" + frameFileName);
                // Apply the frame's disposal method before drawing the next one
                if (disposalMethod.equals("restoreToBackgroundColor")) {
                    // Clears only the frame's rectangle: a 10x10 frame at (5, 5) clears x 5 to 14
                    // and y 5 to 14.
                    masterG2d.clearRect(x, y, image.getWidth(), image.getHeight());
                } else if (disposalMethod.equals("restoreToPrevious") && previousMaster != null) {
                    // Src replaces every pixel, transparent ones included, so the copy is restored
                    // exactly; SrcOver is then set back for the next frame's draw.
                    masterG2d.setComposite(AlphaComposite.Src);
                    masterG2d.drawImage(previousMaster, 0, 0, null);
                    masterG2d.setComposite(AlphaComposite.SrcOver);
                }
            }
            // The graphics context and reader are released after the last frame, and
            // try-with-resources closes the stream.
            masterG2d.dispose();
            reader.dispose();
        }
        return framePaths;
    }
}

/*
 * Copies an AWT Image into a grey or RGB BufferedImage and writes it through the first JPEG
 * ImageWriter that ImageIO offers, at an explicit compression quality. All the work runs in the
 * constructor, and an IOException from any step is printed rather than thrown.
 */
package com.tallezo.welmefen.jpeg;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Iterator;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

/**
 * Writes an image as a JPEG file when constructed.
 */
public class Jpeg {

    public static final int GRAYSCALE = 0;
    public static final int COLOR = 1;

    /**
     * Writes image to path with the quality (0 to 100) in the colour model
     * (GRAYSCALE or COLOR). A failure is reported on standard output.
     */
    public Jpeg(Image image, String path, int quality, int colorModel) {
        try {
            write(image, new File(path), quality, colorModel);
        } catch (IOException e) {
            System.out.println("Could not write JPEG file " + path + ": " + e);
        }
    }

    private static void write(Image image, File file, int quality, int colorModel) throws IOException {
        // With a null observer these give -1 while the image's size is not yet known, so a
        // non-positive size is reported as not ready.
        int w = image.getWidth(null), h = image.getHeight(null);
        if (w <= 0 || h <= 0) {
            throw new IOException("the image is not ready");
        }
        int type = (colorModel == GRAYSCALE) ? BufferedImage.TYPE_BYTE_GRAY : BufferedImage.TYPE_INT_RGB;
        BufferedImage img = new BufferedImage(w, h, type);
        Graphics g = img.getGraphics();
        g.drawImage(image, 0, 0, null);
        g.dispose();

        Iterator writers = ImageIO.getImageWritersByFormatName("jpeg");
        if (!writers.hasNext()) {
            throw new IOException("no JPEG writer");
        }
        ImageWriter writer = (ImageWriter) writers.next();
        ImageWriteParam param = writer.getDefaultWriteParam();
        param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
        // Quality is clamped to 0..100 and scaled to the 0..1 range of setCompressionQuality: 75
        // gives 0.75, 150 gives 1.0, -5 gives 0.0.
        param.setCompressionQuality(Math.max(0, Math.min(100, quality)) / 100f);
        // The stream ImageIO makes for a File writes over an existing file without shortening it,
        // so an older, longer file would keep trailing bytes.
        file.delete();
        ImageOutputStream out = ImageIO.createImageOutputStream(file);
        try {
            writer.setOutput(out);
            writer.write(null, new IIOImage(img, null, null), param);
        } finally {
            out.close();
            writer.dispose();
        }
    }
}

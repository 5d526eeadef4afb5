package com.tallezo.welmefen.png;

import java.awt.Image;
import java.awt.image.PixelGrabber;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.Deflater;

// This class implements an object for encoding images
//  as PNG files (24 bit RGB, no interlacing).

public class PNGEncoder {

    // basic constants
    final static public byte DEPTH_1  = 1;
    final static public byte DEPTH_2  = 2;
    final static public byte DEPTH_4  = 4;
    final static public byte DEPTH_8  = 8;
    final static public byte DEPTH_16 = 16;

    final static public byte TYPE_PLTE  = 1;
    final static public byte TYPE_COLOR = 2;
    final static public byte TYPE_ALPHA = 4;

    final static public byte COMPRESSION_BASIC = 0;

    final static public byte FILTER_BASIC = 0;
    
    final static public byte INTERLACING_NONE = 0;
    final static public byte INTERLACING_ADAM7 = 1;    // not supported

    /**
     * With MAX_SIZE equal to Integer.MAX_VALUE, buf.length / MAX_SIZE is 0 for any shorter array,
     * so writeIDAT writes a single IDAT chunk.
     */
    private static final int MAX_SIZE = Integer.MAX_VALUE;

    // chunk type codes for IHDR, IDAT, IEND
    private final static byte[] IHDR = new byte[]{73, 72, 68, 82}; 
    private final static byte[] IDAT = new byte[]{73, 68, 65, 84}; 
    private final static byte[] IEND = new byte[]{73, 69, 78, 68}; 

    private int h; 
    private int w;
    private int[] pixs; 

    // constructor for this PNGEncoder
    // initializes the variables to handle the 
    // image correctly.
    public PNGEncoder(Image image) {
        h = image.getHeight(null);    // get the image dimensions
        w = image.getWidth(null);
        // Pixels are stored row by row, w per row, as default-RGB ints (alpha in the top byte).
        pixs = new int[h*w];
        // grab the pixels of the image
        PixelGrabber g = new PixelGrabber(image, 0, 0, w, h, pixs, 0, w);
        // If interrupted, the message is printed and the encoder is still built; pixels not yet
        // grabbed stay 0.
        try {
            g.grabPixels();
        } catch (InterruptedException e) {
            System.out.println("InterruptedException " + e);
            System.out.println("Cannot continue");
        }
    }

    // writes the image as a PNG file
    public void write(String fName) {
        // open the file
        FileOutputStream f;
        // Errors are printed, never thrown; each failure ends the method early.
        try {
            f = new FileOutputStream(fName);
        }
        catch (IOException e) {
            System.out.println("Couldn't open PNG file for output: skipping");
            System.out.println(e);
            return;
        }
        // write the data
        try {
            // PNG fixes this order: signature, IHDR first, image data, IEND last.
            writeSIG(f);
            writeIHDR(f);
            writeIDAT(f);
            writeIEND(f);
        }
        catch (IOException e) {
            System.out.println("Problems writing the PNG file");
            System.out.println(e);
            return;
        }
        // close the file
        try {
            f.close();
        }
        catch (IOException e) {
            System.out.println("Problems closing the PNG file!");
            System.out.println(e);
            return;
        }
    }    

    // outputs the PNG Signature
    private void writeSIG(OutputStream o) throws IOException {
        // PNG file signature
        byte [] buf = {(byte) 0x89, (byte)80, (byte)78, (byte)71,
                        (byte)13, (byte)10, (byte)26, (byte)10};
        o.write(buf);
    }

    // outputs the IHDR chunk for this file
    private void writeIHDR(OutputStream o) throws IOException {
        Chunk ihdr = new Chunk(IHDR);    // make the IHDR Chunk object
        // Width and height go in as four bytes each, then five single bytes, 13 data bytes in all.
        ihdr.add(w);
        ihdr.add(h);
        ihdr.add(DEPTH_8);
        // Colour type 2 at depth 8 means three bytes per pixel, matching the RGB triples built in
        // writeIDAT.
        ihdr.add(TYPE_COLOR);
        ihdr.add(COMPRESSION_BASIC);
        ihdr.add(FILTER_BASIC);
        ihdr.add(INTERLACING_NONE);
        ihdr.write(o);    // write out the Chunk
    }

    // outputs the IEND chunk to the file
    private void writeIEND(OutputStream o) throws IOException {
        // IEND carries no data, so its length field is 0.
        Chunk iend = new Chunk(IEND);
        iend.write(o);
    }

    // outputs the pixel data to the stream
    private void writeIDAT(OutputStream o) throws IOException {
        // first convert image to the byte array
        // (each row: filter byte followed by RGB triples)
        int x,y;
        // Each row takes one filter byte plus three bytes per pixel: w=10, h=2 gives 60+2 = 62
        // bytes.
        byte buf [] = new byte[(pixs.length*3)+h];
        int index = 0;
        int pixel = 0;
        for (y=0;y<h;y++){
            // Filter type 0 leaves the row bytes unfiltered.
            buf[index] = (byte) 0x00;    // PNG filter
            for (x=0;x<w;x++){
                // Red, green and blue come from bits 16-23, 8-15 and 0-7; the alpha byte is
                // dropped.
                buf[index+3*x+1] = (byte) ((pixs[pixel]>>16) & 0xFF);
                buf[index+3*x+2] = (byte) ((pixs[pixel]>>8) & 0xFF);
                buf[index+3*x+3] = (byte) ((pixs[pixel]) & 0xFF);  
                pixel++;
            }
            // Moves to the start of the next row: with w=10 the rows start at 0, 31, 62.
            index += 3*w + 1;
        }
        //now deflate and write to the stream
        Deflater d = new Deflater(Deflater.BEST_COMPRESSION);
        // split the data into pieces of at most MAX_SIZE bytes
	int Chunks = buf.length / MAX_SIZE;
	// write the chunks, Note: can't have < 1 chunk
	for (int c=0;c<=Chunks;c++) {
	    Chunk idat = new Chunk(IDAT);
            int min = Math.min(MAX_SIZE,buf.length - c * MAX_SIZE);
	    // deflate the data into a bytestream
	    d.reset();
	    d.setInput(buf,c*MAX_SIZE,min);
	    // The output buffer is as long as the input slice, and deflate is called after
	    // finish() until the compressed stream is complete.
	    byte [] deflatedBuffer = new byte[Math.max(min, 1)];
            d.finish();
            ByteArrayOutputStream deflated = new ByteArrayOutputStream();
            while (!d.finished()) {
                int deflateLength = d.deflate(deflatedBuffer);
                deflated.write(deflatedBuffer, 0, deflateLength);
            }
            byte [] deflatedData = deflated.toByteArray();
	    idat.add(deflatedData,0,deflatedData.length);
	    idat.write(o);    // make it a chunk and write
	}
    } 
}

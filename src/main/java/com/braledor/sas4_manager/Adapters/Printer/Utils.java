package com.braledor.sas4_manager.Adapters.Printer;

import android.graphics.Bitmap;
import android.graphics.Color;

public class Utils {

    /**
     * Turns a bitmap into the ESC/POS raster bit-image command GS v 0 m xL xH yL yH d1...dk:
     * one bit a pixel, eight pixels a byte from the left, a dot printed where the pixel is dark.
     */
    public static byte[] decodeBitmap(Bitmap bmp) {
        int width = bmp.getWidth();
        int height = bmp.getHeight();
        // Rows are padded to whole bytes: a width of 10 gives 2 bytes a row, with the last 6 bits
        // blank.
        int bytesPerRow = (width + 7) / 8;

        // 8 header bytes come before the image. The array starts zeroed, so every pixel not set
        // below prints as paper.
        byte[] command = new byte[8 + bytesPerRow * height];
        command[0] = 0x1D;
        command[1] = 'v';
        command[2] = '0';
        command[3] = 0;
        // Sizes go low byte first: a height of 300 gives yL 44 and yH 1.
        command[4] = (byte) (bytesPerRow % 256);
        command[5] = (byte) (bytesPerRow / 256);
        command[6] = (byte) (height % 256);
        command[7] = (byte) (height / 256);

        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int pixel = bmp.getPixel(x, y);
                // Weighted grey in the range 0 to 255, with red 0.299, green 0.587 and blue 0.114.
                int luminance = (Color.red(pixel) * 299 + Color.green(pixel) * 587 + Color.blue(pixel) * 114) / 1000;
                // Transparent pixels count as paper.
                if (Color.alpha(pixel) > 127 && luminance < 128) {
                    // x / 8 picks the byte and the leftmost pixel takes the high bit: x = 10 gives
                    // byte 1, bit 0x20.
                    command[8 + y * bytesPerRow + x / 8] |= (byte) (0x80 >> (x % 8));
                }
            }
        }
        return command;
    }
}
